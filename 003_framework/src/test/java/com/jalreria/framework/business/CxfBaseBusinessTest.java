/*
 * Tests the generic business base through real entities on the test database: countries,
 * application versions, sites, buildings, premises and their custom attributes. Each test opens
 * its own business context, first removes rows matching its prefix so that leftovers from an
 * earlier run do not skew the counts, then adds rows and checks listing, counting, finding,
 * updating, criteria, guarded removal and validation before removing its rows again. Two tests go
 * through service classes served with a test session request instead of calling the business
 * directly.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.shared.info.CxsSiteInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.shared.info.CxuDynamicValuesInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.servlets.CxsCountryServiceImpl;
import com.jalreria.framework.web.servlets.CxsLocalServiceImpl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The generic business base on a real table (countries), against MariaDB, behind the licence check. */
public class CxfBaseBusinessTest {

	/**
	 * Every test country name starts with this, so one startsWith criterion selects all of them
	 * and removes them all.
	 */
	private static final String PREFIX = "Testland ";

	@Test
	public void countriesAreAddedListedFoundUpdatedAndRemoved() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		// Clears leftovers first so the counts below start from zero.
		business.removeLOT(testCountries);

		// The third argument is the order value that later tests filter on.
		business.add(new CxsCountryInfo("Q7", PREFIX + "Seven", 1));
		business.add(new CxsCountryInfo("Q8", PREFIX + "Eight", 2));

		List<CxsCountryInfo> list = business.getList("nom", testCountries, false);
		assertEquals(2, list.size());
		// Sorted by nom, "Eight" comes before "Seven", so Q8 is first.
		assertEquals("Q8", list.get(0).getId());
		assertEquals(Integer.valueOf(2), business.count(testCountries));

		CxsCountryInfo seven = business.findById("Q7", false);
		seven.setNom(PREFIX + "Seven bis");
		// Only the listed field, nom, is written.
		business.update(seven, Arrays.asList("nom"));
		CxsCountryBusiness otherSession = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		// A separate context reads the row back, so the new name must be stored in the database
		// and not only held by the first context.
		assertEquals(PREFIX + "Seven bis", otherSession.findById("Q7", false).getNom());

		business.remove(seven);
		assertNull(new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("Q7", false));
		assertEquals(Integer.valueOf(1), business.count(testCountries));
		business.removeLOT(testCountries);
		assertEquals(Integer.valueOf(0), business.count(testCountries));
	}

	@Test
	public void criteriaSideBySideAreJoinedAndTheirValuesAreParameters() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		business.removeLOT(testCountries);
		business.add(new CxsCountryInfo("Q5", PREFIX + "d'Or", 1));
		business.add(new CxsCountryInfo("Q6", PREFIX + "d'Argent", 1));

		// add joins the two criteria and both must hold: "d'Or" contains "d'O" but "d'Argent" does
		// not, and the apostrophe only works if values are passed as parameters.
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).add(CxfCriteriaInfo.createContains("nom", "d'O"));
		assertEquals(Integer.valueOf(1), business.count(filter));
		assertEquals("Q5", business.getFirst(filter).getId());
		business.removeLOT(testCountries);
	}

	@Test
	public void aNotEqualNullCriterionListsTheRowsWhoseFieldIsSet() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		business.removeLOT(testCountries);
		business.add(new CxsCountryInfo("Q9", PREFIX + "Nine", 9));
		business.add(new CxsCountryInfo("Q0", PREFIX + "Zero", null));

		// The cast picks the Integer overload; notEqual with null keeps the rows whose order is
		// set, so Q0 with its null order is left out.
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).notEqual("order", (Integer) null);
		List<CxsCountryInfo> list = business.getList("nom", filter.get(), false);
		assertEquals(1, list.size());
		assertEquals("Q9", list.get(0).getId());
		business.removeLOT(testCountries);
	}

	@Test
	public void theOperatorAndValueOfADateCriterionAreReadByAQuery() throws Exception {
		CxsApplicationVersionBusiness business = new CxsApplicationVersionBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testVersions = new CxfCriteriaBuilder("module", "W20 module").get();
		business.removeLOT(testVersions);
		// Includes seconds, so the equality must compare the full date and time.
		Date date = new GregorianCalendar(2001, Calendar.FEBRUARY, 3, 10, 20, 30).getTime();
		CxsApplicationVersionInfo version = new CxsApplicationVersionInfo();
		version.setModule("W20 module");
		version.setVersion("V1");
		version.setDate(date);
		business.add(version);
		try {
			CxfCriteriaInfo criteria = new CxfCriteriaInfo("date", CxfCriteriaInfo.OP_EQUALS, date);
			// Appended after obj.date, the criterion's text must form valid query syntax and match
			// the stored date, giving exactly one row.
			Object count = business.getEM().createQuery("select count(obj) from CxsApplicationVersionInfo obj where obj.module = :module and obj.date "
					+ criteria.getSQLOperatorAndValue()).setParameter("module", "W20 module").getSingleResult();
			assertEquals(1, ((Number) count).intValue());
		} finally {
			business.removeLOT(testVersions);
		}
	}

	@Test
	public void theUpdateGroupConditionOfTheProfileGuardsTheRemoval() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness business = new CxsCountryBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		business.removeLOT(testCountries);
		business.add(new CxsCountryInfo("Q3", PREFIX + "Three", 3));
		business.add(new CxsCountryInfo("Q4", PREFIX + "Four", 4));

		Map<String, String> updateGroupRights = new HashMap<String, String>();
		// The delete right on cxsCountry depends on the row's order: Q3 has 3 and can be removed,
		// Q4 has 4 and cannot.
		updateGroupRights.put("cxsCountry." + CxsUpdateGroupDetailInfo.ACTION_CAN_DELETE, "${P:order}==3");
		context.getSessionContext().setUpdateGroupRights(updateGroupRights);
		business.remove(business.findById("Q3", false));
		try {
			business.remove(business.findById("Q4", false));
			fail("a country outside the condition is kept");
		} catch (CxfAuthorizationException expected) {
			// The refused removal leaves Q4, so one test country remains.
			assertEquals(Integer.valueOf(1), business.count(testCountries));
		}
		// Rights are cleared so the cleanup removal is not checked against the condition.
		context.getSessionContext().setUpdateGroupRights(null);
		business.removeLOT(testCountries);
	}

	@Test
	public void anEmptyCountryIsRefusedWithARequiredFieldError() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		try {
			business.add(new CxsCountryInfo());
			fail("a country without name is refused");
		} catch (CxfValidationException expected) {
			// A country with no fields fails validation with an error keyed by nom.
			assertTrue(expected.getErrors().containsKey("nom"));
		}
	}

	@Test
	public void aDuplicateCountryNameGivesTheProgramsMessage() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		business.removeLOT(testCountries);
		// Added through the service, so the duplicate error arrives as a translated message under
		// GENERAL_ERROR.
		CxsCountryServiceImpl service = CxfTestWeb.serving(new CxsCountryServiceImpl(), CxfTestWeb.sessionRequest("w17-country"));
		service.add(new CxsCountryInfo("Q1", PREFIX + "One", 1), new HashMap<String, String>(), null);
		try {
			// A different id with the same name.
			service.add(new CxsCountryInfo("Q2", PREFIX + "One", 2), new HashMap<String, String>(), null);
			fail("a second country of the same name is refused");
		} catch (CxfValidationException expected) {
			assertEquals("Cette valeur existe déjà (nom)", expected.getErrors().get(CxfBaseBusiness.GENERAL_ERROR));
		} finally {
			business.removeLOT(testCountries);
		}
	}

	@Test
	public void theCustomAttributeValuesOfAPremisesComeBackOnFetchAndGoWithIt() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsSiteInfo site = new CxsSiteInfo();
		site.setNom("W17 site");
		new CxsSiteBusiness(context).add(site);
		CxsBatimentInfo batiment = new CxsBatimentInfo();
		batiment.setNom("W17 batiment");
		batiment.setCxsSite(site);
		new CxsBatimentBusiness(context).add(batiment);
		CxsCustomAttributeBusiness attributes = new CxsCustomAttributeBusiness(context);
		CxsCustomAttributeInfo color = new CxsCustomAttributeInfo();
		// Both attributes belong to the cxsLocal object, one a string and one an integer.
		color.setObjectName("cxsLocal");
		color.setNom("W17 couleur");
		color.setType(DataType.STRING.asInt());
		attributes.add(color);
		CxsCustomAttributeInfo seats = new CxsCustomAttributeInfo();
		seats.setObjectName("cxsLocal");
		seats.setNom("W17 places");
		seats.setType(DataType.INTEGER.asInt());
		attributes.add(seats);
		CxsLocalServiceImpl service = CxfTestWeb.serving(new CxsLocalServiceImpl(), CxfTestWeb.sessionRequest("w17-local"));
		try {
			CxsLocalInfo local = new CxsLocalInfo();
			local.setNumero("W17-1");
			local.setCxsBatiment(batiment);
			local.setDynamicValues(new CxuDynamicValuesInfo());
			// Values are keyed by _CA_ followed by the attribute's ID.
			local.getDynamicValues().set("_CA_" + color.getId(), "bleu");
			local.getDynamicValues().set("_CA_" + seats.getId(), 12);
			local = service.add(local, new HashMap<String, String>(), null);

			Map<String, String> params = new HashMap<String, String>();
			// This parameter asks fetch to include the premises' dynamic values in what it
			// returns.
			params.put("cx.req.dynamicValues.cxsLocal", "true");
			CxuDynamicValuesInfo values = service.fetch(null, null, params, new CxfCriteriaBuilder("id", local.getId()).get()).get(0).getDynamicValues();
			assertEquals("bleu", values.get("_CA_" + color.getId()));
			// The integer value comes back as an Integer.
			assertEquals(Integer.valueOf(12), values.get("_CA_" + seats.getId()));
			service.remove(local, new HashMap<String, String>(), null);
			// Removing the premises must also remove its attribute value rows.
			assertEquals(Integer.valueOf(0), new CxsCustomAttributeValueBusiness(context).count(new CxfCriteriaBuilder("parentType", "cxsLocal").and().equal("parentId", local.getId())));
		} finally {
			// Cleanup runs from children to parents: premises, attributes, building, then site.
			new CxsLocalBusiness(context).removeLOT(new CxfCriteriaBuilder("cxsBatiment.id", batiment.getId()).get());
			attributes.removeLOT(new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "W17 ")).get());
			new CxsBatimentBusiness(context).remove(batiment);
			new CxsSiteBusiness(context).remove(site);
		}
	}
}
