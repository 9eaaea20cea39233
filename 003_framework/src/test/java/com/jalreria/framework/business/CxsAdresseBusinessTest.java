/*
 * JUnit test that clears every address tagged with its own parent type, adds two, reads them back
 * through a second business context, and removes them again. The criteria list is built once and
 * used as the filter for removal, listing and counting, so only the test's own rows are touched.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.test.CxfTestSchema;

import java.util.List;

import org.junit.Test;

/** Addresses stored through their business class and read back from another session, on MariaDB. */
public class CxsAdresseBusinessTest {

	private static final String PARENT_TYPE = "testAdresse";

	@Test
	public void twoAddressesAreStoredAndReadBack() throws Exception {
		CxsAdresseBusiness business = new CxsAdresseBusiness(CxfTestSchema.newBusinessContext());
		List<CxfCriteriaInfo> testAddresses = new CxfCriteriaBuilder("parentType", PARENT_TYPE).get();
		// Clears rows left over from an earlier failed run, so the count of two checked below
		// holds.
		business.removeLOT(testAddresses);

		business.add(newAdresse("1 rue de la Paix", "75002", "Paris", 1));
		business.add(newAdresse("2 quai Rambaud", "69002", "Lyon", 2));

		CxsAdresseBusiness otherSession = new CxsAdresseBusiness(CxfTestSchema.newBusinessContext());
		// With ville as the sort, Lyon comes before Paris, so index 0 is the address created with
		// parentId 2.
		List<CxsAdresseInfo> list = otherSession.getList("ville", testAddresses);
		assertEquals(2, list.size());
		CxsAdresseInfo lyon = list.get(0);
		assertNotNull(lyon.getId());
		assertEquals("2 quai Rambaud", lyon.getAdr1());
		assertEquals("69002", lyon.getCp());
		assertEquals(Integer.valueOf(2), lyon.getParentId());
		assertEquals("cxsAgence", lyon.getUsageType());
		// newAdresse gives parentId 2 a longitude of 4.82, so this checks that the double survives
		// the round trip.
		assertEquals(Double.valueOf(4.82), lyon.getLongitude());
		assertEquals("Paris", otherSession.findById(list.get(1).getId(), false).getVille());

		business.removeLOT(testAddresses);
		assertEquals(Integer.valueOf(0), otherSession.count(testAddresses));
	}

	private static CxsAdresseInfo newAdresse(String adr1, String cp, String ville, int parentId) {
		CxsAdresseInfo adresse = new CxsAdresseInfo();
		adresse.setAdr1(adr1);
		adresse.setCp(cp);
		adresse.setVille(ville);
		adresse.setParentType(PARENT_TYPE);
		adresse.setParentId(parentId);
		adresse.setUsageType("cxsAgence");
		adresse.setLongitude(parentId == 2 ? 4.82 : 2.33);
		return adresse;
	}
}
