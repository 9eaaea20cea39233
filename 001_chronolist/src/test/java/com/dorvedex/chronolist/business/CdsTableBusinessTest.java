package com.dorvedex.chronolist.business;

import static com.dorvedex.chronolist.test.AppTestSchema.designer;
import static com.dorvedex.chronolist.test.AppTestSchema.field;
import static com.dorvedex.chronolist.test.AppTestSchema.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvedex.chronolist.business.dao.xml.CdsImportExport;
import com.dorvedex.chronolist.business.dao.xml.XMLChronolist;
import com.dorvedex.chronolist.test.AppTestSchema;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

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
		tables.razCHRONOLIST();

		CdsTableInfo client = table("H8CLIENT", field("NOM", DataType.STRING, 50), field("VILLE", DataType.STRING, 40));
		CdsTableInfo commande = table("H8COMMANDE", field("LIBELLE", DataType.STRING, 80), field("MONTANT", DataType.DOUBLE, 0));
		tables.add(client);
		tables.add(commande);
		CdsScreenInfo screen = new CdsScreenInfo();
		screen.setCdsTable(client);
		screen.setNom("H8CLIENT");
		screen.setType(0);
		screen.setContent("{\"jsonArray\":[{\"jsonTitleId\":\"NOM\", \"jsonProperty\":\"NOM\", \"jsonIsList\":false, \"jsonDataType\":0}]}");
		new CdsScreenBusiness(context).add(screen);
		CdsMenuInfo menu = new CdsMenuInfo();
		menu.setScreen(screen);
		menu.setNom("Clients H8");
		menu.setPosition(1);
		new CdsMenuBusiness(context).add(menu);
		String design = describe(context);

		String fileName = tables.execExport();
		XMLChronolist file = CdsImportExport.doImport(fileName, tables.getDirectories().getTempDirectory());
		assertEquals(2, file.getTables().size());
		assertEquals(4, file.getTablesFields().size());
		assertEquals(1, file.getScreens().size());
		assertEquals(1, file.getMenus().size());

		tables.razCHRONOLIST();
		CxfBusinessContext afterReset = designer();
		assertEquals("tables:\nscreens:\nmenus:\n", describe(afterReset));

		CdsTableBusiness importer = new CdsTableBusiness(afterReset);
		importer.execImport(fileName);
		CxfBusinessContext afterImport = designer();
		assertEquals(design, describe(afterImport));
		assertFalse("the imported tables are created in the database", new CdsTableBusiness(afterImport).mustUpgrade());
		List<CdsDBChangesInfo> history = new CdsDBChangesBusiness(afterImport).getList();
		assertEquals("the upgrade of the import is kept in the DB change history", 1, history.size());
		assertTrue(history.get(0).getChangeLog().contains("<createTable tableName=\"CDE_H8COMMANDE\">"));
		new CdsTableBusiness(afterImport).razCHRONOLIST();
	}

	@Test
	public void anImportOverADesignedTableAsksForAResetFirst() throws Exception {
		CdsTableBusiness tables = new CdsTableBusiness(designer());
		tables.razCHRONOLIST();
		tables.add(table("H8CLIENT", field("NOM", DataType.STRING, 50)));
		try {
			tables.execImport("Chronolist_none.xml");
			fail("the design in place is kept");
		} catch (CxfMessageKeyException expected) {
			assertEquals("cdsRAZ.required", expected.getMessage());
		}
		assertEquals(1, tables.count().intValue());
		tables.razCHRONOLIST();
	}

	/** the design as the application reads it: tables and their fields, screens, menus (with their translated name) */
	private static String describe(CxfBusinessContext context) throws Exception {
		StringBuilder sb = new StringBuilder("tables:\n");
		TreeMap<String, String> lines = new TreeMap<>();
		for (CdsTableInfo table : new CdsTableBusiness(context).getList()) {
			StringBuilder line = new StringBuilder().append(table.getId()).append(' ').append(table.getNomAPP())
					.append(" title=").append(table.getTitleField()).append(" rech=").append(table.getRechField());
			List<CdsTableFieldInfo> fields = new ArrayList<>(table.getFields());
			fields.sort(Comparator.comparing(CdsTableFieldInfo::getNameAPP));
			for (CdsTableFieldInfo field : fields)
				line.append(" | ").append(field.getId()).append(' ').append(field.getNameAPP()).append(' ')
						.append(field.getDataTypeAPP()).append('(').append(field.getDataLengthAPP()).append(')');
			lines.put(table.getNomAPP(), line.toString());
		}
		append(sb, lines);
		sb.append("screens:\n");
		for (CdsScreenInfo screen : new CdsScreenBusiness(context).getList())
			lines.put(screen.getNom(), screen.getId() + " " + screen.getNom() + " type=" + screen.getType() + " table="
					+ screen.getCdsTable().getId() + " " + screen.getContent());
		append(sb, lines);
		sb.append("menus:\n");
		for (CdsMenuInfo menu : new CdsMenuBusiness(context).getList())
			lines.put(menu.getMenuId(), menu.getId() + " " + menu.getNom() + " screen=" + menu.getScreen().getId()
					+ " position=" + menu.getPosition() + " parent=" + (menu.getParent() == null ? null : menu.getParent().getId()));
		append(sb, lines);
		return sb.toString();
	}

	private static void append(StringBuilder sb, TreeMap<String, String> lines) {
		for (String line : lines.values())
			sb.append(line).append('\n');
		lines.clear();
	}
}
