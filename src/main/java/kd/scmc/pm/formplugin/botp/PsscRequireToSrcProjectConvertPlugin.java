/*
 * Adjusts conversions started from the pssc_mytask form, reading a JSON object passed in the
 * option variable data. Before mapping, afterGetSourceData replaces the org on each source row for
 * src_project targets. afterConvert then fills the finished bills by target type. It loads
 * sourcetype from pds_extdata for both target types. For src_purlistcomptpl, it sets parentid and
 * an entity key chosen from that record's number. For src_project, it sets the source type, the
 * flow config and the org. A target of any other type is left unchanged, as is any run whose
 * formId is not pssc_mytask.
 */
package kd.scmc.pm.formplugin.botp;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Description: 源头需求单推源头寻源高级版单据转换插件
 */
public class PsscRequireToSrcProjectConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
		// Acts only when started from pssc_mytask with src_project as target. The JSON in the data
		// variable gives a sourceorg that replaces the org on every source row before mapping, so
		// the target org follows it. A missing or blank sourceorg leaves the rows' org as it is.
		Map<String, String> variables = this.getOption().getVariables();

		String name = getTgtMainType().getName();// 目标单实体主键

		if (null != variables && "pssc_mytask".equals(variables.get("formId"))
				&& "src_project".equals(name)) {
			List<DynamicObject> sourceRows = e.getSourceRows();// 源单头行
			Map<String, DynamicProperty> fldProperties = e.getFldProperties();// 获取用于匹配的单头属性最后将其设置属性值

			String data = variables.get("data");
			if (!StringUtils.isBlank(data)) {
				// The JSON is read as a plain Map, so values arrive in whatever types the parser
				// gives; they are turned to text before use.
				Map<String, Object> paramMap = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
				if (null != paramMap) {
					String sourceorg = Objects.toString(paramMap.get("sourceorg"), "");

					if (!StringUtils.isBlank(sourceorg)) {
						for (DynamicObject sourceRow : sourceRows) {
							// Long.valueOf throws NumberFormatException when sourceorg is not
							// numeric text, which stops the conversion.
							sourceRow.set(fldProperties.get("org"), Long.valueOf(sourceorg));
						}
					}
				}
			}
		}
	}

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();// 目标单完整数据包集合
		// This method reads the same variables as afterGetSourceData; nothing parsed there is
		// kept, so the JSON is parsed again.
		Map<String, String> variables = this.getOption().getVariables();

		if (null != variables && "pssc_mytask".equals(variables.get("formId"))) {
			String data = variables.get("data");
			if (!StringUtils.isBlank(data)) {
				Map<String, Object> paramMap = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
				if (null != paramMap) {

					String name = getTgtMainType().getName();// 目标单实体主键
					String sourcetype = Objects.toString(paramMap.get("sourcetype"), "");
					DynamicObject sourceType = null;
					if (!StringUtils.isBlank(sourcetype)) {
						// The loaded record is shared by both target branches. With a blank
						// sourcetype it stays null.
						sourceType = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(sourcetype),
								"pds_extdata");
					}

					if ("src_purlistcomptpl".equals(name)) {
						ExtendedDataEntity[] src_purlistcomptpls = entitySet.FindByEntityKey("src_purlistcomptpl");

						for (ExtendedDataEntity dataEntity : src_purlistcomptpls) {
							DynamicObject bill = dataEntity.getDataEntity();
							// parentid is copied straight from the JSON value without conversion.
							bill.set("parentid", paramMap.get("parentid"));
							String entityKey = "";

							// 设置单据实体

							String sourceTypeNumber = "";
							if (sourceType != null) {
								sourceTypeNumber = sourceType.getString("number");
							}
							// Only these listed numbers map to special keys; a null sourceType,
							// whose number stays empty, or any other number falls to
							// src_purlist_stand.
							if (Objects.equals(sourceTypeNumber, "C010400")) {
								entityKey = "src_list_direct";
							} else if (Objects.equals(sourceTypeNumber, "C010411")) {
								entityKey = "src_purlist_pricecfm";
							} else if (Objects.equals(sourceTypeNumber, "C010412")) {
								entityKey = "src_purlist_priceinit";
							} else if (Objects.equals(sourceTypeNumber, "C010410")) {
								entityKey = "src_list_sell";
							} else if (Objects.equals(sourceTypeNumber, "C010401")) {
								entityKey = "src_list_compare_net";
							} else {
								entityKey = "src_purlist_stand";
							}

							// entitykey is written through the extended entity, not on the bill
							// object itself.
							dataEntity.setValue("entitykey", entityKey);
						}
					} else if ("src_project".equals(name)) {
						String sourceorg = Objects.toString(paramMap.get("sourceorg"), "");
						String srctype = Objects.toString(paramMap.get("srctype"), "");

						DynamicObject orgDyn = null;
						DynamicObject srcType = null;
						// A blank sourceorg or srctype leaves its record null, and the loop below
						// then writes null into those fields.
						if (!StringUtils.isBlank(sourceorg)) {
							orgDyn = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(sourceorg), "bos_org");
						}
						if (!StringUtils.isBlank(srctype)) {
							srcType = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(srctype), "pds_flowconfig");
						}

						ExtendedDataEntity[] src_projects = entitySet.FindByEntityKey("src_project");
						for (ExtendedDataEntity dataEntity : src_projects) {
							DynamicObject bill = dataEntity.getDataEntity();
							bill.set("sourcetype", sourceType);
							bill.set("srctype", srcType);
							bill.set("org_tmp", orgDyn);
							// org and org_tmp always get the same record, replacing what the
							// mapping produced.
							bill.set("org", orgDyn);
						}
					}
				}
			}
		}
	}
}
