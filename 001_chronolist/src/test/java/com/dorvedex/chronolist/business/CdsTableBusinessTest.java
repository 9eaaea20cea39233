/*
 * Three scenarios over the whole design, each calling razCHRONOLIST first and last. The first
 * builds two linked tables, three screens and a menu tree, then exports them through
 * CdsTableServiceImpl, resets the design and imports the file back. It compares a text description
 * of the design before and after, and also checks the menu tree, the physical tables and the DB
 * change history. The second checks that renaming a field of a linked table rewrites another
 * table's formula that reads that field. The third checks that an import is refused while a table
 * is designed.
 */
package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.designerRequest;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.menu;
import static com.dorvedex.chronolist.test.AppTestSchema.menuService;
import static com.dorvedex.chronolist.test.AppTestSchema.screen;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static com.dorvedex.chronolist.test.AppTestSchema.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvedex.chronolist.business.dao.xml.CdsImportExport;
import com.dorvedex.chronolist.business.dao.xml.XMLChronolist;
import com.dorvedex.chronolist.test.AppTestSchema;
import com.dorvedex.chronolist.web.servlets.CdsTableServiceImpl;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/** Export of the whole design to the XML file of XMLChronolist, reset, and import back (against MariaDB, behind the licence check). */
public class CdsTableBusinessTest {

	@BeforeClass
	public static void startTheApplicationSchema() throws Exception {
		AppTestSchema.start();
	}

	@Test
	public void aDesignExportedToXMLIsImportedBackIntoAnEmptySchema() throws Exception {
		CxfBusinessContext context = designer();
		CdsTableBusiness tables = new CdsTableBusiness(context);
		// The counts asserted on the exported file hold only when no other design is present.
		tables.razCHRONOLIST();

		// two linked tables: the orders point at their client, and are the child table of the clients
		CdsTableInfo client = table("H8CLIENT", field("NOM", DataType.STRING, 50), field("VILLE", DataType.STRING, 40));
		// Added first, because the link field of the orders needs the client table's id.
		tables.add(client);
		// The link field has type FILE with length 0 and points at the client table through
		// setForeignObject.
		CdsTableFieldInfo link = field("CLIENT", DataType.FILE, 0);
		link.setForeignObject(client.getId());
		CdsTableInfo commande = table("H8COMMANDE", field("LIBELLE", DataType.STRING, 80), field("MONTANT", DataType.DOUBLE, 0), link);
		tables.add(commande);
		// Set only now, because commande has an id only after it is added.
		client.setChildTableId(commande.getId());
		tables.update(client, Arrays.asList("childTableId"));
		tables.upgrade();
		CdsScreenInfo clients = screen(context, "H8CLIENT", 0, client);
		CdsScreenInfo commandes = screen(context, "H8COMMANDE", 0, commande);
		CdsScreenInfo accueil = screen(context, "H8ACCUEIL", CdsScreenInfo.TYPE_HTML, null);
		// a menu moved into a folder made after it, the positions out of the order of creation
		CdsMenuBusiness menus = new CdsMenuBusiness(context);
		// Top-level menu at position 1; it is moved below into the folder.
		CdsMenuInfo clientsMenu = menu("Clients H8", clients, null, 0, 1);
		menus.add(clientsMenu);
		menus.add(menu("Commandes H8", commandes, null, 0, 3));
		CdsMenuInfo folder = menu("Dossier H8", accueil, null, 0, 2);
		menus.add(folder);
		clientsMenu.setParent(folder);
		menus.update(clientsMenu, Arrays.asList("parent"));
		// Snapshot to compare after the import. Ids are part of it, so the import must bring back
		// the same ids.
		String design = describe(context);
		// Worked tree: Dossier (position 2) holds Clients (1), and Commandes (3) follows it at the
		// top level.
		String menuTree = "Dossier H8[Clients H8] Commandes H8";
		assertEquals(menuTree, titles(menuService(designerRequest()).getDynamicMenu().getSousMenus()));

		// Export through the servlet with the designer's request; the returned file name is read
		// back just below.
		String fileName = tableService(designerRequest()).execExport();
		XMLChronolist file = CdsImportExport.doImport(fileName, tables.getDirectories().getTempDirectory());
		assertEquals(2, file.getTables().size());
		// Five fields: NOM and VILLE of the client, plus LIBELLE, MONTANT and CLIENT of the order.
		assertEquals(5, file.getTablesFields().size());
		assertEquals(3, file.getScreens().size());
		assertEquals(3, file.getMenus().size());

		// Reset through the servlet; afterwards describe must print the three headings with no
		// line under any of them.
		tableService(designerRequest()).raz();
		CxfBusinessContext afterReset = designer();
		assertEquals("tables:\nscreens:\nmenus:\n", describe(afterReset));

		tableService(designerRequest()).execImport(fileName);
		CxfBusinessContext afterImport = designer();
		// Same text, so ids, names, types, lengths, links, title, search and child fields, screen
		// content, menu positions and parents all came back.
		assertEquals(design, describe(afterImport));
		assertEquals(menuTree, titles(menuService(designerRequest()).getDynamicMenu().getSousMenus()));
		// mustUpgrade false means no change remains pending between the imported design and the
		// database.
		assertFalse("the imported tables are created in the database", new CdsTableBusiness(afterImport).mustUpgrade());
		for (CdsTableInfo table : new CdsTableBusiness(afterImport).getList())
			assertEquals("the physical table is there again", 0, new DynamicTableBusiness(afterImport, table.getId()).count().intValue());
		List<CdsDBChangesInfo> history = new CdsDBChangesBusiness(afterImport).getList();
		assertEquals("the upgrade of the import is kept in the DB change history", 1, history.size());
		// The test expects the physical table of H8COMMANDE to be named CDE_H8COMMANDE in the
		// change script.
		assertTrue(history.get(0).getChangeLog().contains("<createTable tableName=\"CDE_H8COMMANDE\">"));
		new CdsTableBusiness(afterImport).razCHRONOLIST();
	}

	@Test
	public void aRenameInALinkedTableSavedWithANewFieldRewritesTheFormulasThatReadIt() throws Exception {
		CdsTableBusiness tables = new CdsTableBusiness(designer());
		tables.razCHRONOLIST();
		// VILLE comes before NOM, so the renamed field is not the first one of the table.
		CdsTableInfo client = table("H9CLIENT", field("VILLE", DataType.STRING, 40), field("NOM", DataType.STRING, 50));
		tables.add(client);
		CdsTableFieldInfo link = field("CLIENT", DataType.FILE, 0);
		link.setForeignObject(client.getId());
		CdsTableFieldInfo clientName = field("NOMCLIENT", DataType.STRING, 50);
		// The formula reads NOM of the client record through the link field CLIENT.
		clientName.setFormula("${P:CLIENT.NOM}");
		CdsTableInfo commande = table("H9COMMANDE", field("LIBELLE", DataType.STRING, 80), link, clientName);
		tables.add(commande);
		tables.upgrade();

		// the designer renames a field of the client table and adds one in the same save
		client = new CdsTableBusiness(designer()).findById(client.getId(), false);
		// client was reread from a fresh context, so the rename is applied to the stored fields.
		for (CdsTableFieldInfo field : client.getFields())
			if ("NOM".equals(field.getNameAPP()))
				field.setNameAPP("RAISON");
		client.addField(field("PAYS", DataType.STRING, 30));
		// Only "fields" is listed as changed; the rename and the new field PAYS travel in the same
		// save.
		new CdsTableBusiness(designer()).update(client, Arrays.asList("fields"));

		// Joins name=formula for every field that has a formula. Only NOMCLIENT has one, so the
		// expected string is a single pair.
		String formulas = "";
		for (CdsTableFieldInfo field : new CdsTableBusiness(designer()).findById(commande.getId(), false).getFields())
			if (field.getFormula() != null)
				formulas += field.getNameAPP() + "=" + field.getFormula();
		assertEquals("NOMCLIENT=${P:CLIENT.RAISON}", formulas);
		new CdsTableBusiness(designer()).razCHRONOLIST();
	}

	@Test
	public void anImportOverADesignedTableAsksForAResetFirst() throws Exception {
		CdsTableBusiness tables = new CdsTableBusiness(designer());
		tables.razCHRONOLIST();
		tables.add(table("H8CLIENT", field("NOM", DataType.STRING, 50)));
		try {
			// The import must stop because a table is already designed.
			tables.execImport("Chronolist_none.xml");
			fail("the design in place is kept");
		} catch (CxfException expected) {
			// The French message asks the user to confirm the reset.
			assertEquals("Confirmez la remise à zéro.", expected.getMessage());
		}
		// The count is still 1, so the refused import changed nothing.
		assertEquals(1, tables.count().intValue());
		tables.razCHRONOLIST();
	}

	/**
	 * Anonymous subclass whose getRequest returns the given request, so the servlet methods run in
	 * the test without a servlet container.
	 */
	private static CdsTableServiceImpl tableService(final HttpServletRequest request) {
		return new CdsTableServiceImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
	}

	/** the design as the application reads it: tables and their fields, screens, menus (with their translated name) */
	private static String describe(CxfBusinessContext context) throws Exception {
		// Sections come in a fixed order. Within each section a TreeMap keyed by name sorts the
		// lines, so the text does not depend on the order in which the business returns rows.
		StringBuilder sb = new StringBuilder("tables:\n");
		TreeMap<String, String> lines = new TreeMap<>();
		for (CdsTableInfo table : new CdsTableBusiness(context).getList()) {
			StringBuilder line = new StringBuilder().append(table.getId()).append(' ').append(table.getNomAPP())
					.append(" title=").append(table.getTitleField()).append(" rech=").append(table.getRechField()).append(" child=").append(table.getChildTableId());
			// The list is copied before sorting, so the table's own field list is left as it is;
			// fields are sorted by application name.
			List<CdsTableFieldInfo> fields = new ArrayList<>(table.getFields());
			fields.sort(Comparator.comparing(CdsTableFieldInfo::getNameAPP));
			for (CdsTableFieldInfo field : fields)
				line.append(" | ").append(field.getId()).append(' ').append(field.getNameAPP()).append(' ')
						.append(field.getDataTypeAPP()).append('(').append(field.getDataLengthAPP()).append(")->").append(field.getForeignObject());
			lines.put(table.getNomAPP(), line.toString());
		}
		append(sb, lines);
		sb.append("screens:\n");
		// The table part is the table id, or null for a screen without a table such as the HTML
		// one.
		for (CdsScreenInfo screen : new CdsScreenBusiness(context).getList())
			lines.put(screen.getNom(), screen.getId() + " " + screen.getNom() + " type=" + screen.getType() + " table="
					+ (screen.getCdsTable() == null ? null : screen.getCdsTable().getId()) + " " + screen.getContent());
		append(sb, lines);
		sb.append("menus:\n");
		// Menu lines are keyed by menu id rather than by name.
		for (CdsMenuInfo menu : new CdsMenuBusiness(context).getList())
			lines.put(menu.getMenuId(), menu.getId() + " " + menu.getNom() + " screen=" + menu.getScreen().getId()
					+ " position=" + menu.getPosition() + " parent=" + (menu.getParent() == null ? null : menu.getParent().getId()));
		append(sb, lines);
		return sb.toString();
	}

	/**
	 * Writes the lines in key order, then clears the map so the next section starts empty.
	 */
	private static void append(StringBuilder sb, TreeMap<String, String> lines) {
		for (String line : lines.values())
			sb.append(line).append('\n');
		lines.clear();
	}
}
