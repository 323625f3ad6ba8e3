// Stand-in for the host platform's entity type: a name and the properties it declares.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

public class DynamicObjectType {
	private final String name;
	private final Map<String, DynamicProperty> properties = new HashMap<>();

	public DynamicObjectType(String name, String... propertyNames) {
		this.name = name;
		for (String propertyName : propertyNames) {
			properties.put(propertyName, new DynamicProperty(propertyName));
		}
	}

	public String getName() {
		return name;
	}

	/** The declared property, or null when the type does not declare it. */
	public DynamicProperty getProperty(String propertyName) {
		return properties.get(propertyName);
	}
}
