/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served): writes the request
 * SoapObject as elements with text values and reads the reply into SoapObject / SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the parameters are written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply (the XxxResult); a fault is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject risposta = (SoapObject) bodyIn;
		return risposta.getPropertyCount() == 0 ? null : risposta.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		scrivi(xw, (SoapObject) bodyOut);
	}

	private void scrivi(XmlSerializer xw, SoapObject so) throws IOException {
		String ns = dotNet ? so.getNamespace() : "";
		if (dotNet) {
			xw.setPrefix("", so.getNamespace());
		}
		xw.startTag(so.getNamespace(), so.getName());
		for (int i = 0; i < so.getPropertyCount(); i++) {
			Object valore = so.getProperty(i);
			if (valore instanceof SoapObject) {
				scrivi(xw, (SoapObject) valore);
			} else {
				// Values go out as bare text with no xsi:type attribute, which ksoap2 writes
				// unless implicitTypes is set.
				String nome = so.getPropertyInfo(i).getName();
				xw.startTag(ns, nome);
				if (valore != null) {
					xw.text(valore.toString());
				}
				xw.endTag(ns, nome);
			}
		}
		xw.endTag(so.getNamespace(), so.getName());
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = leggi(p);
	}

	/** An element with child elements becomes a SoapObject, one without a SoapPrimitive. */
	private Object leggi(XmlPullParser p) throws IOException, XmlPullParserException {
		// Attributes, href/id references and xsi:type are ignored, so every leaf is read as a text
		// SoapPrimitive; ksoap2 resolves typed values and multiRef elements.
		String ns = p.getNamespace();
		String nome = p.getName();
		SoapObject so = null;
		StringBuilder testo = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				if (so == null) {
					so = new SoapObject(ns, nome);
				}
				String figlio = p.getName();
				so.addProperty(figlio, leggi(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				testo.append(p.getText());
			}
		}
		return so != null ? so : new SoapPrimitive(ns, nome, testo.toString());
	}
}
