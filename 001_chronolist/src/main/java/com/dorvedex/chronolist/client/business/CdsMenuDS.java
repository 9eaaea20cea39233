package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSource for 'cdsMenu'.
 */
public class CdsMenuDS extends CxfGenericGwtRpcDataSource<CdsMenuInfo, CdsMenuServiceAsync> {
	/** ID du data source. */
	private static final String DS_ID = "CdsMenuDS";

	/** Attribut ID. */
	public static final String MNU_ID = "mnu_id";
	/** Attribut POSITION. */
	public static final String MNU_POSITION = "mnu_position";
	/** Attribut NOM. */
	public static final String MNU_NOM = "mnu_nom";
	/** Attribut OPEN_MODE. */
	public static final String MNU_OPEN_MODE = "mnu_openMode";
	/** Attribut PARAM. */
	public static final String MNU_PARAM = "mnu_param";
	/** Attribut PARENT. */
	public static final String MNU_PARENT = "mnu_parent";

	/** Pattern Singleton. */
	private static CdsMenuDS instance;

	// Suppression du Singleton
	public static class Factory implements IDSFactory {
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CdsMenuDS.getInstance();
		}

		public void resetDS() {
			if (instance == null) return;
			instance.destroy();
			instance = null;
		}
	}


	/** Retourne l'objet singleton.
	 * @return Instance.
	 */
	public static CdsMenuDS getInstance() {
		if (instance == null) {
			instance = new CdsMenuDS(DS_ID);
		}
		return instance;
	}

	// Constructeur protege auquel on passe en parametre le nom du TableDS
	protected CdsMenuDS(final String tDsName) {
		super(tDsName);
		setTableFields(createAllFields());

		// Screen fields and the screen's table fields are added as joined columns under the
		// prefixes "screen" and "screen.cdsTable", so one record holds menu, screen and table
		// values.
		addCXFields(CdsScreenDS.createAllFields(), 2, "screen");
		addCXFields(CdsTableDS.createAllFields(), 2, "screen.cdsTable");
	}

	/**
	 * Creation de tous les champs de la table.
	 * @return Champs de la table.
	 */
	public static List<DataSourceField> createAllFields() {
		final List<DataSourceField> theFields = new ArrayList<DataSourceField>();

		final DataSourceIntegerField idField = new DataSourceIntegerField(MNU_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		theFields.add(idField);

		final DataSourceTextField nomField = new DataSourceTextField(MNU_NOM);
		nomField.setRequired(true);
		theFields.add(nomField);

		final DataSourceIntegerField positionField = new DataSourceIntegerField(MNU_POSITION);
		theFields.add(positionField);

		final DataSourceIntegerField openModeField = new DataSourceIntegerField(MNU_OPEN_MODE);
		openModeField.setValueMap(CxfTraductClient.getValueMap("cdsMenu.openMode"));
		theFields.add(openModeField);

		final DataSourceTextField paramField = new DataSourceTextField(MNU_PARAM);
		theFields.add(paramField);

		final DataSourceIntegerField parentField = new DataSourceIntegerField(MNU_PARENT);
		// The parent points back into this same data source, which lets menu entries form a tree
		// by mnu_parent.
		parentField.setForeignKey(DS_ID + ".mnu_id");
		parentField.setDetail(true);
		theFields.add(parentField);

		return theFields;
	}

	// Ici on travaille sur des attributs "plats" dans ds/do, avec retours lies
	/** Copie les informations de 'tableau mini' depuis la ligne de list grid 'ds' vers le mirroir (instance de CdsMenuInfo).
	 * @param ds - Donnees de la ligne de list grid 'tableau mini' a copier.
	 * @param do2 - Mirroir cible.
	 */
	@Override
	public void copyTableMini(final Record ds, final CdsMenuInfo do2) {
		if (ds == null || do2 == null) return; // Normalement cela ne devrait pas arriver.
		if (ds.getAttributeAsString(MNU_ID) != null) do2.setId(ds.getAttributeAsInt(MNU_ID));
		do2.setNom(ds.getAttributeAsString(MNU_NOM));
	}

	/** Copie les informations de 'tableau seul' depuis la ligne de list grid 'ds' vers le mirroir (instance de CdsMenuInfo).
	 * @param ds - Donnees de la ligne de list grid 'tableau seul' a copier.
	 * @param do2 - Mirroir cible.
	 */
	@Override
	public void copyTableOnly(final Record ds, final CdsMenuInfo do2) {
		if (ds == null || do2 == null) return; // Normalement cela ne devrait pas arriver.

		// Numeric attributes are copied only when present; absent values keep whatever the mirror
		// already had.
		if (ds.getAttributeAsString(MNU_ID) != null) do2.setId(ds.getAttributeAsInt(MNU_ID));
		do2.setNom(ds.getAttributeAsString(MNU_NOM));
		if (ds.getAttributeAsString(MNU_POSITION) != null) do2.setPosition(ds.getAttributeAsInt(MNU_POSITION));
		if (ds.getAttributeAsString(MNU_OPEN_MODE) != null) do2.setOpenMode(ds.getAttributeAsInt(MNU_OPEN_MODE));
		do2.setParam(ds.getAttributeAsString(MNU_PARAM));
		// Only the parent's id is known from the record, so a bare CdsMenuInfo holding that id is
		// linked as parent.
		if (ds.getAttributeAsString(MNU_PARENT) != null) {
			do2.setParent(new CdsMenuInfo());
			do2.getParent().setId(ds.getAttributeAsInt(MNU_PARENT));
		}
	}

	/** Copie les informations de 'tableau mini' depuis le mirroir (instance de CdsMenuInfo) vers la ligne de list grid 'ds'.
	 * @param do2 - Mirroir source contenant les donnees a copier.
	 * @param ds - Ligne de list grid cible ou copier.
	 */
	@Override
	public void copyTableMini(final CdsMenuInfo do2, final Record ds) {
		if (do2 == null || ds == null) return; // Normalement cela ne devrait pas arriver.

		ds.setAttribute(MNU_ID, do2.getId());
		ds.setAttribute(MNU_NOM, do2.getNom());
		ds.setAttribute(MNU_POSITION, do2.getPosition());
	}

	/** Copie les informations de 'tableau seul' depuis le mirroir (instance de CdsMenuInfo) vers la ligne de list grid 'ds'.
	 * @param do2 - Mirroir source contenant les donnees a copier.
	 * @param ds - Ligne de list grid cible ou copier.
	 */
	@Override
	public void copyTableOnly(final CdsMenuInfo do2, final Record ds) {
		if (do2 == null || ds == null) return; // Normalement cela ne devrait pas arriver.

		ds.setAttribute(MNU_ID, do2.getId());
		ds.setAttribute(MNU_NOM, do2.getNom());
		ds.setAttribute(MNU_POSITION, do2.getPosition());
		ds.setAttribute(MNU_OPEN_MODE, do2.getOpenMode());
		ds.setAttribute(MNU_PARAM, do2.getParam());
		// A menu without a parent writes null, marking a root entry in the tree.
		ds.setAttribute(MNU_PARENT, do2.getParent()!=null?do2.getParent().getId():null);
	}

	/** Copie les valeurs (tous les attributs) depuis la ligne de list grid 'ds' vers le mirroir (instance de CdsMenuInfo).
	 * @param ds - Donnees de la ligne de list grid 'complet' a copier.
	 * @param do2 - Mirroir cible.
	 */
	@Override
	public void copyValues(final Record ds, final CdsMenuInfo do2) {
		if (ds == null || do2 == null) return; // Enregistrement ou mirroir invalide.
		copyTableOnly(ds, do2);

		// The screen is rebuilt only when the record carries scr_id, and its table only when
		// tab_id is present too, matching the joined field layout.
		if (ds.getAttributeAsString("scr_id") != null) {
			do2.setScreen(new CdsScreenInfo());
			CdsScreenDS.getInstance().copyTableOnly(ds, do2.getScreen());

			if (ds.getAttributeAsString("tab_id") != null) {
				do2.getScreen().setCdsTable(new CdsTableInfo());
				CdsTableDS.getInstance().copyTableOnly(ds, do2.getScreen().getCdsTable());
			}
		}
	}

	/** Copie les informations 'complete' depuis le mirroir (instance de CdsMenuInfo) vers la ligne de list grid 'ds'.
	 * @param do2 - Mirroir source contenant les donnees a copier.
	 * @param ds - Enregistrement cible ou copier.
	 */
	@Override
	public void copyValues(final CdsMenuInfo do2, final Record ds) {
		if (do2 == null || ds == null) return; // Normalement cela ne devrait pas arriver.
		copyTableOnly(do2, ds);

		// The screen is passed even when null; the table copy below is guarded since it needs a
		// screen to reach its table.
		CdsScreenDS.getInstance().copyValues(do2.getScreen(), ds);
		if (do2.getScreen() != null) {
			CdsTableDS.getInstance().copyValues(do2.getScreen().getCdsTable(), ds);
		}
	}


	@Override
	public CdsMenuInfo getNewDataObjectInstance() {
		return new CdsMenuInfo();
	}

	@Override
	public CdsMenuServiceAsync getServiceAsync() {
		return GWT.create(CdsMenuService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cdsMenu";
	}

	@Override
	public String getCxPKAttribute() {
		return MNU_ID;
	}

	public String getCxTitleAttribute() {
		return MNU_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		// Records are tree nodes so the menu can be shown as a tree, starting out as folders.
		return new MenuTreeNode();
	}

	/**
	 * Noeud d'arbre de menu : reste un dossier tant qu'aucun ecran ni parametre ne lui est associe.
	 */
	class MenuTreeNode extends TreeNode {
		/**
		 * Every node starts as a folder until an attribute shows it leads somewhere.
		 */
		public MenuTreeNode() {
			super();
			super.setIsFolder(true);
		}

		@Override
		public void setAttribute(final String property, final String stringValue) {
			super.setAttribute(property, stringValue);
			// Receiving a screen name turns the node into a leaf, because it opens a screen.
			if ("scr_nom".equals(property)) {
				setIsFolder(false);
			}
			else if (MNU_PARAM.equals(property) && (stringValue != null)) {
				setIsFolder(false);
			}
		}
	}


}
