// Stand-in for the host platform's wrapper of one target bill; values are read from and written to the bill.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public Object getValue(String name) {
		return dataEntity.get(name);
	}

	public void setValue(String name, Object value) {
		dataEntity.set(name, value);
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
