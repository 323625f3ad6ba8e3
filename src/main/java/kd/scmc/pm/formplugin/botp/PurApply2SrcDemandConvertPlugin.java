/*
 * Converts purchase applications into src_demand bills when started from pssc_mytask. In that case
 * the data variable holds JSON whose values are pssc_mytask ids. afterGetSourceData queries those
 * tasks and puts each task's sourceorg on the matching source row before mapping. afterConvert
 * first runs bindTaskData, which queries the tasks again and fills org, source type, flow type and
 * the sell-off flag on each demand. It then copies currency to curr and hands all demands to
 * SupColDispatchService in one call. Outside pssc_mytask only the currency copy and the dispatch
 * run.
 */
package kd.scmc.pm.formplugin.botp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.pm.pur.business.service.SupColDispatchService;

public class PurApply2SrcDemandConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
		Map<String, String> variables = this.getOption().getVariables();
		if (null != variables && "pssc_mytask".equals(variables.get("formId"))) {
			Map<String, DynamicProperty> fldProperties = e.getFldProperties();// 获取用于匹配的单头属性最后将其设置属性值
			String data = variables.get("data");
			@SuppressWarnings("unchecked")
			Map<String, Long> infosMap = (Map<String, Long>) SerializationUtils.fromJsonString(data, Map.class);
			Map<String, DynamicObject> storeMap = new HashMap<>();
			if (null != infosMap && infosMap.size() > 0) {
				Collection<Long> values = infosMap.values();
				if (!values.isEmpty()) {
					QFilter qFilter = new QFilter("id", "in", values);
					DynamicObjectCollection taskColls = QueryServiceHelper.query("pssc_mytask", "srcentryid,sourcetype,srctype,sourceorg",
							new QFilter[] { qFilter }, null);
					for (DynamicObject task : taskColls) {
						// Tasks are keyed by srcentryid as text, so a later task with the same
						// entry id replaces an earlier one.
						storeMap.put(task.getString("srcentryid"), task);
					}
				}
			}
			// 单头信息赋值
			List<DynamicObject> sourceRows = e.getSourceRows();// 源单头行

			for (DynamicObject sourceRow : sourceRows) {
				// The source entry id is matched as text, e.g. entry 1001 looks up key "1001".
				Long entryId = (Long) sourceRow.get(fldProperties.get("billentry.id"));
				// 获取当前分录对应的任务信息
				DynamicObject info = storeMap.get(String.valueOf(entryId));
				if (null != info) {
					long sourceorg = info.getLong("sourceorg");
					// Setting org here, before mapping, makes the mapped target org follow the
					// task's sourceorg.
					sourceRow.set(fldProperties.get("org"), sourceorg);
				}
			}

		}

	}

	@Override
	public void afterConvert(AfterConvertEventArgs evt) {
		ExtendedDataEntitySet entitySet = evt.getTargetExtDataEntitySet();// 目标单完整数据包集合
		ExtendedDataEntity[] entities = entitySet.FindByEntityKey("src_demand");
		// Runs before the loop so the demands carry task data when they are dispatched.
		bindTaskData(entities);
		List<DynamicObject> objs = new ArrayList<>(8);
		for (ExtendedDataEntity entity : entities) {
			DynamicObject demandObj = entity.getDataEntity();
			demandObj.set("curr", demandObj.get("currency"));
			objs.add(demandObj);
		}
		// All demands go in one list as the single argument of convert2SrcDemand, even when the
		// list is empty.
		SupColDispatchService.invokeService4SupCol("convert2SrcDemand", new Object[] { objs });
	}

	/**
	 * 关联任务实体
	 * 
	 * @param entities
	 */
	private void bindTaskData(ExtendedDataEntity[] entities) {
		Map<String, String> variables = this.getOption().getVariables();
		if (null != variables && "pssc_mytask".equals(variables.get("formId"))) {
			List<DynamicObject> bills = new ArrayList<>(16);
			for (ExtendedDataEntity entity : entities) {
				bills.add(entity.getDataEntity());
			}
			// No src_demand bills means no task query is made.
			if (CollectionUtils.isEmpty(bills)) {
				return;
			}
			String data = variables.get("data");
			wrapDemandsBill4Pssc(bills, data);
		}
	}

	/**
	 * wrap需求单数据
	 * 
	 * @param bills
	 * @param data
	 */
	private void wrapDemandsBill4Pssc(List<DynamicObject> bills, String data) {
		// The task lookup from afterGetSourceData is not kept between events, so the same query
		// runs here.
		Map<String, Long> infosMap = (Map<String, Long>) SerializationUtils.fromJsonString(data, Map.class);
		Map<String, DynamicObject> storeMap = new HashMap<>();
		if (null != infosMap && infosMap.size() > 0) {
			Collection<Long> values = infosMap.values();
			if (!values.isEmpty()) {
				QFilter qFilter = new QFilter("id", "in", values);
				DynamicObjectCollection taskColls = QueryServiceHelper.query("pssc_mytask", "srcentryid,sourcetype,srctype,sourceorg",
						new QFilter[] { qFilter }, null);
				for (DynamicObject task : taskColls) {
					storeMap.put(task.getString("srcentryid"), task);
				}
			}
		}
		// One cache map serves all bills, so a record id seen twice is loaded only once.
		Map<Long, DynamicObject> baseInfoMap = new HashMap<>(bills.size());
		for (DynamicObject demand : bills) {
			DynamicObjectCollection billentry = demand.getDynamicObjectCollection("entryentity");
			for (DynamicObject dynamicObject : billentry) {
				DynamicObject info = storeMap.get(dynamicObject.getString("srcentryid"));
				if (null == info) {
					continue;
				}
				DynamicObject org = storeBaseData(baseInfoMap, info.getLong("sourceorg"), "bos_org");
				// These header fields are set once per matching entry row, so with several matches
				// the last row's task decides.
				demand.set("org", org);
				demand.set("org_tmp", org);
				DynamicObject sourcetype = storeBaseData(baseInfoMap, info.getLong("sourcetype"), "pds_extdata");
				demand.set("sourcetype2", sourcetype);
				DynamicObject srctype = storeBaseData(baseInfoMap, info.getLong("srctype"), "pbd_sourceflow");
				demand.set("srctype2", srctype);
				DynamicObject sourcetype2 = demand.getDynamicObject("sourcetype2");
				// The sell-off flag is only ever set to A here and never cleared.
				if (null != sourcetype2 && sourcetype2.getBoolean("isselloff")) {
					// 寻源方式为售出时打上售出标记
					demand.set("isselloff", "A");
				}
			}
		}
	}

	/**
	 * 获得基础资料信息，已加载的从缓存表中取
	 * 
	 * @param baseInfoMap
	 * @param pk
	 * @param baseFormId
	 * @return DynamicObject
	 */
	private DynamicObject storeBaseData(Map<Long, DynamicObject> baseInfoMap, Long pk, String baseFormId) {
		// A null result is stored too, but get still returns null for it, so that id is loaded
		// again on the next call.
		DynamicObject baseData = baseInfoMap.get(pk);
		if (null == baseData) {
			baseData = BusinessDataServiceHelper.loadSingleFromCache(pk, baseFormId);
			baseInfoMap.put(pk, baseData);
		}
		return baseData;
	}

}
