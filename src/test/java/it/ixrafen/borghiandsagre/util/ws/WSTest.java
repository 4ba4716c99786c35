/*
 * Calls the SOAP wrappers against the Login method of WsUtente and the Salva method of
 * wsPagamento. login sends user and password and runs WSObject either through execute or
 * executeAndSaveFile, and both must give the same LoginResult. fault asserts that a call throws
 * SoapFault with exactly the given message. Salva faults without the user's email and succeeds
 * when the email is sent, whether as an extra SoapObject through executeCreaAnnuncio or as a plain
 * property through execute.
 */
package it.ixrafen.borghiandsagre.util.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import it.evnovex.borghiandsagre.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSTest {

	private static final String MARIO = "mario.rossi@example.com";

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	// WSObject returns the reply's SoapObject, WSPrimitive its primitive; a fault is thrown as SoapFault
	@Test
	public void soap() throws Exception {
		// Both login paths must give the same reply and the same fault for a wrong password.
		for (boolean salva : new boolean[] { false, true }) {
			SoapObject utente = (SoapObject) login("sagra2026", salva).getProperty("LoginResult");
			assertEquals("7", utente.getProperty("IDCliente").toString());
			assertEquals("Mario", utente.getProperty("Nome").toString());
			fault("Utente o password errati", () -> login("sbagliata", salva));
		}
		// A mutable copy, because email is appended at 280 and a List.of list cannot grow.
		List<PropertyInfo> par = new ArrayList<>(List.of(pi("transazione", "PAY-1"), pi("idOfferta", 501),
				pi("qtaAcquistata", 1), pi("idDettaglio", 9001)));
		fault("Utente non trovato", () -> new WSPrimitive("Salva", "wsPagamento.asmx?WSDL", par).execute());
		SoapObject email = new SoapObject("http://tempuri.org/", "email");
		email.addProperty("valore", MARIO);
		assertEquals("OK", new WSPrimitive("Salva", "wsPagamento.asmx?WSDL", par, email).executeCreaAnnuncio());
		par.add(pi("email", MARIO));
		assertEquals("OK", new WSPrimitive("Salva", "wsPagamento.asmx?WSDL", par).execute());
	}

	private static SoapObject login(String password, boolean salva) throws Exception {
		WSObject ws = new WSObject("Login", "WsUtente.asmx?WSDL", List.of(pi("user", MARIO), pi("password", password)));
		return salva ? ws.executeAndSaveFile() : ws.execute();
	}

	private static PropertyInfo pi(String nome, Object valore) {
		// Only name and value are set, so the property keeps PropertyInfo's default type.
		PropertyInfo pi = new PropertyInfo();
		pi.setName(nome);
		pi.setValue(valore);
		return pi;
	}

	private static void fault(String testo, ThrowingRunnable chiamata) {
		assertEquals(testo, assertThrows(SoapFault.class, chiamata).getMessage());
	}
}
