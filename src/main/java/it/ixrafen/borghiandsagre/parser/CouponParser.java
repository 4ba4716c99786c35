/*
 * Turns the ksoap2 reply into DtoCoupon objects in reply order: the first property is the Result,
 * each of its children is one coupon, and each field is read by element name and converted.
 */
package it.ixrafen.borghiandsagre.parser;

import it.ixrafen.borghiandsagre.dto.DtoCoupon;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the CouponCompratiUtente reply: its Result holds one Coupon per coupon, with the DtoCoupon
 * field names as elements. An empty Result arrives as a primitive and gives an empty list.
 */
public class CouponParser {

	private SoapObject soapObject;

	public CouponParser(SoapObject soapObject) {
		this.soapObject = soapObject;
	}

	public List<DtoCoupon> parse() {
		List<DtoCoupon> lista = new ArrayList<DtoCoupon>();

		// Only a complex Result is walked; the primitive form sent when there are no coupons
		// leaves the list empty instead of failing the cast.
		if (soapObject.getProperty(0) instanceof SoapObject) {
			SoapObject risultato = (SoapObject) soapObject.getProperty(0);

			for (int i = 0; i < risultato.getPropertyCount(); i++) {
				SoapObject coupon = (SoapObject) risultato.getProperty(i);

				DtoCoupon dto = new DtoCoupon();
				// The three ids go through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException and no list is returned at all.
				dto.setIDCoupon(Integer.parseInt(coupon.getProperty("IDCoupon").toString()));
				dto.setIDOfferta(Integer.parseInt(coupon.getProperty("IDOfferta").toString()));
				dto.setIDStato(Integer.parseInt(coupon.getProperty("IDStato").toString()));
				dto.setCodiceCoupon(coupon.getProperty("CodiceCoupon").toString());
				dto.setCodiceSicurezza(coupon.getProperty("CodiceSicurezza").toString());
				dto.setNomeStato(coupon.getProperty("NomeStato").toString());
				// Both dates stay strings exactly as received; nothing here parses them.
				dto.setDataPagamento(coupon.getProperty("DataPagamento").toString());
				dto.setDataScadenza(coupon.getProperty("DataScadenza").toString());
				dto.setDescrizioneCoupon(coupon.getProperty("DescrizioneCoupon").toString());
				lista.add(dto);
			}
		}

		return lista;
	}
}
