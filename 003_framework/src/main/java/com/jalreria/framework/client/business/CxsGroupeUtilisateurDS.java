/*
 * Client-side SmartGWT data source for user groups, kept as a lazily created shared instance that
 * Factory can destroy. Besides the group's own id and nom, its records hold a nested array of user
 * records under GRU_UTILISATEURS. The same flat record also holds the attributes of a responsible
 * user and of a group type, whose fields the constructor takes from CxsUtilisateurDS and
 * CxsGroupeTypeDS. The copy methods build on one another: copyTableOnly handles the group's own
 * columns, copyTableDetail adds the user list, and copyValues adds the two foreign objects through
 * the other data sources' shared instances.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsGroupeUtilisateurDS extends CxfGenericGwtRpcDataSource<CxsGroupeUtilisateurInfo, CxsGroupeUtilisateurServiceAsync> {
	/*
	 * Attributs
	 */
	public static final String GRU_ID = "cxsGru_id";
	public static final String GRU_NOM = "cxsGru_nom";
	/**
	 * Attribute holding the group's users as an array of nested records, not as flat columns.
	 */
	public static final String GRU_UTILISATEURS = "cxsGru_utilisateurs";

	/*
	 * Instance for frequently used
	 */
	private static CxsGroupeUtilisateurDS instance;

	/**
	 * Builds the shared instance on demand under the id cxsGroupeUtilisateurDS.
	 */
	public static CxsGroupeUtilisateurDS getInstance() {
		if (instance == null) {
			instance = new CxsGroupeUtilisateurDS("cxsGroupeUtilisateurDS");
		}
		return instance;
	}

	/*
	 * Constructor
	 */
	protected CxsGroupeUtilisateurDS(String id) {
		super(id);
		setTableFields(generateAllFields());

		// Adds the minimal user fields, tagged responsable, and all group-type fields, tagged
		// cxsGroupeType, next to the group's own fields; copyValues later reads these foreign
		// attributes from the same flat record.
		addCXFields(CxsUtilisateurDS.generateMinFields(), 2, "responsable");
		addCXFields(CxsGroupeTypeDS.generateAllFields(), 2, "cxsGroupeType");
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsGroupeUtilisateur");

		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/*
	 * copyTableMini(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableMini(Record from, CxsGroupeUtilisateurInfo to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(GRU_ID) != null) {
			to.setId(from.getAttributeAsInt(GRU_ID));
		}
		to.setNom(from.getAttributeAsString(GRU_NOM));

	}

	/*
	 * copyTableOnly(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableOnly(Record from, CxsGroupeUtilisateurInfo to) {
		if (from == null || to == null) {
			return;
		}

		// Same two attributes as copyTableMini; the nested users are left to copyTableDetail.
		if (from.getAttributeAsString(GRU_ID) != null) {
			to.setId(from.getAttributeAsInt(GRU_ID));
		}
		to.setNom(from.getAttributeAsString(GRU_NOM));

	}

	/*
	 * copyTableDetail(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableDetail(Record from, CxsGroupeUtilisateurInfo to) {

		if (from == null || to == null) {
			return;
		}
		// The group's own columns come first; users are read only when GRU_UTILISATEURS exists.
		copyTableOnly(from, to);
		if (from.getAttribute(GRU_UTILISATEURS) != null) {
			Record[] arrUtilisateurs = from.getAttributeAsRecordArray(GRU_UTILISATEURS);

			for (int i = 0; i < arrUtilisateurs.length; i++) {
				// Each nested record becomes a new CxsUtilisateurInfo filled by the user data
				// source and appended through addUtilisateur, so two nested records add two users.
				CxsUtilisateurInfo utilisateur = new CxsUtilisateurInfo();
				CxsUtilisateurDS.getInstance().copyTableOnly(arrUtilisateurs[i], utilisateur);
				to.addUtilisateur(utilisateur);
			}
		}

	}

	/*
	 * copyValues(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyValues(Record from, CxsGroupeUtilisateurInfo to) {

		if (from == null || to == null) {
			return;
		}

		// The own columns and the users are copied first. A foreign object is built only when its
		// key appears in the record, so a record without cxsUti_id leaves the target's responsable
		// as it was.
		copyTableDetail(from, to);

		if (from.getAttributeAsString("cxsUti_id") != null) {
			to.setResponsable(new CxsUtilisateurInfo());
			// Reads from the same record, because the responsible user's attributes sit flat
			// beside the group's own.
			CxsUtilisateurDS.getInstance().copyTableMini(from, to.getResponsable());
		}

		if (from.getAttributeAsString(CxsGroupeTypeDS.GRT_ID) != null) {
			to.setCxsGroupeType(new CxsGroupeTypeInfo());
			CxsGroupeTypeDS.getInstance().copyTableMini(from, to.getCxsGroupeType());
		}

	}

	/*
	 * copyTableMini(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableMini(CxsGroupeUtilisateurInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(GRU_ID, from.getId());
		to.setAttribute(GRU_NOM, from.getNom());
	}

	/*
	 * copyTableOnly(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableOnly(CxsGroupeUtilisateurInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(GRU_ID, from.getId());
		to.setAttribute(GRU_NOM, from.getNom());

	}

	/*
	 * copyTableDetail(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableDetail(CxsGroupeUtilisateurInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		copyTableOnly(from, to);

		// A null or empty user list writes nothing, so any GRU_UTILISATEURS value already in the
		// record stays unchanged.
		if (from.getUtilisateurs() != null && from.getUtilisateurs().size() > 0) {
			Record[] arrUtilisateurs = new Record[from.getUtilisateurs().size()];

			int i = 0;
			for (CxsUtilisateurInfo utilisateur : from.getUtilisateurs()) {
				// Each user gets its own new ListGridRecord filled by the user data source, so
				// three users give an array of three records in list order.
				arrUtilisateurs[i] = new ListGridRecord();

				CxsUtilisateurDS.getInstance().copyTableOnly(utilisateur, arrUtilisateurs[i]);
				i++;
			}

			// The cast selects the setAttribute overload that takes a DataClass array, so the
			// users are stored as nested records.
			to.setAttribute(GRU_UTILISATEURS, (DataClass[]) arrUtilisateurs);
		}
	}

	/*
	 * copyValues(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyValues(CxsGroupeUtilisateurInfo from, Record to) {

		if (from == null || to == null) {
			return;
		}

		copyTableDetail(from, to);

		// Foreign table attributes
		CxsUtilisateurDS.getInstance().copyTableMini(from.getResponsable(), to);
		CxsGroupeTypeDS.getInstance().copyTableMini(from.getCxsGroupeType(), to);
	}

	/*
	 * getNewDataObjectInstance to servicemethod
	 */
	@Override
	public CxsGroupeUtilisateurInfo getNewDataObjectInstance() {
		return new CxsGroupeUtilisateurInfo();
	}

	/*
	 * getServiceAsyncInstance of the encapsulated service
	 */
	@Override
	public CxsGroupeUtilisateurServiceAsync getServiceAsync() {
		// Besides the generic calls, the returned proxy also offers the three membership
		// operations.
		return GWT.create(CxsGroupeUtilisateurService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsGroupeUtilisateur";
	}

	@Override
	public String getCxPKAttribute() {
		return GRU_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return GRU_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	public static class Factory implements IDSFactory {

		@Override
		public void resetDS() {
			if (instance == null) {
				return;
			}

			// Destroys and forgets the instance, so the next getInstance builds it again with its
			// foreign fields.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}

	}

}
