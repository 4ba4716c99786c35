/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served): a SOAP 1.1 envelope written and read
 * with kxml2. Only the members the app and the other stand-ins use.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes Envelope, Header (the headerOut elements) and Body. */
	public void write(XmlSerializer xw) throws IOException {
		// The SOAP 1.1 namespace is used whatever version holds, whereas ksoap2 chooses the
		// envelope namespace from the version.
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		if (headerOut != null) {
			xw.startTag(ENV, "Header");
			for (Element e : headerOut) {
				e.write(xw);
			}
			xw.endTag(ENV, "Header");
		}
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
		xw.flush();
	}

	protected void writeBody(XmlSerializer xw) throws IOException {
	}

	/** Reads a reply: a Fault becomes a SoapFault in bodyIn, anything else goes to parseBody. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		// The header's content is read and dropped, whereas ksoap2 keeps it in headerIn.
		if ("Header".equals(p.getName())) {
			testo(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			SoapFault fault = new SoapFault();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String nome = p.getName();
				String valore = testo(p);
				if ("faultcode".equals(nome)) {
					fault.faultcode = valore;
				} else if ("faultstring".equals(nome)) {
					fault.faultstring = valore;
				}
			}
			bodyIn = fault;
		} else if (p.getEventType() == XmlPullParser.START_TAG) {
			parseBody(p);
		}
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
	}

	/** The text inside the current element (nested elements included); ends on its END_TAG. */
	static String testo(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = p.getDepth();
		StringBuilder sb = new StringBuilder();
		while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth)) {
			if (p.getEventType() == XmlPullParser.TEXT) {
				sb.append(p.getText());
			}
		}
		return sb.toString();
	}
}
