package com.jalreria.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.mysql.cj.jdbc.JdbcConnection;

import java.io.File;
import java.security.Principal;
import java.sql.SQLException;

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
 * The older realm, which checks the password itself, is run on the test schema.
 */
public class CXJdbcRealmTest {

	private static final String OLD_LOGON_ID = "R4OLDREALM";

	/** the older realm, with the count of the statements its connection holds open */
	private static class OldRealm extends CXJdbcRealmOLD {
		int openStatements() throws SQLException {
			return dbConnection.unwrap(JdbcConnection.class).getActiveStatementCount();
		}
	}

	@Test
	public void authenticatesAsTheStartConfigurationLoadsIt() throws Exception {
		Element conf = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("../001_chronolist/src/main/webapp/META-INF/context.xml"))
				.getElementsByTagName("Realm").item(0);
		CXJdbcRealm realm = (CXJdbcRealm) Class.forName(conf.getAttribute("className")).getConstructor().newInstance();
		NamedNodeMap attributes = conf.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			if (!"className".equals(attributes.item(i).getNodeName())) {
				IntrospectionUtils.setProperty(realm, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}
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
			assertNull(realm.authenticate("jdoe", ""));
		} finally {
			realm.stop();
		}
	}

	@Test
	public void theOlderRealmLeavesNoStatementOpenFromOneLogonToTheNext() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsProfilBusiness profils = new CxsProfilBusiness(context);
		profils.removeLOT(new CxfCriteriaBuilder("logonID", OLD_LOGON_ID).get());
		CxsProfilInfo profil = new CxsProfilInfo();
		profil.setLogonID(OLD_LOGON_ID);
		profil.setUserId(1);
		profil.setUserName("R4 Realm");
		profil.setCxsLangue(CxfTestSchema.french(context));
		profil.setPassword(CxfJavaUtils.encrypt("s3cret"));
		profils.add(profil);
		Integer profilId = profils.findByLogonId(OLD_LOGON_ID).getId();

		OldRealm realm = new OldRealm();
		realm.setDriverName("com.mysql.cj.jdbc.Driver");
		realm.setConnectionURL(System.getProperty("cx.test.db.url", "jdbc:mysql://127.0.0.1:3306/cxdev?useUnicode=true&characterEncoding=UTF-8&serverTimezone=UTC"));
		realm.setConnectionName(System.getProperty("cx.test.db.user", "cxdev"));
		realm.setConnectionPassword(System.getProperty("cx.test.db.password", "cxdev"));
		StandardContext tomcatContext = new StandardContext();
		tomcatContext.setName("/chronolist");
		realm.setContainer(tomcatContext);
		realm.start();
		try {
			// the first logon of the profile writes its failed logon preferences
			assertNotNull(realm.authenticate(OLD_LOGON_ID, "s3cret"));
			int open = realm.openStatements();
			for (int i = 0; i < 10; i++) {
				assertNotNull(realm.authenticate(OLD_LOGON_ID, "s3cret"));
				assertNull(realm.authenticate("R4NOBODY", "s3cret"));
			}
			assertNull(realm.authenticate(OLD_LOGON_ID, "wrong"));
			assertEquals(open, realm.openStatements());
		} finally {
			realm.stop();
			profils.removeLOT(new CxfCriteriaBuilder("logonID", OLD_LOGON_ID).get());
			new CxsProfilPreferenceBusiness(context).removeLOT(new CxfCriteriaBuilder("profilID", profilId).get());
		}
	}
}
