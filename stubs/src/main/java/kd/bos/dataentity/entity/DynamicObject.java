// Stand-in for the host platform's data object: values kept by property name, typed by a DynamicObjectType.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public Object get(DynamicProperty property) {
		return property.getValue(this);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void set(DynamicProperty property, Object value) {
		property.setValue(this, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	/**
	 * This stub returns whatever is stored under "id", whereas the platform's object reads the
	 * primary-key property its type declares.
	 */
	public Object getPkValue() {
		return get("id");
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}
}
