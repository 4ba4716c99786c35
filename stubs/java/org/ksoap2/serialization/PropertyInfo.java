/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is not served): one named parameter or child element.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	private String name;
	private Object value;
	private Object type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The type is stored but no getType exists, and none of ksoap2's type constants such as
	 * STRING_CLASS are defined.
	 */
	public void setType(Object type) {
		this.type = type;
	}
}
