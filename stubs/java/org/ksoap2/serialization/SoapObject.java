/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served): an element with child elements, kept as
 * properties in order. A property's value is text, a SoapPrimitive or a nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private String namespace;
	private String name;
	private List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public void addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
	}

	public void addProperty(String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName(name);
		propertyInfo.setValue(value);
		properties.add(propertyInfo);
	}

	public void addSoapObject(SoapObject soapObject) {
		addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	/** The first property with this name; a missing one throws, as in ksoap2. */
	public Object getProperty(String name) {
		// Names must match exactly, and the ksoap2 lookups that avoid this throw, hasProperty and
		// getPropertySafely, are absent.
		for (PropertyInfo pi : properties) {
			if (name.equals(pi.getName())) {
				return pi.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}
}
