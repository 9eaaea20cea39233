package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.designerSession;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

	private static final String TABLE = "W1MNUTABLE";

	@BeforeClass
	public static void startTheApplicationSchema() throws Exception {
		AppTestSchema.start();
	}

	@Test
	public void theDesignedMenusMakeTheTranslatedDynamicMenu() throws Exception {
		CxfSessionContext session = designerSession();
		CxfBusinessContext context = new CxfBusinessContext(session);
		removeTestDesign(context);
		CdsTableInfo table = table(TABLE, field("NOM", DataType.STRING, 40));
		new CdsTableBusiness(context).add(table);
		CdsScreenInfo param = screen(context, "W1MNU_PARAM", CdsScreenInfo.TYPE_PARAMETRAGE, table);
		CdsScreenInfo html = screen(context, "W1MNU_HTML", CdsScreenInfo.TYPE_HTML, null);

		CdsMenuBusiness menus = new CdsMenuBusiness(context);
		CdsMenuInfo clients = menu("Clients W1", param, null, CdsMenuInfo.OPEN_MODE_CREATE);
		menus.add(clients);
		CdsMenuInfo aide = menu("Aide W1", html, clients, 0);
		menus.add(aide);
		clients.setNom("Nos clients W1");
		menus.update(clients, Arrays.asList("nom"));

		// the dynamic menu, as CdsMenuServletImpl builds it for the session
		XMLMenuDesc dynamicMenu = new CdsMenuBusiness(new CxfBusinessContext(session)).getDynamicMenu();
		assertEquals("dynamicMenu", dynamicMenu.getId());
		XMLMenuDesc first = null;
		for (XMLMenuDesc child : dynamicMenu.getSousMenus())
			if (clients.getMenuId().equals(child.getId()))
				first = child;
		assertNotNull(first);
		assertEquals("Nos clients W1", first.getTitleKey());
		assertEquals("dyn" + table.getId() + ".create", first.getAction());
		assertEquals(1, first.getSousMenus().size());
		XMLMenuDesc second = first.getSousMenus().iterator().next();
		assertEquals("Aide W1", second.getTitleKey());
		assertEquals("dynHtml" + html.getId(), second.getAction());
		assertEquals("Aide W1", new CdsMenuBusiness(new CxfBusinessContext(session)).getMenuTitleForScreen(html.getId()));
		assertEquals("Nos clients W1", new CdsMenuBusiness(designer()).findById(clients.getId(), false).getNom());

		removeTestDesign(designer());
		assertNull(new CxsInternationalizationBusiness(designer()).getKey(aide.getMenuId()));
	}

	private static CdsMenuInfo menu(String name, CdsScreenInfo screen, CdsMenuInfo parent, int openMode) {
		CdsMenuInfo menu = new CdsMenuInfo();
		menu.setNom(name);
		menu.setScreen(screen);
		menu.setParent(parent);
		menu.setOpenMode(openMode);
		menu.setPosition(1);
		return menu;
	}

	private static CdsScreenInfo screen(CxfBusinessContext context, String name, int type, CdsTableInfo table) throws Exception {
		CdsScreenInfo screen = new CdsScreenInfo();
		screen.setNom(name);
		screen.setType(type);
		screen.setCdsTable(table);
		screen.setContent("{\"jsonArray\":[]}");
		new CdsScreenBusiness(context).add(screen);
		return screen;
	}

	/** the menus of the test screens (sub-menus first), the screens and the table */
	private static void removeTestDesign(CxfBusinessContext context) throws Exception {
		CdsMenuBusiness menus = new CdsMenuBusiness(context);
		CdsScreenBusiness screens = new CdsScreenBusiness(context);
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
		for (CdsTableInfo table : tables.getList(new CxfCriteriaInfo("nomAPP", TABLE)))
			tables.remove(table);
	}

}
