/*
 * Fetches the coupons a user has bought. listaCoupon wraps the user id as the single integer
 * parameter IDUtente and hands it, with the service method and endpoint, to WSObject. CouponParser
 * then turns the SOAP result into a list of DtoCoupon objects.
 */
package it.ixrafen.borghiandsagre.dao;

import it.ixrafen.borghiandsagre.dto.DtoCoupon;
import it.ixrafen.borghiandsagre.parser.CouponParser;
import it.ixrafen.borghiandsagre.util.ws.WSObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CouponAcquistatiUtenteDAO
{
	private static final String METHOD_NAME		= "CouponCompratiUtente";
	private static final String URL_ADDRESS		= "wsCoupon.asmx?wsdl";

	public List<DtoCoupon> listaCoupon(int idUtente) throws Exception
	{
		try
		{
			// The request carries only IDUtente, and nothing here checks the id, so 0 or a
			// negative id is sent unchanged.
			List<PropertyInfo> listaPropertyInfo = new ArrayList<PropertyInfo>();

			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("IDUtente");
			propertyInfo.setValue(idUtente);
			propertyInfo.setType(Integer.class);

			listaPropertyInfo.add(propertyInfo);

			WSObject ws = new WSObject(METHOD_NAME, URL_ADDRESS, listaPropertyInfo);
			SoapObject risultato = ws.execute();

			CouponParser parser = new CouponParser(risultato);

			List<DtoCoupon> listaDto = parser.parse();

			return listaDto;
		}
		catch (Exception e)
		{
			// Failures from the call or from the parser reach the caller as they are, with the
			// original exception type.
			throw e;
		}
	}
}
