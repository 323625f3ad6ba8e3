// Stand-in for the host platform's query filter: a property, "=" or "in", and a value, evaluated
// against stored records. Numbers are compared by value, so an Integer from JSON matches a Long.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public boolean test(DynamicObject record) {
		Object actual = record.get(property);
		if ("=".equals(cp)) {
			return same(actual, value);
		}
		if ("in".equals(cp)) {
			return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
		}
		throw new UnsupportedOperationException("operator " + cp);
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).longValue() == ((Number) b).longValue();
		}
		return Objects.equals(a, b);
	}
}
