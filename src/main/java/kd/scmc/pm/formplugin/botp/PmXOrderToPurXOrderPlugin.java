/*
 * Copies the source bill's operator onto converted purchase bills as the purchasing person.
 * afterBuildQueryParemeter adds the operator field to the source query, and afterFieldMapping then
 * reads it for each target bill. The operator is looked up among pur_bizperson records, and the id
 * found is stored in the header person field. The same id goes into the purchaser of each
 * materialentry row when that entry and field exist.
 */
package kd.scmc.pm.formplugin.botp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PmXOrderToPurXOrderPlugin extends AbstractConvertPlugIn {
	/**
	 * Source field carrying the operator's person id; without adding it to the query its property
	 * is absent and afterFieldMapping does nothing.
	 */
	private static final String PUR_OPERATOR = "operator";

	@Override
	public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
		super.afterBuildQueryParemeter(e);
		e.addSrcField(PUR_OPERATOR);
	}

	@Override
	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
		super.afterFieldMapping(e);
		String targetEntityNumber = getTgtMainType().getName();
		ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
		for (ExtendedDataEntity billDataEntity : billDataEntities) {
			// Only the first of the merged source rows is used, so its operator decides for the
			// whole target bill.
			List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
			if ((srcRows == null) || (srcRows.size() == 0)) {
				continue;
			}
			DynamicObject srcRow = srcRows.get(0);
			DynamicProperty property = e.getFldProperties().get(PUR_OPERATOR);
			if (property != null) {
				Long operator = (Long) property.getValue(srcRow);
				// A null or 0 operator skips the bill.
				if ((null != operator) && (!operator.equals(0L))) {
					QFilter filter = new QFilter("person", "=", operator);
					// A cache hit avoids a database read; the fallback loads only the id. With no
					// matching person the bill keeps its mapped values.
					DynamicObject person = BusinessDataServiceHelper.loadSingleFromCache("pur_bizperson", new QFilter[] { filter });
					if (null == person) {
						person = BusinessDataServiceHelper.loadSingle("pur_bizperson", "id", new QFilter[] { filter });
					}
					if (null != person) {
						billDataEntity.setValue("person_id", person.getPkValue());
						DynamicObject targetObj = billDataEntity.getDataEntity();
						// When the target lacks materialentry or its purchaser property, only the
						// header person is written.
						if (targetObj.containsProperty("materialentry")) {
							DynamicObjectCollection materialentry = targetObj.getDynamicObjectCollection("materialentry");
							if (materialentry != null) {
								DynamicProperty purchaserProperty = materialentry.getDynamicObjectType().getProperty("purchaser");
								if (purchaserProperty != null) {
									for (DynamicObject row : materialentry) {
										row.set("purchaser_id", person.getPkValue());
									}
								}

							}
						}
					}
				}
			}
		}
	}

}
