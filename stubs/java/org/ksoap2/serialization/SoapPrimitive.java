/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served): an element holding only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private String namespace;
	private String name;
	private String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// There is no getValue here; the text can be read only through toString.
		return value;
	}
}
