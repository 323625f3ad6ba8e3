/*
 * Tests each conversion plug-in through ConvertExample.convert against records saved once in the
 * shared static store, then asserts what the plug-ins wrote to bills, entry rows and source rows.
 * Purchase bills check how an operator becomes a business person and entry purchasers. Project and
 * list-template bills check task data taken from the "data" variable. Demand bills check tasks
 * matched by apply entry id and the call recorded by DispatchServiceHelper.
 */
package kd.scmc.pm.formplugin.botp;

import static kd.scmc.pm.example.ConvertExample.convert;
import static kd.scmc.pm.example.ConvertExample.record;
import static kd.scmc.pm.example.ConvertExample.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Runs the plug-ins as the conversion engine does, against records in the platform stand-in's store. */
class ConvertPluginTest {
	/**
	 * Each pair is a source type number and the entitykey a list template is expected to get. The
	 * number at index i is saved as pds_extdata id 600 + i.
	 */
	private static final String[][] LIST_ENTITIES = { { "C010400", "src_list_direct" }, { "C010411", "src_purlist_pricecfm" },
			{ "C010412", "src_purlist_priceinit" }, { "C010410", "src_list_sell" }, { "C010401", "src_list_compare_net" },
			{ "C019999", "src_purlist_stand" } };

	/**
	 * Runs once per class. The store is static and only grows, so records saved here stay visible
	 * to every test.
	 */
	@BeforeAll
	static void saveRecords() {
		BusinessDataServiceHelper.save("pur_bizperson", record("pur_bizperson", "id", 521L, "person", 21L));
		BusinessDataServiceHelper.save("bos_org", record("bos_org", "id", 200L), record("bos_org", "id", 210L));
		// Type 301 is sold off and type 302 is not. Tasks 1 and 2 below point at them.
		BusinessDataServiceHelper.save("pds_extdata", record("pds_extdata", "id", 301L, "isselloff", true),
				record("pds_extdata", "id", 302L, "isselloff", false));
		for (int i = 0; i < LIST_ENTITIES.length; i++) {
			BusinessDataServiceHelper.save("pds_extdata", record("pds_extdata", "id", 600L + i, "number", LIST_ENTITIES[i][0]));
		}
		BusinessDataServiceHelper.save("pds_flowconfig", record("pds_flowconfig", "id", 401L));
		BusinessDataServiceHelper.save("pbd_sourceflow", record("pbd_sourceflow", "id", 402L));
		// Task 1 matches apply entry 9101 and task 2 matches entry 9103, both with org 210. Entry
		// 9102 has no task.
		BusinessDataServiceHelper.save("pssc_mytask",
				record("pssc_mytask", "id", 1L, "srcentryid", 9101L, "sourcetype", 301L, "srctype", 402L, "sourceorg", 210L),
				record("pssc_mytask", "id", 2L, "srcentryid", 9103L, "sourcetype", 302L, "srctype", 402L, "sourceorg", 210L));
	}

	/**
	 * entryProperties decide whether the entry row type declares "purchaser". Passing none tests
	 * the case where it is undeclared.
	 */
	private static DynamicObject purchaseBill(AbstractConvertPlugIn plugIn, String operatorField, long operator, String... entryProperties) {
		List<DynamicObject> sourceRows = Arrays.asList(record("pm_source", operatorField, operator));
		DynamicObject bill = record("pur_bill", "ConvertSource", sourceRows, "materialentry",
				rows(new DynamicObjectType("materialentry", entryProperties), record("materialentry")));
		convert(plugIn, "pur_bill", "pm_form", null, "id", sourceRows, bill);
		return bill;
	}

	private static void assertPerson(Object expected, DynamicObject bill, Object expectedPurchaser) {
		assertEquals(expected, bill.get("person_id"));
		assertEquals(expectedPurchaser, bill.getDynamicObjectCollection("materialentry").get(0).get("purchaser_id"));
	}

	@Test
	void acceptanceOperatorBecomesPersonAndPurchaser() {
		// Operator 21 is the person of business person 521, saved above, so both the bill and the
		// row expect 521.
		assertPerson(521L, purchaseBill(new PmAcceptToPurReceiptPlugin(), "puroperator", 21L, "purchaser"), 521L);
	}

	@Test
	void orderOperatorBecomesPersonAndPurchaser() {
		assertPerson(521L, purchaseBill(new PmXOrderToPurXOrderPlugin(), "operator", 21L, "purchaser"), 521L);
	}

	@Test
	void zeroOrUnknownOperatorLeavesBillAndUndeclaredPurchaserLeavesRows() {
		assertPerson(null, purchaseBill(new PmXOrderToPurXOrderPlugin(), "operator", 0L, "purchaser"), null);
		// Operator 22 has no business person saved, so nothing is set.
		assertPerson(null, purchaseBill(new PmXOrderToPurXOrderPlugin(), "operator", 22L, "purchaser"), null);
		// The bill person is still set, but with no declared purchaser field the row stays null.
		assertPerson(521L, purchaseBill(new PmXOrderToPurXOrderPlugin(), "operator", 21L), null);
	}

	/**
	 * The bill declares only "ConvertSource" and "org", so mapping copies just the source org onto
	 * it.
	 */
	private static DynamicObject project(String target, String formId, String data) {
		List<DynamicObject> sourceRows = Arrays.asList(record("pssc_require", "org", 100L));
		DynamicObject bill = record(target, "ConvertSource", sourceRows, "org", null);
		convert(new PsscRequireToSrcProjectConvertPlugin(), target, formId, data, "org", sourceRows, bill);
		return bill;
	}

	/**
	 * Reads the first source row's org after conversion, which shows whether afterGetSourceData
	 * replaced it.
	 */
	private static Object sourceOrg(DynamicObject bill) {
		return ((List<DynamicObject>) bill.get("ConvertSource")).get(0).get("org");
	}

	@Test
	void taskSourceOrgReplacesSourceRowOrg() {
		assertEquals(200L, sourceOrg(project("src_project", "pssc_mytask", "{\"sourceorg\":200,\"sourcetype\":301,\"srctype\":401}")));
	}

	@Test
	void sourcingProjectTakesTaskBaseData() {
		DynamicObject bill = project("src_project", "pssc_mytask", "{\"sourceorg\":200,\"sourcetype\":301,\"srctype\":401}");
		assertEquals(301L, bill.getDynamicObject("sourcetype").getPkValue());
		assertEquals(401L, bill.getDynamicObject("srctype").getPkValue());
		assertEquals(200L, bill.getDynamicObject("org").getPkValue());
		assertEquals(200L, bill.getDynamicObject("org_tmp").getPkValue());

		// Empty strings and missing keys are both expected to leave the source org at 100 and the
		// bill's org, sourcetype and srctype null, although mapping would copy 100 onto org.
		for (String data : new String[] { "{\"sourceorg\":\"\",\"sourcetype\":\"\",\"srctype\":\"\"}", "{}" }) {
			bill = project("src_project", "pssc_mytask", data);
			assertEquals(100L, sourceOrg(bill));
			assertNull(bill.get("sourcetype"));
			assertNull(bill.get("srctype"));
			assertNull(bill.get("org"));
		}
		assertEquals("src_purlist_stand", project("src_purlistcomptpl", "pssc_mytask", "{}").get("entitykey"));
	}

	@Test
	void listTemplateTakesParentAndEntityBySourceTypeNumber() {
		for (int i = 0; i < LIST_ENTITIES.length; i++) {
			// Source type 600 + i is the record saved with number LIST_ENTITIES[i][0].
			DynamicObject bill = project("src_purlistcomptpl", "pssc_mytask", "{\"parentid\":77,\"sourcetype\":" + (600 + i) + "}");
			// The literal 77 is an int, so this passes only if parentid holds an Integer, which is
			// what Jackson gives for a small JSON number.
			assertEquals(77, bill.get("parentid"));
			assertEquals(LIST_ENTITIES[i][1], bill.get("entitykey"));
		}
	}

	@Test
	void conversionNotStartedFromTaskChangesNothing() {
		// Same data as a task conversion, but formId differs. The bill's org of 100 comes from
		// plain mapping.
		String data = "{\"sourceorg\":200,\"sourcetype\":600,\"srctype\":401,\"parentid\":77}";
		DynamicObject bill = project("src_project", "other_form", data);
		assertEquals(100L, sourceOrg(bill));
		assertEquals(100L, bill.get("org"));
		assertNull(bill.get("sourcetype"));
		assertNull(project("src_purlistcomptpl", "other_form", data).get("entitykey"));
	}

	/**
	 * One bill per entry id, each with its own single source row, all converted in one call.
	 */
	private static DynamicObject[] demands(String data, long... srcEntryIds) {
		DynamicObject[] bills = new DynamicObject[srcEntryIds.length];
		DynamicObject[] sourceRows = new DynamicObject[srcEntryIds.length];
		for (int i = 0; i < bills.length; i++) {
			sourceRows[i] = record("pm_purapplybill", "billentry.id", srcEntryIds[i], "org", 100L);
			bills[i] = record("src_demand", "ConvertSource", Arrays.asList(sourceRows[i]), "org", null, "currency", "CNY", "isselloff",
					"B", "entryentity", rows(new DynamicObjectType("entryentity"), record("entryentity", "srcentryid", srcEntryIds[i])));
		}
		convert(new PurApply2SrcDemandConvertPlugin(), "src_demand", "pssc_mytask", data, "org,billentry.id", Arrays.asList(sourceRows),
				bills);
		return bills;
	}

	@Test
	void taskSourceOrgReplacesOrgOfMatchingApplyRowsOnly() {
		// The data holds no task fields, so matching goes by entry id: 9101 is task 1's entry and
		// gets org 210, while 9102 has no task and keeps 100.
		DynamicObject[] bills = demands("{\"a\":1}", 9101L, 9102L);
		assertEquals(210L, sourceOrg(bills[0]));
		assertEquals(100L, sourceOrg(bills[1]));
	}

	@Test
	void demandBillsTakeTaskDataAndGoToSupplierCollaboration() {
		DynamicObject[] bills = demands("{\"a\":1}", 9101L, 9102L);
		// Expected on the second bill too, whose entry has no task.
		assertEquals("CNY", bills[1].get("curr"));
		assertEquals(210L, bills[0].getDynamicObject("org").getPkValue());
		assertEquals(210L, bills[0].getDynamicObject("org_tmp").getPkValue());
		assertEquals(301L, bills[0].getDynamicObject("sourcetype2").getPkValue());
		assertEquals(402L, bills[0].getDynamicObject("srctype2").getPkValue());
		// Task 1's source type 301 is sold off, so "B" is expected to become "A". The second bill
		// has no task and keeps "B".
		assertEquals("A", bills[0].get("isselloff"));
		assertEquals("B", bills[1].get("isselloff"));
		// CALLS is static and shared, so the last entry is the call made by this test's
		// conversion.
		Object[] call = DispatchServiceHelper.CALLS.get(DispatchServiceHelper.CALLS.size() - 1);
		assertEquals("convert2SrcDemand", call[1]);
		assertEquals(Arrays.asList(bills), ((Object[]) call[2])[0]);
	}

	@Test
	void sourceTypeNotSoldOffLeavesIsselloff() {
		// Task 2's source type 302 is not sold off, so isselloff keeps its preset "B".
		DynamicObject bill = demands("{\"b\":2}", 9103L)[0];
		assertEquals(302L, bill.getDynamicObject("sourcetype2").getPkValue());
		assertEquals("B", bill.get("isselloff"));
	}
}
