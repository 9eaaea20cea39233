package com.jalreria.framework.server.traduct;

import static org.junit.Assert.assertEquals;

import com.jalreria.framework.server.context.CxfSessionContext;

import org.junit.Test;

public class TraductServerTest {

	/** A session's translator gives a message of the framework's server bundle with its argument in place. */
	@Test
	public void messageWithArgumentComesFromServerBundle() {
		CxfSessionContext sessionContext = new CxfSessionContext(new TraductServer("fr"), null);

		assertEquals("Impossible de créer : Profil 12", sessionContext.getTraduct().getString("all.canNotCreate", "Profil 12"));
		assertEquals("fr", sessionContext.getLocale().getLanguage());
	}
}
