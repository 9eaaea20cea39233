package com.jalreria.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Principal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.tomcat.util.IntrospectionUtils;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The realm as Tomcat loads it from the application's context.xml (its attributes set as Tomcat's
 * digester sets them, then the test database's URL, user and password), started and asked for a
 * form log-on: the principal goes on to the connection service, which checks the password.
 */
public class CXJdbcRealmTest {

	@Test
	public void authenticatesAsTheStartConfigurationLoadsIt() throws Exception {
		// A path from the working directory: the test must run from the 004_tomcat folder.
		Element conf = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("../001_chronolist/src/main/webapp/META-INF/context.xml"))
				.getElementsByTagName("Realm").item(0);
		// The class named in context.xml must be CXJdbcRealm or a subclass, or the cast fails.
		CXJdbcRealm realm = (CXJdbcRealm) Class.forName(conf.getAttribute("className")).getConstructor().newInstance();
		NamedNodeMap attributes = conf.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// className picks the class for the digester; it is no property of the realm.
			if (!"className".equals(attributes.item(i).getNodeName())) {
				IntrospectionUtils.setProperty(realm, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}
		// Without this property the URL from context.xml stays.
		if (System.getProperty("cx.test.db.url") != null) {
			realm.setConnectionURL(System.getProperty("cx.test.db.url"));
		}
		// the shipped user is the one the install wizard replaces (scripts/start-web.sh does the same)
		realm.setConnectionName(System.getProperty("cx.test.db.user", "cxdev"));
		realm.setConnectionPassword(System.getProperty("cx.test.db.password", "cxdev"));
		StandardContext context = new StandardContext();
		context.setName("/chronolist");
		realm.setContainer(context);
		realm.start();
		try {
			Principal principal = realm.authenticate("jdoe", "s3cret");
			// the role the web.xml's security constraint asks for; the clear password for the service's check
			assertEquals("JDOE", principal.getName());
			assertTrue(realm.hasRole(null, principal, "acsusers"));
			assertEquals("s3cret", ((GenericPrincipal) principal).getPassword());
			// An empty password gives no principal.
			assertNull(realm.authenticate("jdoe", ""));
		} finally {
			// Stopped even when an assertion fails.
			realm.stop();
		}
	}
}
