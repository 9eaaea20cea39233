/*
 * JUnit test that starts a local HTTP server answering every request with status 400 and the body
 * "licence refused". It points the server configuration's licence URL at that server, then runs
 * activation, renewal and the licence file check. Each call must throw, with the refusal text as
 * the exception message, and no activation key or new expiry date may be kept. The finally block
 * restores the previous URL and stops the server even when an assertion fails.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.test.CxfTestSchema;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

/**
 * Activation and renewal of the licence as the licence screen calls them, against a licence server
 * on this machine (the setting serverlicense) that refuses every request: nothing passes the check.
 */
public class CxsApplicationLicenseBusinessTest {

	@Test
	public void theLicenceServerRefusesAndNothingPassesTheCheck() throws Exception {
		// stand-in for the licence server: it always refuses
		HttpServer licenceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		licenceServer.createContext("/", exchange -> {
			byte[] answer = "licence refused".getBytes(StandardCharsets.UTF_8);
			// The body length is sent as the content length before the body is written, as
			// HttpServer requires.
			exchange.sendResponseHeaders(400, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		licenceServer.start();
		String serverLicense = CxfServerConfig.getInstance().getURLServerLicense();
		// Creating the server on port 0 let the system choose a free port, and its number is read
		// back here to build the URL.
		CxfServerConfig.getInstance().setURLServerLicense("http://127.0.0.1:" + licenceServer.getAddress().getPort());
		try {
			CxfBusinessContext context = CxfTestSchema.newBusinessContext();
			CxsApplicationLicenseBusiness business = new CxsApplicationLicenseBusiness(context);
			// Kept so the test can show that a refused renewal leaves the expiry date unchanged.
			Date expiry = context.getApplicationLicenseInfo().getExpiryDate();
			try {
				business.activateLicense();
				fail("the licence server refuses the activation");
			} catch (CxfException expected) {
				assertEquals("licence refused", expected.getMessage());
			}
			assertNull(new CxsApplicationConfigBusiness(CxfTestSchema.newBusinessContext()).getActivationKey());
			// A non-zero result from checkLicenseActivation means the licence is not activated.
			assertNotEquals(Integer.valueOf(0), business.checkLicenseActivation());
			try {
				business.renewLicense(null);
				fail("the licence server refuses the renewal");
			} catch (CxfException expected) {
				assertEquals("licence refused", expected.getMessage());
			}
			assertEquals(expiry, context.getApplicationLicenseInfo().getExpiryDate());
			try {
				business.testLicenseFile();
				fail("a licence without a valid key does not pass the check");
			} catch (CxfException expected) {
				assertEquals(new TraductServer("fr").getString("errors.licenseFileInvalid"), expected.getMessage());
			}
		} finally {
			CxfServerConfig.getInstance().setURLServerLicense(serverLicense);
			licenceServer.stop(0);
		}
	}
}
