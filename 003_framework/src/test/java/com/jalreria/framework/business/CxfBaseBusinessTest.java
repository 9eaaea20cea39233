package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfAuthorizationException;
import com.jalreria.framework.shared.exceptions.CxfValidationException;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.test.CxfTestSchema;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The generic business base on a real table (countries), against MariaDB, behind the licence check. */
public class CxfBaseBusinessTest {

	private static final String PREFIX = "Testland ";

	@Test
	public void countriesAreAddedListedFoundUpdatedAndRemoved() throws Exception {
		CxsCountryBusiness business = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testCountries = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).get();
		business.removeLOT(testCountries);

		business.add(new CxsCountryInfo("Q7", PREFIX + "Seven", 1));
		business.add(new CxsCountryInfo("Q8", PREFIX + "Eight", 2));

		List<CxsCountryInfo> list = business.getList("nom", testCountries, false);
		assertEquals(2, list.size());
		assertEquals("Q8", list.get(0).getId());
		assertEquals(Integer.valueOf(2), business.count(testCountries));

		CxsCountryInfo seven = business.findById("Q7", false);
		seven.setNom(PREFIX + "Seven bis");
		business.update(seven, Arrays.asList("nom"));
		CxsCountryBusiness otherSession = new CxsCountryBusiness(CxfTestSchema.newBusinessContext());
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

		CxfCriteriaBuilder filter = new CxfCriteriaBuilder(CxfCriteriaInfo.createStartsWith("nom", PREFIX)).add(CxfCriteriaInfo.createContains("nom", "d'O"));
		assertEquals(Integer.valueOf(1), business.count(filter));
		assertEquals("Q5", business.getFirst(filter).getId());
		business.removeLOT(testCountries);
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
		updateGroupRights.put("cxsCountry." + CxsUpdateGroupDetailInfo.ACTION_CAN_DELETE, "${P:order}==3");
		context.getSessionContext().setUpdateGroupRights(updateGroupRights);
		business.remove(business.findById("Q3", false));
		try {
			business.remove(business.findById("Q4", false));
			fail("a country outside the condition is kept");
		} catch (CxfAuthorizationException expected) {
			assertEquals(Integer.valueOf(1), business.count(testCountries));
		}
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
			assertTrue(expected.getErrors().containsKey("nom"));
		}
	}
}
