/*
 * Tests a country rule that has one detail: a JSON condition on the country name and an action
 * that sets the order. The tests check that the rule counts the countries it matches, updates
 * them, and runs when a country is created. Each test first deletes leftover rows through name
 * criteria, then builds its rule with addRule. Each country is read back through a new business
 * context, not the one that wrote it. The first test also changes the action through the detail
 * servlet and checks the change on the next creation.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.jalreria.framework.shared.info.CxsRegleInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.CxfWebUtils;
import com.jalreria.framework.web.servlets.CxsRegleDetailServletImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * A rule of the rules screen on countries: counted and applied to the countries its condition
 * selects, and run on the creation of a country, also after its detail changed.
 */
public class CxsRegleBusinessTest {

	/**
	 * Each test has its own prefix and rule name, so one test's cleanup leaves the rows of the
	 * others alone.
	 */
	private static final String PREFIX = "Ruleland ";
	private static final String RULE = "w3Rule";
	private static final String CASE_PREFIX = "Caseland ";
	private static final String CASE_RULE = "w3CaseRule";
	private static final String QUOTE_PREFIX = "Quoteland d'";
	private static final String QUOTE_RULE = "w3QuoteRule";

	@Test
	public void aRuleIsCountedAppliedAndRunOnCreation() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		CxsRegleBusiness regles = new CxsRegleBusiness(context);
		// The same criteria serve for cleanup both before and after, matching every country whose
		// nom starts with PREFIX.
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		// Deleting rows left by an earlier run lets R1 and R2 be added again and keeps the count
		// below at exactly 2.
		regles.removeLOT(new CxfCriteriaBuilder("nom", RULE).get());
		countries.removeLOT(testCountries);
		countries.add(new CxsCountryInfo("R1", PREFIX + "One", 1));
		countries.add(new CxsCountryInfo("R2", PREFIX + "Two", 2));

		addRule(regles, RULE, "startsWith", PREFIX, "order=7");
		Integer regleId = regles.getFirst(new CxfCriteriaBuilder("nom", RULE)).getId();

		// Only R1 and R2 start with the prefix, so the count is 2.
		assertEquals(Integer.valueOf(2), regles.countRegle(regleId));
		// Runs the action order=7 on the matching countries, so R2, added with order 2, reads back
		// 7.
		regles.executeRegle(regleId);
		assertEquals(Integer.valueOf(7), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R2", false).getOrder());

		// executeOnCreate is 1, so adding R3 with order 3 runs the rule and it reads back 7.
		countries.add(new CxsCountryInfo("R3", PREFIX + "Three", 3));
		assertEquals(Integer.valueOf(7), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R3", false).getOrder());

		// its detail changed through the rule details' service applies to the next country
		HttpSession session = CxfTestWeb.session("w19-regle");
		// The servlet's request must carry a session that holds a session context, so it is set
		// before the request is built.
		CxfWebUtils.setSessionContext(session, CxfTestSchema.newSessionContext());
		final HttpServletRequest request = CxfTestWeb.request(session, new HashMap<String, String>());
		// Passing true loads the details; addRule gave the rule exactly one.
		CxsRegleDetailInfo detail = regles.findById(regleId, true).getRegles().iterator().next();
		detail.setAction("order=8");
		// Overriding getRequest hands the servlet the test request without a container, and the
		// list names action as the only field to update.
		new CxsRegleDetailServletImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		}.update(detail, null, null, Arrays.asList("action"));
		// R4 is added with order 4 and reads back 8, so creation sees the changed action.
		countries.add(new CxsCountryInfo("R4", PREFIX + "Four", 4));
		assertEquals(Integer.valueOf(8), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R4", false).getOrder());
		// If an assertion fails before this cleanup, the next run's opening removal clears the
		// leftover rows.
		regles.removeLOT(new CxfCriteriaBuilder("nom", RULE).get());
		countries.removeLOT(testCountries);
	}

	@Test
	public void aCaseInsensitiveConditionMatchesAValueOfAnotherCaseOnCreation() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		CxsRegleBusiness regles = new CxsRegleBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", CASE_PREFIX)).get();
		regles.removeLOT(new CxfCriteriaBuilder("nom", CASE_RULE).get());
		countries.removeLOT(testCountries);

		// The value becomes CASELAND while the name is Caseland One, so order 9 shows the
		// iStartsWith match ignoring case.
		addRule(regles, CASE_RULE, "iStartsWith", CASE_PREFIX.toUpperCase(), "order=9");
		try {
			countries.add(new CxsCountryInfo("R5", CASE_PREFIX + "One", 1));
			assertEquals(Integer.valueOf(9), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R5", false).getOrder());
		} finally {
			regles.removeLOT(new CxfCriteriaBuilder("nom", CASE_RULE).get());
			countries.removeLOT(testCountries);
		}
	}

	@Test
	public void aConditionValueWithAnApostropheMatchesTheNameItStartsAndLetsTheOthersBeCreated() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		CxsRegleBusiness regles = new CxsRegleBusiness(context);
		// These criteria leave out the d', so they cover both R6 and R7.
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", "Quoteland ")).get();
		regles.removeLOT(new CxfCriteriaBuilder("nom", QUOTE_RULE).get());
		countries.removeLOT(testCountries);

		addRule(regles, QUOTE_RULE, "startsWith", QUOTE_PREFIX, "order=6");
		try {
			countries.add(new CxsCountryInfo("R6", QUOTE_PREFIX + "Or", 1));
			// Quoteland One does not start with Quoteland d', so it keeps its order 1, and its
			// creation must succeed after R6's.
			countries.add(new CxsCountryInfo("R7", "Quoteland One", 1));
			assertEquals(Integer.valueOf(6), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R6", false).getOrder());
			assertEquals(Integer.valueOf(1), new CxsCountryBusiness(CxfTestSchema.newBusinessContext()).findById("R7", false).getOrder());
		} finally {
			regles.removeLOT(new CxfCriteriaBuilder("nom", QUOTE_RULE).get());
			countries.removeLOT(testCountries);
		}
	}

	/** A rule on countries, run on creation, with one detail: a condition on the name and its action. */
	private static void addRule(CxsRegleBusiness regles, String name, String operator, String value, String action) throws Exception {
		CxsRegleInfo regle = new CxsRegleInfo();
		regle.setNom(name);
		// This object name ties the rule to countries, and executeOnCreate 1 makes countries.add
		// run it.
		regle.setObjectName("cxsCountry");
		regle.setExecuteOnCreate(1);
		CxsRegleDetailInfo detail = new CxsRegleDetailInfo();
		// The operator and value go into the JSON text as given, which for the first test gives
		// [{"fieldName":"nom","operator":"startsWith","type":0,"value":"Ruleland "}].
		detail.setCondition("[{\"fieldName\":\"nom\",\"operator\":\"" + operator + "\",\"type\":0,\"value\":\"" + value + "\"}]");
		detail.setAction(action);
		regle.addRegle(detail);
		// The tests read back the new rule's id by name through getFirst.
		regles.add(regle);
	}
}
