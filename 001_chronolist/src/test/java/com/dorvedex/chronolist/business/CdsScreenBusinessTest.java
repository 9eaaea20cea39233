/*
 * Walks through the rules for the screens of one designed table. A calendar screen is refused
 * while the table has no parameter screen, and a second parameter screen is refused too. Section
 * titles saved with a screen become translation keys, which follow a change of sections and go
 * with the screen's removal. Each refusal must come as a CxfValidationException whose "_general"
 * error equals the server's French message. Cleanup runs before and after the test, finding
 * screens by the W1SCR_ name prefix and the table by its name.
 */
package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvedex.chronolist.test.AppTestSchema;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfValidationException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** Screens of a designed table, as the screen designer saves them (against MariaDB, behind the licence check). */
public class CdsScreenBusinessTest {

	/**
	 * Application name of the designed table, also used by the cleanup and in the expected error
	 * message.
	 */
	private static final String TABLE = "W1SCRTABLE";

	@BeforeClass
	public static void startTheApplicationSchema() throws Exception {
		AppTestSchema.start();
	}

	@Test
	public void aTableHasOneParameterScreenWithItsSectionTitles() throws Exception {
		CxfBusinessContext context = designer();
		CdsScreenBusiness screens = new CdsScreenBusiness(context);
		CdsTableBusiness tables = new CdsTableBusiness(context);
		// Removes whatever an earlier run left, so the adds below start from no W1SCR_ screen and
		// no such table.
		removeTestDesign(screens, tables);
		CdsTableInfo table = table(TABLE, field("NOM", DataType.STRING, 40));
		tables.add(table);

		// a calendar screen needs the parameter screen of its table
		try {
			// The add is expected to throw before fail is reached.
			screens.add(screen("W1SCR_CAL", CdsScreenInfo.TYPE_CALENDAR, table));
			fail("no parameter screen yet");
		} catch (CxfValidationException expected) {
			// The French message takes the table name as its argument.
			assertEquals(new TraductServer("fr").getString("cdsScreen.noParamTable", TABLE), expected.getErrors().get("_general"));
		}

		// the designer saves a screen with its section titles
		context.put("cds.req.screen.updateSectionTitles", "true");
		// The flag put in the context just above makes this add save the section titles. The same
		// context still carries the flag for the update further down.
		CdsScreenInfo param = screen("W1SCR_PARAM", CdsScreenInfo.TYPE_PARAMETRAGE, table);
		param.getSectionsTitles().put("s1", "Général");
		screens.add(param);
		CxsInternationalizationBusiness i18n = new CxsInternationalizationBusiness(designer());
		// The key is "cdsScreen." + screen id + "." + section name, so section s1 ends in ".s1"
		// and holds "Général".
		assertEquals("Général", i18n.getKey("cdsScreen." + param.getId() + ".s1"));

		// a second parameter screen of the same table is refused
		try {
			screens.add(screen("W1SCR_PARAM2", CdsScreenInfo.TYPE_PARAMETRAGE, table));
			fail("one parameter screen per table");
		} catch (CxfValidationException expected) {
			assertEquals(new TraductServer("fr").getString("cdsScreen.onlyOneParamPerTable"),
					expected.getErrors().get("_general"));
		}

		// the screen saved again keeps its table; a renamed section replaces the former title
		CdsScreenInfo saved = screens.findById(param.getId(), true);
		// The sections map now holds only s2, so after the update the s1 key must be gone and the
		// s2 key present.
		saved.setSectionsTitles(Collections.singletonMap("s2", "Détail"));
		// Only "nom" is listed as changed, yet the test expects the section titles to follow the
		// new map.
		screens.update(saved, Arrays.asList("nom"));
		assertNull(i18n.getKey("cdsScreen." + param.getId() + ".s1"));
		assertEquals("Détail", i18n.getKey("cdsScreen." + param.getId() + ".s2"));

		// the calendar screen is taken once the table has its parameter screen
		CdsScreenInfo calendar = screen("W1SCR_CAL", CdsScreenInfo.TYPE_CALENDAR, table);
		// Same name as the calendar screen refused above, which was never stored.
		screens.add(calendar);
		CxfBusinessContext reader = designer();
		// getForTableId must return the parameter screen, not the calendar screen on the same
		// table.
		assertEquals(param.getId(), new CdsScreenBusiness(reader).getForTableId(table.getId()).getId());
		assertEquals(Integer.valueOf(CdsScreenInfo.TYPE_CALENDAR), new CdsScreenBusiness(reader).findById(calendar.getId(), false).getType());

		removeTestDesign(screens, tables);
		// Removing the screen also removes its remaining section key.
		assertNull(i18n.getKey("cdsScreen." + param.getId() + ".s2"));
		assertTrue(new CdsScreenBusiness(designer()).getList(new CxfCriteriaInfo("nom", "startsWith", "W1SCR_")).isEmpty());
	}

	/**
	 * Builds an unsaved screen; every test screen gets an empty jsonArray as content.
	 */
	private static CdsScreenInfo screen(String name, int type, CdsTableInfo table) {
		CdsScreenInfo screen = new CdsScreenInfo();
		screen.setNom(name);
		screen.setType(type);
		screen.setCdsTable(table);
		screen.setContent("{\"jsonArray\":[]}");
		return screen;
	}

	private static void removeTestDesign(CdsScreenBusiness screens, CdsTableBusiness tables) throws Exception {
		// Screens go first, then the table they point at.
		for (CdsScreenInfo screen : screens.getList(new CxfCriteriaInfo("nom", "startsWith", "W1SCR_")))
			screens.remove(screen);
		for (CdsTableInfo table : tables.getList(new CxfCriteriaInfo("nomAPP", TABLE)))
			tables.remove(table);
	}

}
