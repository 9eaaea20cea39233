/*
 * Checks that a French translator fills its argument into a server-bundle message. It also checks
 * that making a language the default through the language service leaves it as the only default.
 * The second test finds or creates German, then makes German and French the default in turn,
 * reading every language through a fresh context after each update. French comes last, so it is
 * the default again when the test ends.
 */
package com.jalreria.framework.server.traduct;

import static org.junit.Assert.assertEquals;

import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxsLangueServiceImpl;

import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class TraductServerTest {

	/** A session's translator gives a message of the framework's server bundle with its argument in place. */
	@Test
	public void messageWithArgumentComesFromServerBundle() {
		// The second constructor argument is null; only the translator and its locale are checked
		// here.
		CxfSessionContext sessionContext = new CxfSessionContext(new TraductServer("fr"), null);

		assertEquals("Impossible de créer : Profil 12", sessionContext.getTraduct().getString("all.canNotCreate", "Profil 12"));
		assertEquals("fr", sessionContext.getLocale().getLanguage());
	}

	/** The language made default through the language service is then the only default: de, then fr again. */
	@Test
	public void theLanguageMadeDefaultIsTheOnlyDefault() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsLangueInfo french = CxfTestSchema.french(context);
		CxsLangueBusiness langues = new CxsLangueBusiness(context);
		CxsLangueInfo german = langues.getFirst(new CxfCriteriaInfo("abreviation", "de"));
		if (german == null) {
			german = new CxsLangueInfo();
			german.setAbreviation("de");
			german.setDescription("Deutsch");
			german.setTemDefault(0);
			langues.add(german);
		}
		HttpSession session = CxfTestWeb.session("w19-langue");
		CxfWebUtils.setSessionContext(session, CxfTestSchema.newSessionContext());
		final HttpServletRequest request = CxfTestWeb.request(session, new HashMap<String, String>());
		CxsLangueServiceImpl service = new CxsLangueServiceImpl() {
			private static final long serialVersionUID = 1L;

			// getRequest is overridden to return a request bound to a session that holds a schema
			// session context, so the service runs without a servlet container.
			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
		for (CxsLangueInfo langue : new CxsLangueInfo[] { german, french }) {
			langue.setTemDefault(1);
			// Only temDefault is named as changed. After each update, joining the abbreviations of
			// the default languages gives just the one updated, de and then fr, so every other
			// language loses the flag.
			service.update(langue, null, null, Arrays.asList("temDefault"));
			StringBuilder defaults = new StringBuilder();
			for (CxsLangueInfo listed : new CxsLangueBusiness(CxfTestSchema.newBusinessContext()).getList()) {
				defaults.append(listed.getTemDefault() == 1 ? listed.getAbreviation() : "");
			}
			assertEquals(langue.getAbreviation(), defaults.toString());
		}
	}
}
