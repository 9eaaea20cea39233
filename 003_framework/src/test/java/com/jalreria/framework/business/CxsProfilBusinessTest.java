/*
 * Builds a role, a user in a group, a universe with one restriction, and a profile tying them
 * together. It then reads rights, restrictions and preferences back through fresh business
 * contexts. Rows are named by fixed constants and are deleted both before they are created and at
 * the end. The profile is deleted first, because a role still given to a profile cannot be
 * removed. A second test stores a hidden-field right on a role and reads it back by field name.
 */
package com.jalreria.framework.business;

import static com.jalreria.framework.test.CxfTestSchema.fonction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.jalreria.framework.test.CxfTestSchema;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * A user put in a group, his profile with the rights of its role (merged with the rights tree of
 * the objects the application opens to every user), the restriction of its universe and a
 * preference; a role still given to a profile is kept.
 */
public class CxsProfilBusinessTest {

	/**
	 * Fixed names, so the leftovers of an earlier run are found and deleted before each test
	 * creates its rows.
	 */
	private static final String LOGON_ID = "W3PROFIL";
	private static final String ROLE = "W3ROLE";
	private static final String HIDDEN_ROLE = "W3HIDDEN";
	private static final String GROUPE = "W3GROUPE";
	private static final String UNIVERS = "W3UNIVERS";
	private static final String USER = "W3 User";

	@Test
	public void aProfileHasTheRightsOfItsRoleAndTheDataOfItsUniverse() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsProfilBusiness profils = new CxsProfilBusiness(context);
		CxsRoleBusiness roles = new CxsRoleBusiness(context);
		profils.removeLOT(new CxfCriteriaBuilder("logonID", LOGON_ID).get());
		roles.removeLOT(new CxfCriteriaBuilder("nom", ROLE).get());

		CxsRoleInfo role = new CxsRoleInfo();
		role.setNom(ROLE);
		role.addRoleFonction(fonction("o.cxsReport", "CUXV"));
		// This object key is unknown, and getRights leaves it out of its answer entirely.
		role.addRoleFonction(fonction("o.cxsW3Unknown", "CUDV"));
		role.addRoleFonction(fonction("f.cxfW3Function", "1"));
		roles.add(role);

		CxsUtilisateurBusiness utilisateurs = new CxsUtilisateurBusiness(context);
		CxsGroupeUtilisateurBusiness groupes = new CxsGroupeUtilisateurBusiness(context);
		groupes.removeLOT(new CxfCriteriaBuilder("nom", GROUPE).get());
		utilisateurs.removeLOT(new CxfCriteriaBuilder("nom", USER).get());
		CxsUtilisateurInfo utilisateur = new CxsUtilisateurInfo();
		utilisateur.setNom(USER);
		utilisateurs.add(utilisateur);
		Integer utiId = utilisateurs.getFirst(new CxfCriteriaInfo("nom", USER)).getId();
		CxsGroupeUtilisateurInfo groupe = new CxsGroupeUtilisateurInfo();
		groupe.setNom(GROUPE);
		groupes.add(groupe);
		Integer groupeId = groupes.getFirst(new CxfCriteriaInfo("nom", GROUPE)).getId();
		groupes.addUserToGroupe(groupeId, utiId);
		// With a single group, getGroupesForUti answers just that group's id as text.
		assertEquals(String.valueOf(groupeId), new CxsGroupeUtilisateurBusiness(CxfTestSchema.newBusinessContext()).getGroupesForUti(utiId));
		// The inGroupeUti criterion counts the group's members, here the one user added.
		assertEquals(Integer.valueOf(1), new CxsUtilisateurBusiness(CxfTestSchema.newBusinessContext()).count(new CxfCriteriaBuilder("inGroupeUti", groupeId)));

		CxsUniversBusiness univers = new CxsUniversBusiness(context);
		univers.removeLOT(new CxfCriteriaBuilder("nom", UNIVERS).get());
		CxsUniversInfo universInfo = new CxsUniversInfo();
		universInfo.setNom(UNIVERS);
		CxsUniversDetailInfo restriction = new CxsUniversDetailInfo();
		restriction.setObjectName("cxsCountry");
		// The restriction is a JSON list of criteria: nom starts with "Univland ", trailing space
		// included.
		restriction.setRestriction("[{\"fieldName\":\"nom\",\"operator\":\"startsWith\",\"type\":0,\"value\":\"Univland \"}]");
		universInfo.addRestriction(restriction);
		univers.add(universInfo);
		CxsProfilUniversInfo profilUnivers = new CxsProfilUniversInfo();
		// The universe is read back so that the profile links to the stored row.
		profilUnivers.setUnivers(univers.getFirst(new CxfCriteriaInfo("nom", UNIVERS)));

		CxsProfilInfo profil = new CxsProfilInfo();
		profil.setLogonID(LOGON_ID);
		profil.setUserId(utiId);
		profil.setUserName("W3 Profil");
		profil.setCxsLangue(CxfTestSchema.french(context));
		profil.addRole(roles.getFirst(new CxfCriteriaInfo("nom", ROLE)));
		profil.addProfilUnivers(profilUnivers);
		profils.add(profil);

		CxsProfilBusiness otherSession = new CxsProfilBusiness(CxfTestSchema.newBusinessContext());
		Integer profilId = otherSession.findByLogonId(LOGON_ID).getId();
		Map<String, String> rights = otherSession.getRights(profilId);
		// The stored CUXV is served as CUxV, and o.cxsRegle, which the role never named, as xxxV,
		// with x standing for a letter not granted. The function right 1 passes through unchanged.
		assertEquals("CUxV", rights.get("o.cxsReport"));
		assertEquals("xxxV", rights.get("o.cxsRegle"));
		assertEquals("1", rights.get("f.cxfW3Function"));
		assertFalse(rights.containsKey("o.cxsW3Unknown"));

		// the universe of the profile shows only its countries
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		countries.removeLOT(new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Univland")).get());
		countries.add(new CxsCountryInfo("U1", "Univland One", 1));
		countries.add(new CxsCountryInfo("U2", "Univland-out Two", 2));
		CxfBusinessContext restricted = CxfTestSchema.newBusinessContext();
		// The profile's restrictions are set on a new session, so only that context is filtered
		// and every count on it is restricted.
		restricted.getSessionContext().setRestrictions(otherSession.getRestrictions(profilId));
		// Univland One matches "Univland " but Univland-out Two does not, since a hyphen stands
		// where the space must be, so an unfiltered count gives 1. The cleanup prefix has no space
		// and removes both countries.
		assertEquals(Integer.valueOf(1), new CxsCountryBusiness(restricted).count(new CxfCriteriaBuilder()));
		countries.removeLOT(new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Univland")).get());

		// a grid view saved as the default of the profile, then deleted
		CxsProfilPreferenceBusiness preferences = new CxsProfilPreferenceBusiness(context);
		// The key ends in .view.01 under w3.grid. getPrefDefault and getPrefValues both find it
		// through the w3.grid prefix, and the values map is keyed by the full key.
		preferences.savePref(1, "w3.grid.view.01", "nom,prenom");
		assertEquals("nom,prenom", preferences.getPrefDefault(1, "w3.grid"));
		assertEquals(Collections.singletonMap("w3.grid.view.01", "nom,prenom"), preferences.getPrefValues(1, "w3.grid"));
		// Deletes everything under w3.grid, so the view key then reads back as null.
		preferences.deletePrefs(1, "w3.grid");
		assertNull(preferences.getPref(1, "w3.grid.view"));

		CxsRoleBusiness otherRoles = new CxsRoleBusiness(CxfTestSchema.newBusinessContext());
		try {
			// This removal throws while the profile above still holds the role, and the count in
			// the catch shows the row is still there.
			otherRoles.remove(otherRoles.getFirst(new CxfCriteriaInfo("nom", ROLE)));
			fail("a role given to a profile is kept");
		} catch (CxfException expected) {
			assertEquals(Integer.valueOf(1), otherRoles.count(new CxfCriteriaBuilder("nom", ROLE)));
		}
		// The profile goes first, which frees the role for removal on the next line.
		profils.removeLOT(new CxfCriteriaBuilder("logonID", LOGON_ID).get());
		roles.removeLOT(new CxfCriteriaBuilder("nom", ROLE).get());
		groupes.removeLOT(new CxfCriteriaBuilder("nom", GROUPE).get());
		utilisateurs.removeLOT(new CxfCriteriaBuilder("nom", USER).get());
		univers.removeLOT(new CxfCriteriaBuilder("nom", UNIVERS).get());
	}

	@Test
	public void theHiddenFieldsOfARoleComeBackByFieldName() throws Exception {
		CxsRoleBusiness roles = new CxsRoleBusiness(CxfTestSchema.newBusinessContext());
		roles.removeLOT(new CxfCriteriaBuilder("nom", HIDDEN_ROLE).get());
		CxsRoleInfo role = new CxsRoleInfo();
		role.setNom(HIDDEN_ROLE);
		// The key is FIELD_PREFIX plus object.field. getHiddenFields strips the prefix and keys
		// its map by cxsCountry.nom, and each entry carries the stored value H and the row's id.
		role.addRoleFonction(fonction(CxsRoleInfo.FIELD_PREFIX + "cxsCountry.nom", "H"));
		roles.add(role);

		Integer roleId = roles.getFirst(new CxfCriteriaInfo("nom", HIDDEN_ROLE)).getId();
		Map<String, CxfRoleConfigurationInfo> hidden = new CxsRoleBusiness(CxfTestSchema.newBusinessContext()).getHiddenFields(roleId);
		assertEquals(Collections.singleton("cxsCountry.nom"), hidden.keySet());
		assertEquals("H", hidden.get("cxsCountry.nom").getValue());
		assertNotNull(hidden.get("cxsCountry.nom").getId());
		roles.removeLOT(new CxfCriteriaBuilder("nom", HIDDEN_ROLE).get());
	}
}
