/*
 * Starts the application's schema context once, then drives logon, logoff, menu rights and version
 * upgrades through the framework's business classes against the database. The class setup fills in
 * a licence expiry if there is none, records a version row for the framework module and for the
 * application if none exists, and adds one user profile, so reruns find the same state. Each test
 * builds its own business contexts and reads back what the calls left in the database. Tests that
 * add version, service or company rows remove them in finally blocks, so later tests see the
 * recorded versions unchanged.
 */
package com.dorvedex.chronolist.server;

import static com.jalreria.framework.test.CxfTestSchema.fonction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvedex.chronolist.test.AppTestSchema;
import com.jalreria.framework.business.CxsApplicationVersionBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsProfilConnexionBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.CxsServiceBusiness;
import com.jalreria.framework.business.CxsSocieteBusiness;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxuConnectionServicesImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log on and log off of a user of the application (its extensions registered by AppServerInit),
 * and the rights and navigation that a role's menu gives a profile, on the schema context started
 * behind the licence check, against MariaDB.
 */
public class AppLogonTest {

	/**
	 * Logon of the plain user; the setup adds the profile only when it is absent, so reruns reuse
	 * it.
	 */
	private static final String LOGON_ID = "H6USER";
	/**
	 * One string names both the role and its profile, so the role can be looked up by the same
	 * name when it is linked.
	 */
	private static final String ROLE_LOGON_ID = "H6ROLE";

	/**
	 * Set once by the class setup; every logon and every registerLogon call in the tests passes
	 * this context.
	 */
	private static CxfSchemaContext schema;

	@BeforeClass
	public static void startTheApplicationWithAUser() throws Exception {
		// Started before anything else, because CxfLogonUtils.logon takes this context as an
		// argument.
		schema = AppTestSchema.start();
		// the licence handed to the schema context runs for a year (the logon reads its expiry)
		if (schema.getApplicationLicenseInfo().getExpiryDate() == null) {
			// The 365L keeps the product in long arithmetic: 365*24*3600*1000 is 31,536,000,000
			// ms, which is past the int range and would overflow as an int.
			schema.getApplicationLicenseInfo().setExpiryDate(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		}
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();

		// the versions the administrator's upgrade records, for the framework and the application
		CxsApplicationVersionBusiness versions = new CxsApplicationVersionBusiness(context);
		// One row per module, looked up by module only, so an existing row of any version is left
		// as it is.
		for (String module : new String[] { "JalreriaFramework", CxfSharedUtils.getApplicationID() }) {
			if (versions.getFirst(new CxfCriteriaInfo("module", module)) == null) {
				CxsApplicationVersionInfo version = new CxsApplicationVersionInfo();
				version.setModule(module);
				// Each module is recorded at the running application build ID.
				version.setVersion(CxfSharedUtils.getApplicationBuildID());
				version.setDate(new Date());
				versions.add(version);
			}
		}
		CxsProfilBusiness profils = new CxsProfilBusiness(context);
		CxsProfilInfo user = profils.getFirst(new CxfCriteriaInfo("logonID", LOGON_ID));
		if (user == null) {
			user = new CxsProfilInfo();
			user.setLogonID(LOGON_ID);
			user.setUserId(1);
			user.setUserName("H6 User");
			user.setCxsLangue(CxfTestSchema.french(context));
			// Stored in encrypted form; the tests log on with the plain word, and logon accepts it
			// against this stored form.
			user.setPassword(CxfJavaUtils.encrypt("secret"));
			profils.add(user);
		}
	}

	@Test
	public void aRoleGivesTheRightsOfItsMenuAndHidesTheOtherMenus() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsProfilBusiness profils = new CxsProfilBusiness(context);
		// The role and its profile are created together only when the profile is missing, so a
		// rerun reuses both.
		if (profils.getFirst(new CxfCriteriaInfo("logonID", ROLE_LOGON_ID)) == null) {
			// the role as DetailViewCxsRole saves it: the menu ticked and the rights of objects
			CxsRoleBusiness roles = new CxsRoleBusiness(context);
			CxsRoleInfo role = new CxsRoleInfo();
			role.setNom(ROLE_LOGON_ID);
			// The menu entry grants the profils submenu, while o.cxsProfil and o.cdsTable both get
			// CUDV; the assertions below expect only the object reached by the ticked menu in the
			// user's rights.
			role.addRoleFonction(fonction("n.jalreriaAdmin.profils", "1"));
			role.addRoleFonction(fonction("o.cxsProfil", "CUDV"));
			role.addRoleFonction(fonction("o.cdsTable", "CUDV"));
			roles.add(role);
			CxsProfilInfo profil = new CxsProfilInfo();
			profil.setLogonID(ROLE_LOGON_ID);
			profil.setUserId(1);
			profil.setUserName("H6 Role");
			profil.setCxsLangue(CxfTestSchema.french(context));
			profil.setPassword(CxfJavaUtils.encrypt("secret"));
			// Re-read by name so the profile is linked to the role as it was stored.
			profil.addRole(roles.getFirst(new CxfCriteriaInfo("nom", ROLE_LOGON_ID)));
			profils.add(profil);
		}

		CxfSessionContext sessionContext = CxfLogonUtils.logon(ROLE_LOGON_ID, "secret", "fr", "127.0.0.1", schema, null);
		Map<String, String> rights = sessionContext.getUser().getRights();
		assertEquals("CUDV", rights.get("o.cxsProfil"));
		// cdsTable's rights were saved on the role, but no ticked menu covers that object, so
		// logon leaves them out.
		assertFalse(rights.containsKey("o.cdsTable"));

		HttpSession session = CxfTestWeb.session("h6-role-session");
		CxuConnectionServicesImpl service = connectionService(sessionContext, session);
		// Only the admin menu with its single profils submenu remains; every other navigation menu
		// is hidden from this role.
		Collection<XMLMenuDesc> navigation = service.getMenusSelonRights(CxfSharedUtils.DEFAULT_NAVIGATION, null);
		assertEquals(1, navigation.size());
		XMLMenuDesc admin = navigation.iterator().next();
		assertEquals("n.jalreriaAdmin", admin.getId());
		assertEquals(1, admin.getSousMenus().size());
		assertEquals("cxsProfil", admin.getSousMenus().iterator().next().getAction());
		// Ends the session that connectionService registered.
		service.logout();
	}

	@Test
	public void aDatabaseRecordedAtANewerFrameworkVersionWithATwoDigitPatchIsRefused() throws Exception {
		CxsApplicationVersionBusiness versions = new CxsApplicationVersionBusiness(CxfTestSchema.newBusinessContext());
		CxsApplicationVersionInfo newer = new CxsApplicationVersionInfo();
		newer.setModule("JalreriaFramework");
		// The patch part has two digits; the check must rank this version above the code's
		// framework version for the refusal to happen.
		newer.setVersion("V1.4.10-r01");
		// A minute ahead, so this row is the framework's newest record.
		newer.setDate(new Date(System.currentTimeMillis() + 60000));
		versions.add(newer);
		try {
			// A fresh business context, so the check reads the row that was just added.
			new CxsApplicationVersionBusiness(CxfTestSchema.newBusinessContext()).checkIfNewVersion();
			fail("a database newer than the code is refused");
		} catch (CxfAuthorizationException expected) {
			assertEquals(new TraductServer("fr").getString("errors.reorgDBRecent"), expected.getMessage());
		} finally {
			// Removed by module and this exact version, which leaves the setup's framework row in
			// place.
			versions.removeLOT(new CxfCriteriaBuilder("module", "JalreriaFramework").and().equal("version", "V1.4.10-r01").get());
		}
	}

	@Test
	public void anUpgradeRecordsTheApplicationBuildOnceSoAForcedReorganisationIsAskedAgain() throws Exception {
		// Criteria for the application's rows at the running build, counted before and after the
		// upgrade.
		CxfCriteriaBuilder appBuild = new CxfCriteriaBuilder("module", CxfSharedUtils.getApplicationID()).and().equal("version", CxfSharedUtils.getApplicationBuildID());
		Integer before = new CxsApplicationVersionBusiness(AppTestSchema.designer()).count(appBuild);
		try {
			// An upgrade at an already recorded build must not add a second row, so the count
			// stays equal.
			new CxsApplicationVersionBusiness(AppTestSchema.designer()).doUpgrade(null);
			assertEquals(before, new CxsApplicationVersionBusiness(AppTestSchema.designer()).count(appBuild));
			// After the last reorganisation is forced, checkIfNewVersion must report true again.
			new CxsApplicationVersionBusiness(AppTestSchema.designer()).forceLastReorg();
			assertTrue(new CxsApplicationVersionBusiness(AppTestSchema.designer()).checkIfNewVersion());
		} finally {
			// Deletes the application's rows at this build and adds exactly one back, restoring
			// the setup's state whatever the forced reorganisation changed.
			CxsApplicationVersionBusiness versions = new CxsApplicationVersionBusiness(AppTestSchema.designer());
			versions.removeLOT(appBuild.get());
			CxsApplicationVersionInfo version = new CxsApplicationVersionInfo();
			version.setModule(CxfSharedUtils.getApplicationID());
			version.setVersion(CxfSharedUtils.getApplicationBuildID());
			version.setDate(new Date());
			versions.add(version);
		}
	}

	@Test
	public void anUpgradeFromADatabaseRecordedAtASingleDigitPatchOlderThanV1065CalculatesTheServiceHierarchy() throws Exception {
		CxsServiceBusiness services = new CxsServiceBusiness(AppTestSchema.designer());
		// Leftovers of an earlier run are removed first, the service before its company.
		services.removeLOT(new CxfCriteriaBuilder("nom", "H17 service").get());
		CxsSocieteBusiness societes = new CxsSocieteBusiness(AppTestSchema.designer());
		societes.removeLOT(new CxfCriteriaBuilder("nom", "H17 societe").get());
		CxsSocieteInfo societe = societes.getInitValues(null, false);
		societe.setNom("H17 societe");
		societes.add(societe);
		CxsServiceInfo service = new CxsServiceInfo();
		service.setNom("H17 service");
		service.setCxsSociete(societe);
		services.add(service);
		services.beginTransaction();
		// Clears the title directly in the database after the add, so the upgrade has a blank
		// hierarchy title to calculate.
		services.getEM().createQuery("update CxsServiceInfo obj set obj.hierarchyTitle = null where obj.id = :id").setParameter("id", service.getId()).executeUpdate();
		services.commitTransaction();
		CxsApplicationVersionBusiness versions = new CxsApplicationVersionBusiness(AppTestSchema.designer());
		CxsApplicationVersionInfo old = new CxsApplicationVersionInfo();
		old.setModule("JalreriaFramework");
		// A single-digit patch version, older than the step named in the test, so doUpgrade must
		// run the step that calculates service hierarchies.
		old.setVersion("V1.0.9");
		// a minute ahead, so that it is the newest row of the framework even within the same second
		old.setDate(new Date(System.currentTimeMillis() + 60000));
		versions.add(old);
		try {
			new CxsApplicationVersionBusiness(AppTestSchema.designer()).doUpgrade(null);
			// A service without a parent gets its own name as its hierarchy title.
			assertEquals("H17 service", new CxsServiceBusiness(AppTestSchema.designer()).findById(service.getId(), false).getHierarchyTitle());
		} finally {
			// Cleanup removes only this version row, then the service before the company it refers
			// to.
			new CxsApplicationVersionBusiness(AppTestSchema.designer()).removeLOT(new CxfCriteriaBuilder("module", "JalreriaFramework").and().equal("version", "V1.0.9").get());
			new CxsServiceBusiness(AppTestSchema.designer()).removeLOT(new CxfCriteriaBuilder("nom", "H17 service").get());
			new CxsSocieteBusiness(AppTestSchema.designer()).removeLOT(new CxfCriteriaBuilder("nom", "H17 societe").get());
		}
	}

	/** the connection service of a session, as its own logon leaves it */
	private static CxuConnectionServicesImpl connectionService(CxfSessionContext sessionContext, HttpSession session) throws Exception {
		// Registers the logon on the schema and stores the context in the HTTP session, so the
		// service finds the user as it would after a real logon.
		schema.registerLogon(sessionContext, session);
		CxfWebUtils.setSessionContext(session, sessionContext);
		final HttpServletRequest request = CxfTestWeb.request(session, Collections.<String, String>emptyMap());
		// getRequest is overridden to return the test request built on that session, because no
		// servlet container supplies one.
		return new CxuConnectionServicesImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
	}

	@Test
	public void aUserLogsOnAndOffAndAWrongPasswordIsRefused() throws Exception {
		CxfSessionContext sessionContext = CxfLogonUtils.logon(LOGON_ID, "secret", "fr", "127.0.0.1", schema, null);
		assertEquals(LOGON_ID, sessionContext.getUser().getLogonID());
		// Kept so the connection row can be found again after logout.
		Integer connectionId = sessionContext.getConnectionID();
		assertNotNull(connectionId);

		HttpSession session = CxfTestWeb.session("h6-session");
		connectionService(sessionContext, session).logout();
		// Logout must remove the session context from the HTTP session and stamp a logout date on
		// the connection row.
		assertNull(CxfWebUtils.getSessionContext(session));
		assertNotNull(new CxsProfilConnexionBusiness(CxfTestSchema.newBusinessContext()).findById(connectionId, false).getDateLogout());

		try {
			CxfLogonUtils.logon(LOGON_ID, "wrong", "fr", "127.0.0.1", schema, null);
			fail("a wrong password is refused");
		} catch (CxfAuthenticationException expected) {
			// The refusal carries the translated profile-not-found message.
			assertEquals(new TraductServer("fr").getString("connection.notFoundProfil"), expected.getMessage());
		}
	}
}
