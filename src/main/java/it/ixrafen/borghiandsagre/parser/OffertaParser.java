/*
 * Same walk as CouponParser, but each child of Result becomes a DtoOfferta, in reply order, with
 * prezzoTotale left unset for the purchase page.
 */
package it.ixrafen.borghiandsagre.parser;

import it.ixrafen.borghiandsagre.dto.DtoOfferta;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the dettagliOffertaEdizione reply: its Result holds one Offerta per offer (IDOfferta,
 * IDDettaglio, Descrizione, Prezzo). An empty Result arrives as a primitive and gives an empty list.
 */
public class OffertaParser {

	private SoapObject soapObject;

	public OffertaParser(SoapObject soapObject) {
		this.soapObject = soapObject;
	}

	public List<DtoOfferta> parse() {
		List<DtoOfferta> lista = new ArrayList<DtoOfferta>();

		if (soapObject.getProperty(0) instanceof SoapObject) {
			SoapObject risultato = (SoapObject) soapObject.getProperty(0);

			for (int i = 0; i < risultato.getPropertyCount(); i++) {
				SoapObject offerta = (SoapObject) risultato.getProperty(i);

				DtoOfferta dto = new DtoOfferta();
				dto.setIdOfferta(Integer.parseInt(offerta.getProperty("IDOfferta").toString()));
				dto.setIdDettaglio(Integer.parseInt(offerta.getProperty("IDDettaglio").toString()));
				dto.setDescrizione(offerta.getProperty("Descrizione").toString());
				// Double.parseDouble needs a dot as decimal separator: 12.50 gives 12.5, while
				// 12,50 throws NumberFormatException and the whole parse fails.
				dto.setPrezzo(Double.parseDouble(offerta.getProperty("Prezzo").toString()));
				lista.add(dto);
			}
		}

		return lista;
	}
}
