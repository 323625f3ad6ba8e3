/*
 * Runs the four conversion plug-ins outside the platform and prints what they set on the target
 * bills. main first saves every base record the plug-ins look up, then builds source rows and
 * target bills for each scenario and hands them to convert. convert passes the same bills and
 * field-property map from one event to the next, so a value written to a source row in
 * afterGetSourceData is what mapping copies onto the bills. The record store and the list of
 * dispatched calls are static, so each scenario sees what earlier ones saved or called.
 */
package kd.scmc.pm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.ConvertOption;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.pm.formplugin.botp.PmAcceptToPurReceiptPlugin;
import kd.scmc.pm.formplugin.botp.PmXOrderToPurXOrderPlugin;
import kd.scmc.pm.formplugin.botp.PsscRequireToSrcProjectConvertPlugin;
import kd.scmc.pm.formplugin.botp.PurApply2SrcDemandConvertPlugin;

/**
 * Plays the platform's conversion engine for the four plug-ins: saves the base records they read,
 * builds source rows and target bills, calls the events in the engine's order and prints what the
 * plug-ins set.
 */
public class ConvertExample {

	/** A record of the given entity whose type declares the given keys, set to the values that follow them. */
	public static DynamicObject record(String entityNumber, Object... keyValues) {
		// Arguments are read as key, value pairs, and integer halving drops an odd trailing
		// argument: five arguments give two keys.
		String[] keys = new String[keyValues.length / 2];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) keyValues[2 * i];
		}
		// The type declares exactly these keys, even those given a null value, and convert's
		// containsProperty check relies on that to decide which mapped fields a bill receives.
		DynamicObject record = new DynamicObject(new DynamicObjectType(entityNumber, keys));
		for (int i = 0; i < keys.length; i++) {
			record.set(keys[i], keyValues[2 * i + 1]);
		}
		return record;
	}

	/**
	 * The collection carries rowType for code that inspects the entry's declared fields, while
	 * each row keeps its own type from record.
	 */
	public static DynamicObjectCollection rows(DynamicObjectType rowType, DynamicObject... rows) {
		DynamicObjectCollection collection = new DynamicObjectCollection(rowType);
		collection.addAll(Arrays.asList(rows));
		return collection;
	}

	/**
	 * Runs one conversion as the engine does. The query selects the mapped fields (comma separated)
	 * and those the plug-in adds; each bill holds its source rows under "ConvertSource" and takes,
	 * for each selected field its type declares, the first source row's value.
	 */
	public static void convert(AbstractConvertPlugIn plugIn, String target, String formId, String data, String fields,
			List<DynamicObject> sourceRows, DynamicObject... bills) {
		// formId and data become the conversion's variables; data may be null, as showPurchaser
		// passes, which HashMap accepts.
		Map<String, String> variables = new HashMap<>();
		variables.put("formId", formId);
		variables.put("data", data);
		// initialize has to come before the events, because plug-ins read the option and target
		// type while handling them. The target type built here declares no properties.
		plugIn.initialize(new DynamicObjectType(target), new ConvertOption(variables));
		AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
		plugIn.afterBuildQueryParemeter(query);
		// For example, "org,billentry.id" gives two fields, and any field the plug-in added is
		// appended after them. Map keys then collapse a name that appears twice into one property.
		List<String> selected = new ArrayList<>(Arrays.asList(fields.split(",")));
		selected.addAll(query.getSrcFields());
		Map<String, DynamicProperty> fldProperties = new HashMap<>();
		for (String field : selected) {
			fldProperties.put(field, new DynamicProperty(field));
		}
		// Plug-ins see the source rows before any mapping, so values they change here are the ones
		// copied onto the bills below.
		plugIn.afterGetSourceData(new AfterGetSourceDataEventArgs(sourceRows, fldProperties));
		ExtendedDataEntitySet entitySet = new ExtendedDataEntitySet();
		for (DynamicObject bill : bills) {
			// Each bill needs a non-empty "ConvertSource" list, otherwise get(0) throws. Only its
			// first row feeds the mapping.
			DynamicObject first = ((List<DynamicObject>) bill.get("ConvertSource")).get(0);
			fldProperties.forEach((field, property) -> {
				// A selected field the bill's type does not declare is skipped, so it stays absent
				// rather than null.
				if (bill.containsProperty(field)) {
					bill.set(field, property.getValue(first));
				}
			});
			// All bills are filed under the target key, in argument order.
			entitySet.add(target, new ExtendedDataEntity(bill));
		}
		// afterFieldMapping and afterConvert receive the same entity set, so afterConvert sees
		// whatever the mapping event wrote.
		plugIn.afterFieldMapping(new AfterFieldMappingEventArgs(entitySet, fldProperties));
		plugIn.afterConvert(new AfterConvertEventArgs(entitySet));
	}

	public static void main(String[] args) {
		// These saves must run before any conversion, because plug-ins look records up in the
		// shared store by id or number.
		BusinessDataServiceHelper.save("pur_bizperson", record("pur_bizperson", "id", 501L, "person", 11L));
		BusinessDataServiceHelper.save("bos_org", record("bos_org", "id", 100L), record("bos_org", "id", 200L));
		BusinessDataServiceHelper.save("pds_extdata", record("pds_extdata", "id", 301L, "number", "C010400", "isselloff", true));
		BusinessDataServiceHelper.save("pds_flowconfig", record("pds_flowconfig", "id", 401L));
		BusinessDataServiceHelper.save("pbd_sourceflow", record("pbd_sourceflow", "id", 402L));
		// Task 1 ties apply entry 9001 to source type 301, srctype 402 and org 200.
		BusinessDataServiceHelper.save("pssc_mytask", record("pssc_mytask", "id", 1L, "srcentryid", 9001L, "sourcetype", 301L,
				"srctype", 402L, "sourceorg", 200L));

		// Purchase operators: the first bill's operator 11 is business person 501; the second bill's operator is 0.
		showPurchaser("pur receipt", new PmAcceptToPurReceiptPlugin(), "puroperator");
		showPurchaser("pur order", new PmXOrderToPurXOrderPlugin(), "operator");

		// A sourcing project from task data.
		String data = "{\"sourceorg\":200,\"sourcetype\":301,\"srctype\":401,\"parentid\":77}";
		// Both projects share this one list, so a change a plug-in makes to a source row shows
		// through both bills and in the line printed below.
		List<DynamicObject> requires = Arrays.asList(record("pssc_require", "org", 100L), record("pssc_require", "org", 100L));
		DynamicObject[] projects = { project(requires), project(requires) };
		convert(new PsscRequireToSrcProjectConvertPlugin(), "src_project", "pssc_mytask", data, "org", requires, projects);
		// Printed after the conversion to show whether afterGetSourceData changed the rows' org
		// from 100.
		System.out.println("pssc_require source rows: org=" + requires.get(0).get("org") + ", " + requires.get(1).get("org"));
		for (DynamicObject project : projects) {
			show("src_project", project, "sourcetype", "srctype", "org", "org_tmp");
		}

		// A list template; source type 301 is C010400.
		DynamicObject[] templates = { record("src_purlistcomptpl", "ConvertSource", requires),
				record("src_purlistcomptpl", "ConvertSource", requires) };
		// The same requires rows are reused, so any value the previous conversion wrote into them
		// is what this one reads.
		convert(new PsscRequireToSrcProjectConvertPlugin(), "src_purlistcomptpl", "pssc_mytask", data, "org", requires, templates);
		for (DynamicObject template : templates) {
			show("src_purlistcomptpl", template, "parentid", "entitykey");
		}

		// A demand from purchase applications: task 1 belongs to entry 9001; entry 9002 has no task.
		List<DynamicObject> applies = Arrays.asList(record("pm_purapplybill", "billentry.id", 9001L, "org", 100L),
				record("pm_purapplybill", "billentry.id", 9002L, "org", 100L));
		// Only the first demand's entry id, 9001, matches the srcentryid of task 1.
		DynamicObject[] demands = { demand(applies.get(0), 9001L), demand(applies.get(1), 9002L) };
		convert(new PurApply2SrcDemandConvertPlugin(), "src_demand", "pssc_mytask", "{\"task\":1}", "org,billentry.id", applies,
				demands);
		System.out.println("pm_purapplybill source rows: org=" + applies.get(0).get("org") + ", " + applies.get(1).get("org"));
		for (DynamicObject demand : demands) {
			show("src_demand", demand, "currency", "curr", "org", "org_tmp", "sourcetype2", "srctype2", "isselloff");
		}
		// Each recorded call is {service, method, argument array}. Its first argument is read as a
		// list and only its size is printed.
		for (Object[] call : DispatchServiceHelper.CALLS) {
			System.out.println("dispatched: " + call[0] + "." + call[1] + " with " + ((List<?>) ((Object[]) call[2])[0]).size() + " bills");
		}
	}

	private static void showPurchaser(String label, AbstractConvertPlugIn plugIn, String operatorField) {
		// Each source row holds only the operator, 11 or 0, under the field name the plug-in
		// reads.
		List<DynamicObject> sourceRows = Arrays.asList(record("pm_source", operatorField, 11L), record("pm_source", operatorField, 0L));
		// The entry collection's type declares "purchaser", while the rows themselves, built by
		// record with no keys, declare nothing.
		DynamicObjectType entryType = new DynamicObjectType("materialentry", "purchaser");
		DynamicObject[] bills = new DynamicObject[2];
		for (int i = 0; i < bills.length; i++) {
			// subList(i, i + 1) gives each bill its own single source row, so bill 0 maps from
			// operator 11 and bill 1 from 0.
			bills[i] = record("pur_bill", "ConvertSource", sourceRows.subList(i, i + 1), "materialentry",
					rows(entryType, record("materialentry"), record("materialentry")));
		}
		// Bills declare neither "id" nor the operator field, so mapping copies nothing here. Any
		// person or purchaser printed below comes from the plug-in.
		convert(plugIn, "pur_bill", "pm_form", null, "id", sourceRows, bills);
		for (DynamicObject bill : bills) {
			List<Object> purchasers = new ArrayList<>();
			for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
				purchasers.add(row.get("purchaser_id"));
			}
			System.out.println(label + " bill: person_id=" + bill.get("person_id") + ", purchaser_id=" + purchasers);
		}
	}

	private static DynamicObject project(List<DynamicObject> requires) {
		// These fields are declared with null, so mapping fills "org" from the first source row
		// and the other fields stay null unless the plug-in sets them.
		return record("src_project", "ConvertSource", requires, "org", null, "org_tmp", null, "sourcetype", null, "srctype", null);
	}

	private static DynamicObject demand(DynamicObject apply, long srcEntryId) {
		// Each demand has one entry row whose srcentryid is what a task can match.
		DynamicObjectCollection entries = rows(new DynamicObjectType("entryentity"), record("entryentity", "srcentryid", srcEntryId));
		return record("src_demand", "ConvertSource", Arrays.asList(apply), "entryentity", entries, "currency", "CNY", "org", null,
				"isselloff", "B");
	}

	private static void show(String label, DynamicObject bill, String... fields) {
		StringBuilder line = new StringBuilder(label + ":");
		for (String field : fields) {
			Object value = bill.get(field);
			// Record values print as "#" plus their id, so the org record with id 200 shows as
			// "#200". Other values, including null, print as they are.
			line.append(' ').append(field).append('=').append(value instanceof DynamicObject ? "#" + ((DynamicObject) value).getPkValue() : value);
		}
		System.out.println(line);
	}
}
