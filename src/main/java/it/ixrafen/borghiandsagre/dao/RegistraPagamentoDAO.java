/*
 * Sends a completed payment to the payment service. registra copies the five fields of a
 * DtoRegistraPagamento into named SOAP parameters and passes them to WSObject with the service
 * method and endpoint. It returns the raw SoapObject reply without parsing it, leaving the caller
 * to read it.
 */
package it.ixrafen.borghiandsagre.dao;

import android.util.Log;

import it.ixrafen.borghiandsagre.dto.DtoRegistraPagamento;
import it.ixrafen.borghiandsagre.util.ws.WSObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RegistraPagamentoDAO
{
	private static final String METHOD_NAME = "Salva";

	private static final String URL_ADDRESS = "wsPagamento.asmx?WSDL";

	public SoapObject registra(DtoRegistraPagamento dtoRegistraPagamento) throws Exception 
	{
		try
		{
			List<PropertyInfo> listaPropertyInfo = new ArrayList<PropertyInfo>();

			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("email");
			propertyInfo.setValue(dtoRegistraPagamento.getEmail());
			propertyInfo.setType(String.class);

			listaPropertyInfo.add(propertyInfo);

			// A fresh PropertyInfo is made for each parameter because the list keeps references,
			// and reusing one instance would leave every entry holding the last name and value
			// set.
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("transazione");
			propertyInfo.setValue(dtoRegistraPagamento.getTransazione());
			propertyInfo.setType(String.class);

			listaPropertyInfo.add(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("idOfferta");
			propertyInfo.setValue(dtoRegistraPagamento.getIdOfferta());
			propertyInfo.setType(Integer.class);

			listaPropertyInfo.add(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("qtaAcquistata");
			propertyInfo.setValue(dtoRegistraPagamento.getQtaAcquistata());
			propertyInfo.setType(Integer.class);

			listaPropertyInfo.add(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("idDettaglio");
			propertyInfo.setValue(dtoRegistraPagamento.getIdDettaglio());
			propertyInfo.setType(Integer.class);

			listaPropertyInfo.add(propertyInfo);

			// The list holds email, transazione, idOfferta, qtaAcquistata and idDettaglio, in the
			// order they were added above.
			WSObject WS = new WSObject(METHOD_NAME, URL_ADDRESS, listaPropertyInfo);

			return WS.execute();
		}
		catch (Exception e)
		{
			// The failure is logged with its stack trace before being rethrown, so it appears in
			// the log even if the caller swallows it.
			Log.e("stringa", e.getMessage(), e);
			throw e;
		}
	}
}
