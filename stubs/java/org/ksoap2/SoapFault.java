/*
 * Stand-in for ksoap2's SoapFault (ksoap2 is not served): a soap:Fault reply; its message is the
 * server's faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	/**
	 * The faultactor and detail of the reply are not kept, unlike ksoap2's SoapFault.
	 */
	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
