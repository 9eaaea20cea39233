/*
 * Takes a custom table definition through its whole life: it is saved, upgrade builds the table,
 * the definition is renamed or deleted and upgraded again, and a field marked deleted is pruned
 * from a saved screen. Each check reads through a new business context so it sees what the upgrade
 * stored. dropTestTable runs before and after, so leftovers from an earlier run don't change the
 * results.
 */
package com.jalreria.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.test.CxfTestSchema;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A custom table designed by the administrator, created in the database by the upgrade
 * (CxfCustomTableUtils), renamed and dropped again, on MariaDB behind the licence check.
 */
public class CxsCustomTableBusinessTest {

	/**
	 * The database table built for an application name carries the CXD_ prefix, as in
	 * CXD_W1CUSTOM.
	 */
	private static final String TABLE = "W1CUSTOM";
	private static final String SCREEN_TABLE = "W14CUSTOM";

	/**
	 * mustUpgrade is true once a definition is saved and false after upgrade, when nomDB and
	 * versionDB match the application side.
	 */
	@Test
	public void aCustomTableIsCreatedInTheDatabaseAndDroppedAgain() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		dropTestTable(context);
		CxsCustomTableBusiness tables = new CxsCustomTableBusiness(context);
		// a new table, as the detail view asks for it
		CxsCustomTableInfo table = tables.getInitValues(null, false);
		table.setNomAPP(TABLE);
		table.setTitleField("NOM");
		table.setRechField("NOM");
		// A 40-character text field and a double given length 0.
		table.addField(field("NOM", DataType.STRING, 40));
		table.addField(field("MONTANT", DataType.DOUBLE, 0));
		tables.add(table);
		assertTrue(tables.mustUpgrade());

		tables.upgrade();
		CxfBusinessContext reader = CxfTestSchema.newBusinessContext();
		assertFalse(new CxsCustomTableBusiness(reader).mustUpgrade());
		CxsCustomTableInfo upgraded = new CxsCustomTableBusiness(reader).findById(table.getId(), true);
		assertEquals(TABLE, upgraded.getNomDB());
		assertEquals(upgraded.getVersionAPP(), upgraded.getVersionDB());
		// The upgrade writes a translation key for each field: "W1CUSTOM.NOM" maps to "NOM".
		assertEquals("NOM", new CxsInternationalizationBusiness(reader).getKey(TABLE + ".NOM"));
		// The change log checked is the newest row of the database change history.
		assertTrue(lastChange(reader).contains("<createTable tableName=\"CXD_" + TABLE + "\">"));
		// the table exists: its data are counted
		assertEquals(Integer.valueOf(0), CxuDynamicTableBusiness.getInstance(reader, table.getId()).count());

		// renamed, then deleted before an upgrade: the table dropped is the one of the database
		upgraded.setNomAPP(TABLE + "NEW");
		// Only nomAPP is updated, so nomDB stays W1CUSTOM; dropTestTable then finds the record
		// through nomDB.
		new CxsCustomTableBusiness(CxfTestSchema.newBusinessContext()).update(upgraded, Arrays.asList("nomAPP"));
		dropTestTable(CxfTestSchema.newBusinessContext());
		CxfBusinessContext after = CxfTestSchema.newBusinessContext();
		assertNull(new CxsCustomTableBusiness(after).getFirst(new CxfCriteriaInfo("nomAPP", TABLE)));
		// The drop names CXD_W1CUSTOM, the database name, not a name built from W1CUSTOMNEW.
		assertTrue(lastChange(after).contains("<dropTable tableName=\"CXD_" + TABLE + "\"/>"));
		assertNull(new CxsInternationalizationBusiness(after).getKey(TABLE + ".NOM"));
	}

	/**
	 * A screen section must keep its titleKey when the upgrade removes a deleted field's member
	 * from the screen.
	 */
	@Test
	public void aSectionKeepsItsTitleKeyWhenTheUpgradeRewritesTheScreenOfADroppedField() throws Exception {
		CxfBusinessContext context = CxfTestSchema.newBusinessContext();
		dropTestTable(context, SCREEN_TABLE);
		CxsCustomTableBusiness tables = new CxsCustomTableBusiness(context);
		CxsCustomTableInfo table = tables.getInitValues(null, false);
		table.setNomAPP(SCREEN_TABLE);
		table.setTitleField("NOM");
		table.setRechField("NOM");
		table.addField(field("NOM", DataType.STRING, 40));
		table.addField(field("VIEUX", DataType.STRING, 40));
		tables.add(table);
		tables.upgrade();

		// a screen of the table whose section is titled by a translation key, as the designer saves it
		String action = CxfSharedUtils.getAction(table.getId());
		CxsCustomScreenBusiness screens = new CxsCustomScreenBusiness(context);
		CxsCustomScreenInfo screen = new CxsCustomScreenInfo();
		screen.setObjectName(action);
		// The outer member carries both title and titleKey; nested inside it are the members of
		// the two fields.
		screen.setContent("{\"members\":[{\"_type\":6,\"title\":\"General\",\"titleKey\":\"w14.general\",\"members\":[{\"members\":[{\"_type\":4,\"members\":["
				+ "{\"_type\":2,\"_id\":\"" + action + "_NOM\"},{\"_type\":2,\"_id\":\"" + action + "_VIEUX\"}]}]}]}]}");
		screens.add(screen);
		try {
			CxsCustomTableInfo upgraded = new CxsCustomTableBusiness(CxfTestSchema.newBusinessContext()).findById(table.getId(), true);
			// VIEUX is marked deleted on the stored definition, and only "fields" is saved before
			// the upgrade.
			for (CxsCustomFieldInfo field : upgraded.getFields())
				if ("VIEUX".equals(field.getNameAPP()))
					field.setMarkAsDeleted(1);
			new CxsCustomTableBusiness(CxfTestSchema.newBusinessContext()).update(upgraded, Arrays.asList("fields"));
			new CxsCustomTableBusiness(CxfTestSchema.newBusinessContext()).upgrade();

			String content = new CxsCustomScreenBusiness(CxfTestSchema.newBusinessContext()).findById(screen.getId(), false).getContent();
			// The deleted field's member is gone, while the first member still holds the key
			// "w14.general".
			assertFalse(content.contains(action + "_VIEUX"));
			assertEquals("w14.general", new JSONObject(content).getJSONArray("members").getJSONObject(0).getString("titleKey"));
		} finally {
			// Runs even on failure, removing the screen first and then the table.
			CxsCustomScreenBusiness remover = new CxsCustomScreenBusiness(CxfTestSchema.newBusinessContext());
			remover.remove(remover.findById(screen.getId(), false));
			dropTestTable(CxfTestSchema.newBusinessContext(), SCREEN_TABLE);
		}
	}

	/**
	 * type.asInt() gives the integer code stored for the data type.
	 */
	private static CxsCustomFieldInfo field(String name, DataType type, int length) {
		CxsCustomFieldInfo field = new CxsCustomFieldInfo();
		field.setNameAPP(name);
		field.setDataTypeAPP(type.asInt());
		field.setDataLengthAPP(length);
		return field;
	}

	private static String lastChange(CxfBusinessContext context) throws Exception {
		// Ordered by "id desc", so element 0 is the newest change; an empty history makes get(0)
		// throw.
		List<CxsCustomDBChangesInfo> history = new CxsCustomDBChangesBusiness(context).getList("id desc", null);
		return history.get(0).getChangeLog();
	}

	/** a test table left by an earlier run is marked as deleted and dropped by an upgrade */
	private static void dropTestTable(CxfBusinessContext context) throws Exception {
		dropTestTable(context, TABLE);
	}

	/**
	 * Finds a definition by application or database name; with no database version (null or 0) the
	 * record is only removed, otherwise it is marked deleted and the upgrade drops the table.
	 */
	private static void dropTestTable(CxfBusinessContext context, String name) throws Exception {
		CxsCustomTableBusiness tables = new CxsCustomTableBusiness(context);
		CxsCustomTableInfo left = tables.getFirst(new CxfCriteriaBuilder("nomAPP", name).or().equal("nomDB", name));
		if (left == null)
			return;
		if (left.getVersionDB() == null || left.getVersionDB() == 0) {
			tables.remove(left);
			return;
		}
		tables.markAsDeleted(left.getId());
		tables.upgrade();
	}
}
