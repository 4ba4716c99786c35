/*
 * Builds a DtoUtente from the reply's first property, copying IDCliente, Nome and Email as strings
 * plus the loggato flag the caller passes in.
 */
package it.ixrafen.borghiandsagre.parser;

import it.ixrafen.borghiandsagre.dto.DtoUtente;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the Login reply: LoginResponse holding LoginResult with IDCliente, Nome and Email.
 */
public class UtenteParser {

	private SoapObject soapObject;

	public UtenteParser(SoapObject soapObject) {
		this.soapObject = soapObject;
	}

	public DtoUtente parse(boolean loggato) {
		// Assumes LoginResult arrives as a complex object; a primitive there makes this cast throw
		// ClassCastException.
		SoapObject risultato = (SoapObject) soapObject.getProperty(0);

		DtoUtente dtoUtente = new DtoUtente();
		dtoUtente.setIDCliente(risultato.getProperty("IDCliente").toString());
		dtoUtente.setNome(risultato.getProperty("Nome").toString());
		dtoUtente.setEmail(risultato.getProperty("Email").toString());
		dtoUtente.setLoggato(loggato);

		return dtoUtente;
	}
}
