/*
 * Sends SOAP 1.1 calls built like those in WSObject, but returns the scalar response as a String.
 * It uses a different namespace and the transport's default timeout. The optional soapObj is sent
 * only by executeCreaAnnuncio, nested after the plain parameters. Both paths attach the same
 * WsAuthentication header before calling.
 */
package it.ixrafen.borghiandsagre.util.ws;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSPrimitive {
	
	private static final String ELEMENT_PASSWORD = "Password";
	private static final String ELEMENT_USERNAME = "Username";
	private static final String ELEMENT_WSAUTHENTICATION = "WsAuthentication";
	/**
	 * Must match the target service's namespace, because it also forms the SOAPAction.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	
	private String methodName;
	private String urlAddress;
	private List<PropertyInfo> listaPropertyInfo;
	/**
	 * Stays null when the three-argument constructor is used.
	 */
	private SoapObject soapObj;
	
	/**
	 * Costruttore
	 * @param methodName
	 * @param urlAddress Nome del WebService comprensivo di estensione
	 * @param listaPropertyInfo
	 */
	public WSPrimitive(String methodName, String urlAddress, List<PropertyInfo> listaPropertyInfo) {
		super();
		this.methodName = methodName;
		this.urlAddress = urlAddress;
		this.listaPropertyInfo = listaPropertyInfo;
	}
	
	/**
	 * Costruttore
	 * @param methodName
	 * @param urlAddress Nome del WebService comprensivo di estensione
	 * @param listaPropertyInfo
	 * @param soapObj Dati da inviare al WS in formato Soap
	 */
	public WSPrimitive(String methodName, String urlAddress, List<PropertyInfo> listaPropertyInfo, SoapObject soapObj) {
		super();
		this.methodName = methodName;
		this.urlAddress = urlAddress;
		this.listaPropertyInfo = listaPropertyInfo;
		this.soapObj = soapObj;
	}
	
	public String execute() throws Exception {
		return execute(true);
	}
	
	public String executeCreaAnnuncio() throws Exception {
		return executeCreaAnnuncio(true);
	}
	
	public String execute(boolean ritorno) throws Exception {
		// Starts empty, so ritorno false returns "" rather than null.
		String result = new String();
		try {
			final SoapObject request = new SoapObject(NAMESPACE, methodName);
			
			for(PropertyInfo pi:listaPropertyInfo) {
				request.addProperty(pi);
			}
			
			final SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			env.dotNet = true;
			env.setOutputSoapObject(request);
			
			setHeader(env);
			
			// No timeout argument, so the transport default applies.
			final HttpTransportSE ht = new HttpTransportSE("https://ws.festival-portal.example/WS/" + urlAddress);
			ht.call(NAMESPACE + methodName, env);
			
			if(ritorno) {
				// getResponse gives the first body value, and the cast needs a scalar result; a
				// complex response throws ClassCastException, which the generic catch passes on
				// unchanged.
				final SoapPrimitive sp = (SoapPrimitive)env.getResponse();
				result = sp.toString();
			}
			
			return result;
		} catch(org.ksoap2.SoapFault sf) {
			throw sf;
		} catch(Exception e) {
			throw e;
		}
	}
	
	public String executeCreaAnnuncio(boolean ritorno) throws Exception {
		String result = new String();
		try {
			final SoapObject request = new SoapObject(NAMESPACE, methodName);
			
			for(PropertyInfo pi:listaPropertyInfo) {
				request.addProperty(pi);
			}
			
			// Added after the properties, so it is serialized as the last child of the request.
			request.addSoapObject(soapObj);
			
			final SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			env.dotNet = true;
			env.setOutputSoapObject(request);
			
			setHeader(env);
			
			final HttpTransportSE ht = new HttpTransportSE("https://ws.festival-portal.example/WS/" + urlAddress);
			ht.call(NAMESPACE + methodName, env);
			
			if(ritorno) {
				final SoapPrimitive sp = (SoapPrimitive)env.getResponse();
				result = sp.toString();
			}
			
			return result;
		} catch(org.ksoap2.SoapFault sf) {
			throw sf;
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Same header layout as in WSObject, but the elements are in this class's namespace.
	 */
	private void setHeader(SoapSerializationEnvelope env) {
		env.headerOut = new org.kxml2.kdom.Element[1];
		org.kxml2.kdom.Element soapAuthHeader = new org.kxml2.kdom.Element().createElement(NAMESPACE, ELEMENT_WSAUTHENTICATION);
		
		org.kxml2.kdom.Element userEl = new org.kxml2.kdom.Element().createElement(NAMESPACE, ELEMENT_USERNAME);
		userEl.addChild(org.kxml2.kdom.Element.TEXT, "USERNAME_PLACEHOLDER");
		soapAuthHeader.addChild(org.kxml2.kdom.Element.ELEMENT, userEl);
		
		org.kxml2.kdom.Element passEl = new org.kxml2.kdom.Element().createElement(NAMESPACE, ELEMENT_PASSWORD);
		passEl.addChild(org.kxml2.kdom.Element.TEXT, "PASSWORD_PLACEHOLDER");
		soapAuthHeader.addChild(org.kxml2.kdom.Element.ELEMENT, passEl);
		
		env.headerOut[0] = soapAuthHeader;
	}
}
