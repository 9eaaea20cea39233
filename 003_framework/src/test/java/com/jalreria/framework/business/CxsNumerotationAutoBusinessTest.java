/*
 * Runs four checks in one test on a shared business context: a setting saved and then restored,
 * the next values of a field formula, a zero-padded counter, and that counter blocked by another
 * user's lock. A second test numbers a new company through the servlets. Each block deletes its
 * leftovers by fixed names before creating rows, and reads stored state through a fresh business
 * context, so the value checked is the one the database holds. Afterwards the setting goes back to
 * its earlier value or is removed, and the default formula on the schema's field is cleared.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCompteurInfo;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.jalreria.framework.test.CxfTestSchema;
import com.jalreria.framework.test.CxfTestWeb;
import com.jalreria.framework.web.servlets.CxsNumerotationAutoServiceImpl;
import com.jalreria.framework.web.servlets.CxsOverridesServletImpl;
import com.jalreria.framework.web.servlets.CxsSocieteServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * A setting of the settings screen, the numbering of a field from its stored formula, and a counter
 * handing out its keys under the lock of the concurrency table, against MariaDB.
 */
public class CxsNumerotationAutoBusinessTest {

	/**
	 * Fixed names let each run find and delete the rows of an earlier run before creating its own.
	 */
	private static final String PREFIX = "Numland ";
	private static final String COUNTER = "w3Counter";
	private static final String SETTING = "cxf.look.bgColorFavoris";

	@Test
	public void settingsAreSavedNextNumbersFollowTheFormulaAndTheCounterIsLocked() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsApplicationConfigBusiness settings = new CxsApplicationConfigBusiness(context);
		// Keeps the prior value for the restore below: the setting is removed if it had none, and
		// rewritten with the old value otherwise.
		String before = settings.getByKey(SETTING) == null ? null : settings.getByKey(SETTING).getValue();
		settings.saveAllValues(new HashMap<String, String>(Collections.singletonMap(SETTING, "#0a0b0c")));
		assertEquals("#0a0b0c", new CxsApplicationConfigBusiness(CxfTestSchema.newBusinessContext()).getAllValues().get(SETTING).getValue());
		if (before == null) {
			settings.removeLOT(new CxfCriteriaBuilder("key", SETTING).get());
		} else {
			settings.saveAllValues(new HashMap<String, String>(Collections.singletonMap(SETTING, before)));
		}

		CxsCountryBusiness countries = new CxsCountryBusiness(context);
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		countries.removeLOT(testCountries);
		countries.add(new CxsCountryInfo("W2", PREFIX + "Two", 1));

		CxsNumerotationAutoBusiness numbering = new CxsNumerotationAutoBusiness(context);
		numbering.removeLOT(new CxfCriteriaBuilder("fieldName", "cxsCountry.id").get());
		// The formula was removed just above, and initFormula answers with the formula it was
		// given.
		assertEquals("${INCREMENT:W:1}", numbering.initFormula("cxsCountry.id", "${INCREMENT:W:1}"));
		// With W2 stored and W4 passed in the last argument, the three values are W3, W5 and W6:
		// W4 is skipped and numbering continues past it.
		assertEquals(Arrays.asList("W3", "W5", "W6"), numbering.getNextValuesFor("cxsCountry", "id", 3, null, Arrays.asList("W4")));
		numbering.removeLOT(new CxfCriteriaBuilder("fieldName", "cxsCountry.id").get());
		countries.removeLOT(testCountries);

		CxsCompteurBusiness counters = new CxsCompteurBusiness(context);
		CxsConcurrencyBusiness locks = new CxsConcurrencyBusiness(context);
		List<CxfCriteriaInfo> testCounter = new CxfCriteriaBuilder("fieldName", COUNTER).get();
		List<CxfCriteriaInfo> counterLock = new CxfCriteriaBuilder("key", "cxsCompteur." + COUNTER).get();
		counters.removeLOT(testCounter);
		locks.removeLOT(counterLock);
		CxsCompteurInfo counter = new CxsCompteurInfo();
		counter.setFieldName(COUNTER);
		counter.setPrefix("C-");
		counter.setDigits(3);
		counter.setCompteur(5);
		counters.add(counter);
		// Prefix C-, three digits and a counter of 5 give C-005 and C-006 for two keys. The next
		// single key is C-007, which leaves the stored next value at C-008.
		assertEquals(Arrays.asList("C-005", "C-006"), counters.generateKeys(COUNTER, 2));
		assertEquals("C-007", counters.getNextKey(COUNTER));
		assertEquals("C-008", new CxsCompteurBusiness(CxfTestSchema.newBusinessContext()).getFirst(new CxfCriteriaBuilder("fieldName", COUNTER)).getNextValue());

		// while another user holds the counter, no key is handed out
		CxsConcurrencyInfo otherLock = new CxsConcurrencyInfo();
		// The lock key is "cxsCompteur." plus the counter's field name, the same key the cleanup
		// criteria use. A row held under another logon makes getNextKey throw, with that logon in
		// the message.
		otherLock.setKey("cxsCompteur." + COUNTER);
		otherLock.setLogonID("w3other");
		otherLock.setBlockDate(new Date());
		locks.add(otherLock);
		try {
			counters.getNextKey(COUNTER);
			fail("a counter locked by another user hands out no key");
		} catch (CxfException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("w3other"));
		}
		// The refused call used up nothing: the next value is still C-008.
		assertEquals("C-008", new CxsCompteurBusiness(CxfTestSchema.newBusinessContext()).getFirst(new CxfCriteriaBuilder("fieldName", COUNTER)).getNextValue());
		// The lock is removed before the counter. The start of the block also clears both, so a
		// run that stopped in between leaves nothing that blocks the next.
		locks.removeLOT(counterLock);
		counters.removeLOT(testCounter);
	}

	/**
	 * The numbering service stores the formula for the company code, and afterOverrideChanged for
	 * cxsSociete is called before the init values are asked for. A new company's code then comes
	 * out as N17-1: prefix N17- with the increment starting at 1.
	 */
	@Test
	public void aNewCompanyGetsItsNumberFromTheNumberingFormula() throws Exception {
		HttpServletRequest request = CxfTestWeb.sessionRequest("w17-numbering");
		CxsNumerotationAutoServiceImpl numbering = CxfTestWeb.serving(new CxsNumerotationAutoServiceImpl(), request);
		List<CxfCriteriaInfo> companyCode = new CxfCriteriaBuilder("fieldName", "cxsSociete.code").get();
		numbering.removeLOT(new HashMap<String, String>(), companyCode);
		CxsNumerotationAutoInfo formula = new CxsNumerotationAutoInfo();
		formula.setFieldName("cxsSociete.code");
		formula.setFormula("${INCREMENT:N17-:1}");
		numbering.add(formula, new HashMap<String, String>(), null);
		try {
			CxfTestWeb.serving(new CxsOverridesServletImpl(), request).afterOverrideChanged("cxsSociete");
			assertEquals("N17-1", CxfTestWeb.serving(new CxsSocieteServiceImpl(), request).getInitValues(null, false, new HashMap<String, String>()).getCode());
		} finally {
			numbering.removeLOT(new HashMap<String, String>(), companyCode);
			// The default formula stays on the code field of the schema's database configuration
			// after the test, so it is reset here to keep later companies from being numbered by
			// it.
			CxfTestSchema.start().getDatabaseConfig().getField("cxsSociete", "code").setDefaultFormula(null);
		}
	}
}
