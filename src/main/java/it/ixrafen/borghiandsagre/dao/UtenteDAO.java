/*
 * Logs the user in through the user web service and keeps the logged-in user on the device. login
 * sends the email and password and builds a DtoUtente from the reply with UtenteParser.
 * savePreferences stores that object as Gson JSON, encrypted with MCrypt and hex-encoded under the
 * key UTENTE, and loadPreferences undoes those steps. deletePreferences wipes the whole file, and
 * all three preference methods reach it through the Activity given to the constructor.
 */
package it.ixrafen.borghiandsagre.dao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.ixrafen.borghiandsagre.parser.UtenteParser;
import it.ixrafen.borghiandsagre.util.MCrypt;
import it.ixrafen.borghiandsagre.util.ws.WSObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UtenteDAO
{
	private static final String LOGIN_CAMPO_USER = "user";
	private static final String LOGIN_CAMPO_PASSWORD = "password";
	private static final String LOGIN_METHOD_NAME = "Login";

	private static final String URL_ADDRESS		= "WsUtente.asmx?WSDL";
	/**
	 * This is used only to reach SharedPreferences. With a null Activity, savePreferences throws,
	 * while loadPreferences and deletePreferences log the error and carry on.
	 */
	private Activity activity;

	public UtenteDAO(Activity activity) 
	{
		this.activity = activity;
	}

	public DtoUtente login(DtoUtente dtoUtenteIn) throws Exception
	{
		try
		{
			List<PropertyInfo> listaPropertyInfo = new ArrayList<PropertyInfo>();

			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName(LOGIN_CAMPO_USER);
			propertyInfo.setValue(dtoUtenteIn.getEmail());
			propertyInfo.setType(String.class);

			listaPropertyInfo.add(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName(LOGIN_CAMPO_PASSWORD);
			propertyInfo.setValue(dtoUtenteIn.getPassword());
			propertyInfo.setType(String.class);

			listaPropertyInfo.add(propertyInfo);

			WSObject ws = new WSObject(LOGIN_METHOD_NAME, URL_ADDRESS, listaPropertyInfo);
			SoapObject xml = ws.execute();

			UtenteParser parser = new UtenteParser(xml);
			DtoUtente dtoUtente = parser.parse(false); 

			return dtoUtente;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public void savePreferences(DtoUtente dtoUtente) throws Exception
	{
		try
		{
			MCrypt mcrypt = new MCrypt();

			// This file name must match the one used in deletePreferences and loadPreferences.
			SharedPreferences sharedPreferences = activity.getSharedPreferences("borghisagre_shared_preferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			String cleartext = new Gson().toJson(dtoUtente);
			String crypto = MCrypt.bytesToHex(mcrypt.encrypt(cleartext));

			editor.putString("UTENTE", crypto);
			// commit writes before it returns, rather than in the background as apply would.
			editor.commit();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public void deletePreferences()
	{
		try
		{
			SharedPreferences sharedPreferences = activity.getSharedPreferences("borghisagre_shared_preferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// clear removes every key in the file, not only UTENTE.
			editor.clear();
			editor.commit();
		}
		catch (Exception e)
		{
			Log.d("stringa", "ECCEZIONE DELETE PREFERENCES: " +  e.getMessage());
		}	
	}

	public DtoUtente loadPreferences()
	{
		DtoUtente dtoUtente = null;

		try
		{
			MCrypt mcrypt = new MCrypt();

			SharedPreferences sharedPreferences = activity.getSharedPreferences("borghisagre_shared_preferences", Activity.MODE_PRIVATE);			

			if (sharedPreferences .contains("UTENTE"))
			{
				 String crypto = sharedPreferences.getString("UTENTE", null);
				 // The stored hex text goes straight to decrypt, so this must stay paired with
				 // bytesToHex in savePreferences. The decrypted bytes become a String with the
				 // platform default charset.
				 String cleartext = new String(mcrypt.decrypt(crypto));

				 dtoUtente = new Gson().fromJson(cleartext, DtoUtente.class);
			}
		}
		catch (Exception e)
		{
			// A decryption or JSON error ends here, so, like a missing UTENTE key, it yields null,
			// which callers must treat as no saved user.
			Log.d("stringa", "ECCEZIONE LOAD PREFERENCES: " + e.getMessage());
		}
		
		return dtoUtente;
	}
}
