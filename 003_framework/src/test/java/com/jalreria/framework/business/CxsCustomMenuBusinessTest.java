package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.menus.MenusConfig;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.test.CxfTestSchema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The navigation menu of an application stored from its XML file, customised by the administrator
 * (CxsCustomMenuView saves the navigation tree and, for an application without a menus file, no
 * menus tree), and read back as the connection service serves it; on MariaDB behind the licence
 * check.
 */
public class CxsCustomMenuBusinessTest {

	/**
	 * Id of the navigation tree; every menu saved here hangs under it.
	 */
	private static final String NAVIGATION = "app.navigation.default";

	@Test
	public void aCustomFolderAddedToTheNavigationIsServedBack() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		CxsCustomMenuBusiness menus = new CxsCustomMenuBusiness(context);
		// the standard menus, as the schema context stores the navigation file of the application
		menus.updateFromXML(NAVIGATION, "/com/jalreria/framework/server/menus/menus.xml");
		// The first top-level menu read from menus.xml is the administration menu, with its 10
		// entries.
		XMLMenuDesc admin = menus.getMenuInfoList(NAVIGATION).iterator().next();
		assertEquals("m.jalreriaAdmin", admin.getId());
		assertEquals(10, admin.getSousMenus().size());

		// the administrator adds a folder with one screen after the standard menu
		XMLMenuDesc folder = menu("n.custom-1", "Mes écrans W1", null);
		// The folder holds one screen, reached by its action.
		folder.getSousMenus().add(menu("n.custom-2", null, "cxsProfil"));
		// The whole tree is saved at once, the administration menu first, then the folder, and the
		// order is kept when read back.
		new CxsCustomMenuBusiness(CxfTestSchema.newBusinessContext()).saveCustomMenus(null, navigation(admin, folder));

		CxfBusinessContext reader = CxfTestSchema.newBusinessContext();
		List<XMLMenuDesc> served = new ArrayList<XMLMenuDesc>(new CxsCustomMenuBusiness(reader).getMenuInfoList(NAVIGATION));
		assertEquals(2, served.size());
		assertEquals("m.jalreriaAdmin", served.get(0).getId());
		XMLMenuDesc custom = served.get(1);
		// The stored id is "n.custom" followed by digits, not the "n.custom-1" given, so ids are
		// assigned on save.
		assertTrue(custom.getId().matches("n\\.custom\\d+"));
		Iterator<XMLMenuDesc> children = custom.getSousMenus().iterator();
		assertEquals("cxsProfil", children.next().getAction());
		assertTrue(!children.hasNext());
		// Translation leaves the folder with the title the administrator typed.
		MenusConfig.traductMenus(served, reader.getTraduct());
		assertEquals("Mes écrans W1", custom.getTitleKey());

		// the folder removed again by the administrator
		new CxsCustomMenuBusiness(CxfTestSchema.newBusinessContext()).saveCustomMenus(null, navigation(admin));
		// Saving the tree without the folder deletes it: only the administration menu is served.
		assertEquals(1, new CxsCustomMenuBusiness(CxfTestSchema.newBusinessContext()).getMenuInfoList(NAVIGATION).size());
	}

	/**
	 * Root of the navigation tree holding the given menus in the given order.
	 */
	private static XMLMenuDesc navigation(XMLMenuDesc... menus) {
		XMLMenuDesc navigation = menu(NAVIGATION, null, null);
		for (XMLMenuDesc menu : menus)
			navigation.getSousMenus().add(menu);
		return navigation;
	}

	/**
	 * A null title or action leaves that property unset.
	 */
	private static XMLMenuDesc menu(String id, String title, String action) {
		XMLMenuDesc menu = new XMLMenuDesc();
		menu.setId(id);
		menu.setTitleKey(title);
		menu.setAction(action);
		return menu;
	}
}
