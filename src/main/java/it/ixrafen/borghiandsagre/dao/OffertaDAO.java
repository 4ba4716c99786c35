/*
 * Loads the offer details for one edition. listaOfferta sends the id as the integer parameter
 * idEdizione to the service method in METHOD_NAME through WSObject. OffertaParser then builds
 * DtoOfferta objects from the SOAP reply.
 */
package it.ixrafen.borghiandsagre.dao;

import it.ixrafen.borghiandsagre.dto.DtoOfferta;
import it.ixrafen.borghiandsagre.parser.OffertaParser;
import it.ixrafen.borghiandsagre.util.ws.WSObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class OffertaDAO {

	private static final String METHOD_NAME		= "dettagliOffertaEdizione";
	private static final String URL_ADDRESS		= "wsOfferta.asmx?wsdl";

	public List<DtoOfferta> listaOfferta(int id) throws Exception
	{
		try
		{

			// Only idEdizione goes into the request, and the id is not checked here, so 0 or a
			// negative value is sent as given.
			List<PropertyInfo> listaPropertyInfo = new ArrayList<PropertyInfo>();

			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("idEdizione");
			propertyInfo.setValue(id);
			propertyInfo.setType(Integer.class);

			listaPropertyInfo.add(propertyInfo);

			WSObject ws = new WSObject(METHOD_NAME, URL_ADDRESS, listaPropertyInfo);
			SoapObject risultato = ws.execute();

			OffertaParser parser = new OffertaParser(risultato);

			List<DtoOfferta> dtoOfferta = parser.parse();

			return dtoOfferta;
		}
		catch (Exception e)
		{
			// Exceptions from the call or the parser are rethrown unchanged, so the caller sees
			// the original type and message.
			throw e;
		}
	}
}
