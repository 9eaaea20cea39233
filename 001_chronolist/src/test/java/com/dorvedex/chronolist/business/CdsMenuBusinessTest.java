/*
 * Builds a small design in the database: a table, a parameter screen on it, an HTML screen, and
 * four menus, two of which sit under the first. It then checks the dynamic menu the client
 * receives on a new designer session. The menu must follow the positions, show the renamed title,
 * and build each action from its screen. It must also report the menu title found for a screen.
 * The same cleanup runs before the build and at the end, and after the last run the translation
 * key of a removed menu must be gone.
 */
package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.designerRequest;
import static com.dorvedex.chronolist.test.AppTestSchema.designerSession;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.menu;
import static com.dorvedex.chronolist.test.AppTestSchema.menuService;
import static com.dorvedex.chronolist.test.AppTestSchema.screen;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static com.dorvedex.chronolist.test.AppTestSchema.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvedex.chronolist.test.AppTestSchema;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menus of the designed screens, and the dynamic menu the client asks for (CdsMenuServletImpl),
 * against MariaDB behind the licence check.
 */
public class CdsMenuBusinessTest {

	/**
	 * Name of the designed table; the cleanup finds the table again by this application name.
	 */
	private static final String TABLE = "W1MNUTABLE";

	@BeforeClass
	public static void startTheApplicationSchema() throws Exception {
		AppTestSchema.start();
	}

	@Test
	public void theDesignedMenusMakeTheTranslatedDynamicMenu() throws Exception {
		CxfSessionContext session = designerSession();
		CxfBusinessContext context = new CxfBusinessContext(session);
		// Cleanup first, so the test starts without the W1MNU_ screens and the table that a
		// stopped run may have left.
		removeTestDesign(context);
		CdsTableInfo table = table(TABLE, field("NOM", DataType.STRING, 40));
		new CdsTableBusiness(context).add(table);
		CdsScreenInfo param = screen(context, "W1MNU_PARAM", CdsScreenInfo.TYPE_PARAMETRAGE, table);
		CdsScreenInfo html = screen(context, "W1MNU_HTML", CdsScreenInfo.TYPE_HTML, null);

		CdsMenuBusiness menus = new CdsMenuBusiness(context);
		// Top-level menu opening the parameter screen in create mode. The last argument acts as
		// the position, as the asserted title order shows.
		CdsMenuInfo clients = menu("Clients W1", param, null, CdsMenuInfo.OPEN_MODE_CREATE, 1);
		menus.add(clients);
		menus.add(menu("Contact W1", param, clients, 0, 2));
		CdsMenuInfo aide = menu("Aide W1", html, clients, 0, 1);
		menus.add(aide);
		menus.add(menu("Accueil W1", param, null, 0, 0));
		clients.setNom("Nos clients W1");
		// The rename is saved with only "nom" listed as changed, and the dynamic menu below must
		// already show the new title.
		menus.update(clients, Arrays.asList("nom"));

		// the dynamic menu the client asks CdsMenuServletImpl for, on a new session of the designer
		XMLMenuDesc dynamicMenu = menuService(designerRequest()).getDynamicMenu();
		// Worked order: at the top, Accueil (0) comes before Nos clients (1); under it, Aide (1)
		// comes before Contact (2), although Contact was added first.
		assertEquals("dynamicMenu", dynamicMenu.getId());
		// in the order of their positions, not of their creation
		assertTrue(titles(dynamicMenu.getSousMenus()), titles(dynamicMenu.getSousMenus()).contains("Accueil W1 Nos clients W1[Aide W1 Contact W1]"));
		// Picks out the top-level entry whose id equals the menu id of clients.
		XMLMenuDesc first = null;
		for (XMLMenuDesc child : dynamicMenu.getSousMenus())
			if (clients.getMenuId().equals(child.getId()))
				first = child;
		assertNotNull(first);
		assertEquals("Nos clients W1", first.getTitleKey());
		// Create mode gives the action "dyn" + table id + ".create".
		assertEquals("dyn" + table.getId() + ".create", first.getAction());
		assertEquals(2, first.getSousMenus().size());
		XMLMenuDesc second = first.getSousMenus().iterator().next();
		assertEquals("Aide W1", second.getTitleKey());
		// An HTML screen has no table, and its action is "dynHtml" + screen id.
		assertEquals("dynHtml" + html.getId(), second.getAction());
		// A fresh context on the same session must find the title of the menu that opens the HTML
		// screen.
		assertEquals("Aide W1", new CdsMenuBusiness(new CxfBusinessContext(session)).getMenuTitleForScreen(html.getId()));
		// Read through a new designer context, so the stored name is checked rather than the
		// object renamed in this test.
		assertEquals("Nos clients W1", new CdsMenuBusiness(designer()).findById(clients.getId(), false).getNom());

		removeTestDesign(designer());
		// Removing the menus must also remove the translation key named by the menu id of aide.
		assertNull(new CxsInternationalizationBusiness(designer()).getKey(aide.getMenuId()));
	}

	/** the menus of the test screens (sub-menus first), the screens and the table */
	private static void removeTestDesign(CxfBusinessContext context) throws Exception {
		CdsMenuBusiness menus = new CdsMenuBusiness(context);
		CdsScreenBusiness screens = new CdsScreenBusiness(context);
		// The first pass removes only menus that have a parent, so the second pass meets top-level
		// menus whose test sub-menus are already gone. Each screen is removed after its menus, and
		// the table after all the screens.
		for (CdsScreenInfo screen : screens.getList(new CxfCriteriaInfo("nom", "startsWith", "W1MNU_")))
			for (CdsMenuInfo menu : menus.getList(CxfCriteriaInfo.createEqual("screen.id", screen.getId())))
				if (menu.getParent() != null)
					menus.remove(menu);
		for (CdsScreenInfo screen : screens.getList(new CxfCriteriaInfo("nom", "startsWith", "W1MNU_"))) {
			for (CdsMenuInfo menu : menus.getList(CxfCriteriaInfo.createEqual("screen.id", screen.getId())))
				menus.remove(menu);
			screens.remove(screen);
		}
		CdsTableBusiness tables = new CdsTableBusiness(context);
		// Matches the table by its application name.
		for (CdsTableInfo table : tables.getList(new CxfCriteriaInfo("nomAPP", TABLE)))
			tables.remove(table);
	}

}
