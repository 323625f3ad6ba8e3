// Stand-in for the host platform's property: reads and writes one named value of a DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicProperty {
	private final String name;

	public DynamicProperty(String name) {
		this.name = name;
	}

	public Object getValue(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(name);
	}

	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(name, value);
	}
}
