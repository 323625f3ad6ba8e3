// Stand-in for the host platform's query service, reading BusinessDataServiceHelper's store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	/** Rows holding just the selected fields of the matching records; ordering is not applied. */
	public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters, String orderBys) {
		String[] fields = selectFields.split(",");
		DynamicObjectType rowType = new DynamicObjectType(entityNumber, fields);
		DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
		BusinessDataServiceHelper.find(entityNumber, filters).forEach(record -> rows.add(BusinessDataServiceHelper.select(record, rowType, fields)));
		return rows;
	}
}
