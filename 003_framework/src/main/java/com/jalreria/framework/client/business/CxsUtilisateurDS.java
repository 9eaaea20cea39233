/*
 * Maps the user entity between SmartGWT records and CxsUtilisateurInfo objects for a GWT-RPC data
 * source. The constructor declares the user's own columns first, then flattens the linked service,
 * agency, company, local, building, site, local type, function and three addresses into the same
 * record. The copy methods then move values both ways over that flat layout. A single shared
 * instance is created lazily, and Factory can drop it so that the next getInstance call builds a
 * fresh one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsUtilisateurDS extends CxfGenericGwtRpcDataSource<CxsUtilisateurInfo, CxsUtilisateurServiceAsync> {
	public static final String	UTI_ID							= "cxsUti_id";
	public static final String	UTI_NOM							= "cxsUti_nom";
	public static final String	UTI_PRENOM						= "cxsUti_prenom";
	public static final String	UTI_CIVILITE					= "cxsUti_civilite";
	public static final String	UTI_SEX							= "cxsUti_sex";
	public static final String	UTI_MATRICULE					= "cxsUti_matricule";
	public static final String	UTI_EMAIL_PRO					= "cxsUti_emailPro";
	public static final String	UTI_TEL_PRO						= "cxsUti_telPro";
	public static final String	UTI_PORTABLE_PRO				= "cxsUti_portablePro";
	public static final String	UTI_FAX_PRO						= "cxsUti_faxPro";
	public static final String	UTI_DATE_NAISSANCE				= "cxsUti_dateNaissance";
	public static final String	UTI_DATE_EMBAUCHE				= "cxsUti_dateEmbauche";
	public static final String	UTI_DATE_DEPART					= "cxsUti_dateDepart";
	public static final String	UTI_IMAGE						= "cxsUti_image";
	public static final String	UTI_PARENT						= "cxsUti_parent";
	public static final String	UTI_EMAIL_PERSO					= "cxsUti_emailPerso";
	public static final String	UTI_TEL_PERSO					= "cxsUti_telPerso";
	public static final String	UTI_PORTABLE_PERSO				= "cxsUti_portablePerso";
	public static final String	UTI_FAX_PERSO					= "cxsUti_faxPerso";
	public static final String	UTI_PARENT_TITLE				= "cxsUti_parentTitle";
	public static final String	UTI_COMPLETE_NAME				= "cxsUti_completeName";

	/**
	 * These prefixes give the agency address and the building address distinct keys. Both can then
	 * sit in one flat record next to the user's own unprefixed address without overwriting each
	 * other; they are passed as the prefix argument in the constructor and in copyValues.
	 */
	public static final String	PREFIX_ADR_AGE					= "uaa$";
	public static final String	PREFIX_ADR_BAT					= "uba$";

	private static CxsUtilisateurDS	instance = null;
	/**
	 * Lazily creates the shared instance under the fixed id "cxsUtilisateurDS". Later calls return
	 * that same object until Factory.resetDS clears it.
	 */
	public static CxsUtilisateurDS getInstance() {
		if(instance == null) {
			instance = new CxsUtilisateurDS("cxsUtilisateurDS");
		}
		return instance;
	}

	protected CxsUtilisateurDS(String id) {

		super(id);

		// The user's own fields are set before any linked group is added.
		setTableFields(generateAllFields());

		// The user's direct links (service, agency and the agency's company) are added with 1, and
		// every later group with 2. The string is the dotted property path from the user object,
		// e.g. "cxsAgence.cxsSociete" reaches the company through the agency.
		addCXFields(CxsServiceDS.generateMinFields(), 1, "cxsService");
		addCXFields(CxsAgenceDS.generateMinFields(), 1, "cxsAgence");
		addCXFields(CxsSocieteDS.generateMinFields(), 1, "cxsAgence.cxsSociete");
		addCxsAdresseFields(2, "cxsAgence.cxsAdresse", PREFIX_ADR_AGE);

		// Local + batiment + site
		addCXFields(CxsLocalDS.generateMinFields(), 2, "cxsLocal");

		addCXFields(CxsBatimentDS.generateMinFields(), 2, "cxsLocal.cxsBatiment");
		addCXFields(CxsSiteDS.generateMinFields(), 2, "cxsLocal.cxsBatiment.cxsSite");

		addCxsAdresseFields(2, "cxsLocal.cxsBatiment.cxsAdresse", PREFIX_ADR_BAT);

		addCXFields(CxsLocalTypeDS.generateAllFields(), 2, "cxsLocal.cxsLocalType");

		// Fonction Occuper par l'utilisateur
		addCXFields(CxsFonctionUtiDS.generateAllFields(), 2, "cxsFonctionUti");

		// The user's own address takes no prefix, unlike the agency and building addresses above.
		addCxsAdresseFields(2, "cxsAdresse");
	}

	public static List<DataSourceField> generateAllFields() {
		// Assumes the generated map already holds the civilite and sex entries; a missing key
		// would make get return null before setValueMap.
		Map<String, DataSourceField> fieldsMap = generateAllFieldsMap("cxsUtilisateur");
		fieldsMap.get(UTI_CIVILITE).setValueMap(CxfClientUtils.getCiviliteValues());
		fieldsMap.get(UTI_SEX).setValueMap(CxfClientUtils.getSexValues());
		// put replaces any generated parent field with an integer field under the same key, so the
		// list keeps a single entry for it.
		fieldsMap.put(UTI_PARENT, new DataSourceIntegerField(UTI_PARENT));
		return new ArrayList<DataSourceField>(fieldsMap.values());
	}
	public static List<DataSourceField> generateMinFields() {
		// Keeps only id, last name and first name, the same three values that copyTableMini reads.
		Map<String, DataSourceField> fieldsMap = generateSelFieldsMap("cxsUtilisateur", Arrays.asList(UTI_ID, UTI_NOM, UTI_PRENOM));
		return new ArrayList<DataSourceField>(fieldsMap.values());
	}
	@Override
	public void copyTableMini(Record rec, CxsUtilisateurInfo cxfObject) {
		copyTableMini(rec, cxfObject, "");
	}
	/**
	 * A null prefix is treated as "", so with no prefix the keys read are plain "cxsUti_id",
	 * "cxsUti_nom" and "cxsUti_prenom"; with prefix "x$" they become "x$cxsUti_id" and so on.
	 */
	public void copyTableMini(Record rec, CxsUtilisateurInfo cxfObject, String prefix) {
		if(rec == null || cxfObject == null) return;
		prefix = prefix == null ? "" : prefix;
		// The id is copied only when the record holds one, so an id already on the object
		// survives. Name and first name are always written and become null when absent.
		if (rec.getAttributeAsString(prefix + UTI_ID) != null) cxfObject.setId(rec.getAttributeAsInt(prefix + UTI_ID));
		cxfObject.setNom(rec.getAttributeAsString(prefix + UTI_NOM));
		cxfObject.setPrenom(rec.getAttributeAsString(prefix + UTI_PRENOM));
	}
	@Override
	public void copyTableOnly(Record rec, CxsUtilisateurInfo cxfObject) {
		if(rec == null || cxfObject == null) return;
		// Unlike the prefixed overload, this reads the plain keys and every user column.
		if (rec.getAttributeAsString(UTI_ID) != null) cxfObject.setId(rec.getAttributeAsInt(UTI_ID));
		cxfObject.setNom(rec.getAttributeAsString(UTI_NOM));
		cxfObject.setPrenom(rec.getAttributeAsString(UTI_PRENOM));
		cxfObject.setCivilite(rec.getAttributeAsString(UTI_CIVILITE));
		cxfObject.setSex(rec.getAttributeAsString(UTI_SEX));
		cxfObject.setMatricule(rec.getAttributeAsString(UTI_MATRICULE));
		cxfObject.setEmailPro(rec.getAttributeAsString(UTI_EMAIL_PRO));
		cxfObject.setTelPro(rec.getAttributeAsString(UTI_TEL_PRO));
		cxfObject.setPortablePro(rec.getAttributeAsString(UTI_PORTABLE_PRO));
		cxfObject.setFaxPro(rec.getAttributeAsString(UTI_FAX_PRO));
		cxfObject.setImage(rec.getAttributeAsString(UTI_IMAGE));
		// Each date is read only when present, so a date already on the object is kept when the
		// record lacks that key.
		if (rec.getAttributeAsString(UTI_DATE_NAISSANCE) != null) cxfObject.setDateNaissance(validateDate(rec.getAttributeAsDate(UTI_DATE_NAISSANCE)));
		if (rec.getAttributeAsString(UTI_DATE_EMBAUCHE) != null) cxfObject.setDateEmbauche(validateDate(rec.getAttributeAsDate(UTI_DATE_EMBAUCHE)));
		if (rec.getAttributeAsString(UTI_DATE_DEPART) != null) cxfObject.setDateDepart(validateDate(rec.getAttributeAsDate(UTI_DATE_DEPART)));
		// The parent object is replaced only when the record carries a parent id; otherwise the
		// existing parent stays.
		if (rec.getAttributeAsString(UTI_PARENT) != null) {
			// Only the parent id is known here
			cxfObject.setParent(new CxsUtilisateurInfo());
			cxfObject.getParent().setId(rec.getAttributeAsInt(UTI_PARENT));
		}
		cxfObject.setEmailPerso(rec.getAttributeAsString(UTI_EMAIL_PERSO));
		cxfObject.setTelPerso(rec.getAttributeAsString(UTI_TEL_PERSO));
		cxfObject.setPortablePerso(rec.getAttributeAsString(UTI_PORTABLE_PERSO));
		cxfObject.setFaxPerso(rec.getAttributeAsString(UTI_FAX_PERSO));
	}
	@Override
	public void copyValues(Record rec, CxsUtilisateurInfo cxfObject) {
		// Nothing is copied when either argument is null.
		if(rec == null || cxfObject == null) return;

		// Table detail
		copyTableDetail(rec, cxfObject);

		// Table(s) lié(s)
		cxfObject.setCxsService(new CxsServiceInfo());
		// Service and agency objects are always replaced with new ones, even when the record has
		// none of their values.
		CxsServiceDS.getInstance().copyTableOnly(rec, cxfObject.getCxsService());
		cxfObject.setCxsAgence(new CxsAgenceInfo());
		CxsAgenceDS.getInstance().copyTableOnly(rec, cxfObject.getCxsAgence());
		cxfObject.getCxsAgence().setCxsSociete(new CxsSocieteInfo());
		// The company is read through CxsSocieteDSList and only in its minimal form, unlike the
		// service and agency.
		CxsSocieteDSList.getInstance().copyTableMini(rec, cxfObject.getCxsAgence().getCxsSociete());

		// Local and function are created only when their id key is present; otherwise the object's
		// current values are left as they are.
		if(rec.getAttributeAsString("cxsLoc_id") != null) {
			cxfObject.setCxsLocal(new CxsLocalInfo());
			CxsLocalDS.getInstance().copyTableMini(rec, cxfObject.getCxsLocal());
		}

		if(rec.getAttributeAsString("cxsFon_id") != null) {
			cxfObject.setCxsFonctionUti(new CxsFonctionUtiInfo());
			CxsFonctionUtiDS.getInstance().copyTableOnly(rec, cxfObject.getCxsFonctionUti());
		}

		// Only the user's own, unprefixed address is read back.
		cxfObject.setCxsAdresse(new CxsAdresseInfo());
		CxsAdresseDS.getInstance().copyTableMini(rec, cxfObject.getCxsAdresse());
	}

	// From object to record

	@Override
	public void copyTableMini(CxsUtilisateurInfo cxfObject, Record rec) {
		copyTableMini(cxfObject, rec, "");
	}
	public void copyTableMini(CxsUtilisateurInfo cxfObject, Record rec, String prefix) {
		// A null prefix becomes "", so the keys match those read by the record-to-object overload
		// with the same prefix.
		if(rec == null || cxfObject == null) return;
		prefix = prefix == null ? "" : prefix;
		rec.setAttribute(prefix + UTI_ID, cxfObject.getId());
		rec.setAttribute(prefix + UTI_NOM, cxfObject.getNom());
		rec.setAttribute(prefix + UTI_PRENOM, cxfObject.getPrenom());
		// The complete name is written for display, but the record-to-object overload does not
		// read it back.
		rec.setAttribute(prefix + UTI_COMPLETE_NAME, cxfObject.getCompleteName());
	}
	@Override
	public void copyTableOnly(CxsUtilisateurInfo cxfObject, Record rec) {
		if(rec == null || cxfObject == null) return;
		rec.setAttribute(UTI_ID, cxfObject.getId());
		rec.setAttribute(UTI_NOM, cxfObject.getNom());
		rec.setAttribute(UTI_PRENOM, cxfObject.getPrenom());
		rec.setAttribute(UTI_CIVILITE, cxfObject.getCivilite());
		rec.setAttribute(UTI_SEX, cxfObject.getSex());
		rec.setAttribute(UTI_MATRICULE, cxfObject.getMatricule());
		rec.setAttribute(UTI_EMAIL_PRO, cxfObject.getEmailPro());
		rec.setAttribute(UTI_TEL_PRO, cxfObject.getTelPro());
		rec.setAttribute(UTI_PORTABLE_PRO, cxfObject.getPortablePro());
		rec.setAttribute(UTI_FAX_PRO, cxfObject.getFaxPro());
		rec.setAttribute(UTI_IMAGE, cxfObject.getImage());
		rec.setAttribute(UTI_DATE_NAISSANCE, cxfObject.getDateNaissance());
		rec.setAttribute(UTI_DATE_EMBAUCHE, cxfObject.getDateEmbauche());
		rec.setAttribute(UTI_DATE_DEPART, cxfObject.getDateDepart());
		// Parent id and parent title are both null when there is no parent, so a record reused for
		// a different user carries no stale parent.
		rec.setAttribute(UTI_PARENT, cxfObject.getParent() != null ? cxfObject.getParent().getId() : null);
		rec.setAttribute(UTI_PARENT_TITLE, cxfObject.getParent() != null ? cxfObject.getParent().getCompleteName() : null);
		rec.setAttribute(UTI_COMPLETE_NAME, cxfObject.getCompleteName());
		rec.setAttribute(UTI_EMAIL_PERSO, cxfObject.getEmailPerso());
		rec.setAttribute(UTI_TEL_PERSO, cxfObject.getTelPerso());
		rec.setAttribute(UTI_PORTABLE_PERSO, cxfObject.getPortablePerso());
		rec.setAttribute(UTI_FAX_PERSO, cxfObject.getFaxPerso());
	}
	@Override
	public void copyValues(CxsUtilisateurInfo cxfObject, Record rec) {
		if(rec == null || cxfObject == null) return;

		// Table detail
		copyTableDetail(cxfObject, rec);

		// Table(s) lié(s)
		CxsServiceDS.getInstance().copyTableOnly(cxfObject.getCxsService(), rec);
		CxsAgenceDS.getInstance().copyTableMini(cxfObject.getCxsAgence(), rec);
		// The nested lookups are guarded, so a missing agency, local or building skips its
		// children instead of dereferencing null.
		if(cxfObject.getCxsAgence() != null) {
			CxsSocieteDSList.getInstance().copyTableMini(cxfObject.getCxsAgence().getCxsSociete(), rec);
			// The agency address is written under "uaa$" and the building address under "uba$",
			// matching the constructor's field declarations.
			CxsAdresseDS.getInstance().copyTableMini(cxfObject.getCxsAgence().getCxsAdresse(), rec, PREFIX_ADR_AGE);
		}

		CxsLocalDS.getInstance().copyTableMini(cxfObject.getCxsLocal(), rec);
		if(cxfObject.getCxsLocal() != null) {
			CxsBatimentDS.getInstance().copyTableMini(cxfObject.getCxsLocal().getCxsBatiment(), rec);
			if(cxfObject.getCxsLocal().getCxsBatiment() != null) {
				CxsSiteDS.getInstance().copyTableMini(cxfObject.getCxsLocal().getCxsBatiment().getCxsSite(), rec);
				CxsAdresseDS.getInstance().copyTableMini(cxfObject.getCxsLocal().getCxsBatiment().getCxsAdresse(), rec, PREFIX_ADR_BAT);
			}
			CxsLocalTypeDS.getInstance().copyTableOnly(cxfObject.getCxsLocal().getCxsLocalType(), rec);
		}

		// The function is written in minimal form here but read back in full by copyValues(Record,
		// …).
		CxsFonctionUtiDS.getInstance().copyTableMini(cxfObject.getCxsFonctionUti(), rec);

		CxsAdresseDS.getInstance().copyTableMini(cxfObject.getCxsAdresse(), rec);
	}

	@Override
	public CxsUtilisateurInfo getNewDataObjectInstance() {
		return new CxsUtilisateurInfo();
	}

	/**
	 * resetDS destroys the current instance and clears it, and getDS returns getInstance(), so the
	 * call after a reset builds a new data source.
	 */
	public static class Factory implements IDSFactory {
		public Factory() { }
		@Override
		public void resetDS() {
			if(instance == null) return;
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}
	}

	@Override
	public CxsUtilisateurServiceAsync getServiceAsync() {
		// The async proxy is obtained through GWT deferred binding from the synchronous service
		// interface.
		return GWT.create(CxsUtilisateurService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsUtilisateur";
	}
	@Override
	public String getCxPKAttribute() {
		return UTI_ID;
	}
	@Override
	public String getCxTitleAttribute() {
		// Same key as UTI_COMPLETE_NAME, the value that copyTableMini and copyTableOnly write for
		// display.
		return "cxsUti_completeName";
	}
	@Override
	public String getCxRechAttribute() {
		// Comma-separated list of the two attribute names, last name then first name.
		return "cxsUti_nom,cxsUti_prenom";
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

}
