package com.dorvedex.chronolist.server.restfulws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalreria.framework.server.restfulws.WSBase.WSException;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.servlets.CxuPaiementPayPalServlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * A payment cancelled at PayPal, then a return from PayPal of a session that paid nothing: the
 * payment servlet answers with its pages and sends nobody to the update, and the payment web
 * service then updates nothing.
 */
public class WSPaiementTest {

	@Test
	public void aCancelledOrUnpaidPaymentUpdatesNothing() throws Exception {
		HttpSession session = CxfTestWeb.session("w3-session");
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("cxAction", "cancel");
		parameters.put("token", "EC-W3");
		parameters.put("PayerID", "W3PAYER");
		HttpServletRequest request = CxfTestWeb.request(session, parameters);
		final StringWriter page = new StringWriter();
		final StringBuilder redirect = new StringBuilder();
		// The proxy records the written page and the redirect target; every other method returns
		// null. A method with a primitive return type would throw NullPointerException if called
		// on it.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			// Each getWriter call wraps the same StringWriter, so page collects the answers of
			// both services in turn.
			case "getWriter": return new PrintWriter(page);
			case "sendRedirect": redirect.append(args[0]); return null;
			default: return null;
			}
		});

		new CxuPaiementPayPalServlet().service(request, response);
		// This is the cancel answer, in French.
		assertTrue(page.toString(), page.toString().contains("<h1>Paiement annul\u00e9</h1>"));
		parameters.put("cxAction", "return");
		new CxuPaiementPayPalServlet().service(request, response);
		// With no PayPal info in the session, the return answers with its error page instead of
		// redirecting.
		assertTrue(page.toString(), page.toString().contains("<h1>PAYPAL ERROR</h1><p>Impossible to get PayPal info from session !</p>"));
		// Neither call redirected anywhere.
		assertEquals("", redirect.toString());
		assertNull(session.getAttribute("cxCustom"));

		WSPaiement paiement = new WSPaiement();
		paiement.request = request;
		try {
			paiement.done();
			fail("nothing paid, nothing updated");
		} catch (WSException expected) {
			// With nothing paid, the payment web service answers 400.
			assertEquals(400, expected.getResponse().getStatus());
		}
	}
}
