/*
 * Value type that pairs a name with a map of properties keyed by class. Equality and hashing use
 * both parts, so two descriptors with the same name but different properties are unequal.
 */
package app.descriptors;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
	
	public final String name;
	public final Map<Class<?>, Object> properties;
	
	public FieldDescriptor(final Map properties, final String name) {
		this.name = name;
		this.properties = properties;
	}
	
	/**
	 * Creates a descriptor with no properties, backed by the shared empty map.
	 */
	public static FieldDescriptor withName(final String name) {
		return new FieldDescriptor(Collections.emptyMap(), name);
	}
	
	@Override
	public final boolean equals(final Object other) {
		if(this == other) return true;
		if(!(other instanceof FieldDescriptor)) return false;
		
		final FieldDescriptor that = (FieldDescriptor) other;
		return this.name.equals(that.name)
			&& this.properties.equals(that.properties);
	}
	
	@Override
	public final int hashCode() {
		// Combines the name and property hashes with multiplier 31, using the same two parts as
		// equals.
		int result = 0;
		result = 31 * result + name.hashCode();
		result = 31 * result + properties.hashCode();
		return result;
	}
	
	@Override
	public final String toString() {
		// The output shows only the property values, not their class keys.
		return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
	}
	
}
