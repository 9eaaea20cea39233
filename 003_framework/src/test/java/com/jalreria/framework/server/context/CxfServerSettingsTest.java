/*
 * Checks that the pool config takes its database type and script prefix from the driver property,
 * and keeps them when an unknown driver is refused. It also checks that the server config matches
 * generic profile names without regard to case.
 */
package com.jalreria.framework.server.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.jalreria.framework.shared.exceptions.CxfException;

/** The settings the web start reads: the SQL dialect chosen from the driver name, generic profiles. */
public class CxfServerSettingsTest {

	@Test
	public void driverNameChoosesTheDialect() throws Exception {
		CxfPoolConfig config = new CxfPoolConfig();
		config.setProperty("javax.persistence.jdbc.driver", "com.mysql.cj.jdbc.Driver");
		assertEquals(3, config.getDbType());
		assertEquals("MYSQL:", config.getScriptPrefix());
		// The upper-case key still sets the URL, so property names are matched without regard to
		// case.
		config.setProperty("JAVAX.PERSISTENCE.JDBC.URL", "jdbc:mysql://127.0.0.1:3306/cxdev");
		assertEquals("jdbc:mysql://127.0.0.1:3306/cxdev", config.getUrl());
		try {
			config.setProperty("javax.persistence.jdbc.driver", "org.unknown.Driver");
			fail("an unknown driver is refused");
		} catch (CxfException expected) {
			// The refused driver leaves the earlier type in place.
			assertEquals(3, config.getDbType());
		}
	}

	@Test
	public void genericProfilesIgnoreCaseAndCanBeTurnedOff() {
		CxfServerConfig config = CxfServerConfig.getInstance();
		config.setGenericProfils("Guest,Demo");
		assertTrue(config.isGenericProfil("GUEST"));
		assertFalse(config.isGenericProfil("admin"));
		// An empty list turns generic profiles off. getInstance returns one shared config, so they
		// stay off after this test.
		config.setGenericProfils("");
		assertFalse(config.isGenericProfil("guest"));
	}
}
