// Stand-in for the host platform's data service: one in-memory store of records by entity number,
// filled by save on the engine's side.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

	public static void save(String entityNumber, DynamicObject... records) {
		STORE.computeIfAbsent(entityNumber, key -> new ArrayList<>()).addAll(Arrays.asList(records));
	}

	static Stream<DynamicObject> find(String entityNumber, QFilter[] filters) {
		return STORE.getOrDefault(entityNumber, new ArrayList<>()).stream()
				.filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
	}

	/** A row of the given row type holding only the selected fields of the record. */
	static DynamicObject select(DynamicObject record, DynamicObjectType rowType, String[] fields) {
		DynamicObject row = new DynamicObject(rowType);
		for (String field : fields) {
			row.set(field, record.get(field));
		}
		return row;
	}

	public static DynamicObject loadSingleFromCache(String entityNumber, QFilter[] filters) {
		return find(entityNumber, filters).findFirst().orElse(null);
	}

	public static DynamicObject loadSingle(String entityNumber, String selectFields, QFilter[] filters) {
		String[] fields = selectFields.split(",");
		return find(entityNumber, filters).findFirst().map(record -> select(record, new DynamicObjectType(entityNumber, fields), fields))
				.orElse(null);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
		return loadSingleFromCache(entityNumber, new QFilter[] { new QFilter("id", "=", pk) });
	}
}
