package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSource for 'cdsDBChanges'.
 */
public class CdsDBChangesDS extends CxfGenericGwtRpcDataSource<CdsDBChangesInfo, CdsDBChangesServiceAsync> {
	/** Attribut ID. */
	public static final String DBC_ID = "dbc_id";
	/** Attribut CHANGELOG. */
	public static final String DBC_CHANGELOG = "dbc_changeLog";
	/** Attribut CREATED_BY. */
	public static final String DBC_CREATED_BY = "dbc_createdBy";
	/** Attribut CREATED_DATE. */
	public static final String DBC_CREATED_DATE = "dbc_createdDate";

	/** Pattern Singleton. */
	private static CdsDBChangesDS instance;

	// Suppression du Singleton
	public static class Factory implements IDSFactory {
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CdsDBChangesDS.getInstance();
		}

		public void resetDS() {
			// Resetting with no instance does nothing; otherwise the old data source is destroyed
			// so the next getInstance builds a fresh one.
			if (instance == null) return;
			instance.destroy();
			instance = null;
		}
	}


	/** Retourne l'objet singleton.
	 * @return Instance.
	 */
	public static CdsDBChangesDS getInstance() {
		// Lazily created on first use, and rebuilt after Factory.resetDS clears it.
		if (instance == null) {
			instance = new CdsDBChangesDS("CdsDBChangesDS");
		}
		return instance;
	}

	// Constructeur protege auquel on passe en parametre le nom du TableDS
	protected CdsDBChangesDS(final String tDsName) {
		super(tDsName);
		// Fields are set in the constructor, so the single instance always carries the layout from
		// createAllFields.
		setTableFields(createAllFields());
	}

	/**
	 * Creation de tous les champs de la table.
	 * @return Champs de la table.
	 */
	public static List<DataSourceField> createAllFields() {
		final List<DataSourceField> theFields = new ArrayList<DataSourceField>();

		final DataSourceIntegerField idField = new DataSourceIntegerField(DBC_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		theFields.add(idField);

		final DataSourceTextField changeLogField = new DataSourceTextField(DBC_CHANGELOG);
		changeLogField.setCanEdit(false);
		// The change log is shown with HTML escaped, so its text is displayed literally rather
		// than rendered.
		changeLogField.setEscapeHTML(true);
		theFields.add(changeLogField);

		final DataSourceTextField createdByField = new DataSourceTextField(DBC_CREATED_BY);
		createdByField.setCanEdit(false);
		theFields.add(createdByField);

		final CXDataSourceDateTimeField createdDateField = new CXDataSourceDateTimeField(DBC_CREATED_DATE);
		createdDateField.setCanEdit(false);
		theFields.add(createdDateField);

		return theFields;
	}

	// Ici on travaille sur des attributs "plats" dans ds/do, avec retours lies
	/** Copie les informations de 'tableau mini' depuis la ligne de list grid 'ds' vers le mirroir (instance de CdsDBChangesInfo).
	 * @param ds - Donnees de la ligne de list grid 'tableau mini' a copier.
	 * @param do2 - Mirroir cible.
	 */
	@Override
	public void copyTableMini(final Record ds, final CdsDBChangesInfo do2) {
		if (ds == null || do2 == null) return; // Normalement cela ne devrait pas arriver.
		// The id is only copied when present, so a new record without an id leaves the mirror's id
		// unchanged instead of reading a missing int.
		if (ds.getAttributeAsString(DBC_ID) != null) do2.setId(ds.getAttributeAsInt(DBC_ID));
		do2.setChangeLog(ds.getAttributeAsString(DBC_CHANGELOG));
	}

	/** Copie les informations de 'tableau seul' depuis la ligne de list grid 'ds' vers le mirroir (instance de CdsDBChangesInfo).
	 * @param ds - Donnees de la ligne de list grid 'tableau seul' a copier.
	 * @param do2 - Mirroir cible.
	 */
	@Override
	public void copyTableOnly(final Record ds, final CdsDBChangesInfo do2) {
		if (ds == null || do2 == null) return; // Normalement cela ne devrait pas arriver.

		if (ds.getAttributeAsString(DBC_ID) != null) do2.setId(ds.getAttributeAsInt(DBC_ID));
		do2.setChangeLog(ds.getAttributeAsString(DBC_CHANGELOG));
		do2.setCreatedBy(ds.getAttributeAsString(DBC_CREATED_BY));
		// The date is copied only when set and passes through validateDateTime before reaching the
		// mirror.
		if (ds.getAttributeAsString(DBC_CREATED_DATE) != null) do2.setCreatedDate(validateDateTime(ds.getAttributeAsDate(DBC_CREATED_DATE)));
	}

	/** Copie les informations de 'tableau mini' depuis le mirroir (instance de CdsDBChangesInfo) vers la ligne de list grid 'ds'.
	 * @param do2 - Mirroir source contenant les donnees a copier.
	 * @param ds - Ligne de list grid cible ou copier.
	 */
	@Override
	public void copyTableMini(final CdsDBChangesInfo do2, final Record ds) {
		if (do2 == null || ds == null) return; // Normalement cela ne devrait pas arriver.

		// The id and the change log go to the record in the mini copy, matching what the other
		// direction reads.
		ds.setAttribute(DBC_ID, do2.getId());

		ds.setAttribute(DBC_CHANGELOG, do2.getChangeLog());
	}

	/** Copie les informations de 'tableau seul' depuis le mirroir (instance de CdsDBChangesInfo) vers la ligne de list grid 'ds'.
	 * @param do2 - Mirroir source contenant les donnees a copier.
	 * @param ds - Ligne de list grid cible ou copier.
	 */
	@Override
	public void copyTableOnly(final CdsDBChangesInfo do2, final Record ds) {
		if (do2 == null || ds == null) return; // Normalement cela ne devrait pas arriver.

		// Full copy writes every attribute, including nulls, so stale values on a reused record
		// are overwritten.
		ds.setAttribute(DBC_ID, do2.getId());
		ds.setAttribute(DBC_CHANGELOG, do2.getChangeLog());
		ds.setAttribute(DBC_CREATED_BY, do2.getCreatedBy());
		ds.setAttribute(DBC_CREATED_DATE, do2.getCreatedDate());
	}


	@Override
	public CdsDBChangesInfo getNewDataObjectInstance() {
		return new CdsDBChangesInfo();
	}

	@Override
	public CdsDBChangesServiceAsync getServiceAsync() {
		return GWT.create(CdsDBChangesService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cdsDBChanges";
	}

	@Override
	public String getCxPKAttribute() {
		return DBC_ID;
	}

	/**
	 * The id doubles as the title attribute since change entries have no name field.
	 */
	public String getCxTitleAttribute() {
		return DBC_ID;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}



}
