/*
 * Maps CxsBatiment rows between SmartGWT Records and CxsBatimentInfo, and flattens three related
 * objects into the same record. The constructor appends the batiment-type, site and address fields
 * to the batiment's own fields. copyValues then fills or reads those nested infos by delegating to
 * the singletons of CxsBatimentTypeDS, CxsSiteDS and CxsAdresseDS on that one record.
 * generateMinFields offers the id, nom and image subset that the mini read copies. Like its
 * siblings, it is a lazily built singleton that Factory can destroy.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;
import com.jalreria.framework.shared.info.CxsSiteInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsBatimentDS extends CxfGenericGwtRpcDataSource<CxsBatimentInfo, CxsBatimentServiceAsync> {

	public static final String BAT_ID = "cxsBat_id";
	public static final String BAT_NOM = "cxsBat_nom";
	public static final String BAT_TEL = "cxsBat_tel";
	public static final String BAT_FAX = "cxsBat_fax";
	public static final String BAT_IMAGE = "cxsBat_image";
	public static final String BAT_NBR_ETAGES = "cxsBat_nbrEtages";
	public static final String BAT_COMPLETE_NAME = "cxsBat_completeName";
	public static final String BAT_SURFACE = "cxsBat_surface";
	public static final String BAT_NB_UTI = "cxsBat_nbUti";
	
	/**
	 * The shared instance, null before the first getInstance call and after Factory.resetDS.
	 */
	private static CxsBatimentDS instance = null;

	public static CxsBatimentDS getInstance() {     
		if (instance == null) {
			instance = new CxsBatimentDS("cxsBatimentDS");
		}
		return instance;
	}

	/**
	 * Own fields go in first, then the type, site and address fields. This lets one flat record
	 * carry a batiment together with its related objects.
	 */
	protected CxsBatimentDS(String id) {
		super(id);
		setTableFields(generateAllFields());
		addCXFields(CxsBatimentTypeDS.generateAllFields(), 2, "cxsBatimentType");
		addCXFields(CxsSiteDS.generateAllFields(), 1, "cxsSite");
		addCxsAdresseFields(2, "cxsAdresse");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsBatiment");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	/**
	 * Selects only id, nom and image, the same keys that copyTableMini(Record, info) reads. The
	 * generated map is copied into a new list.
	 */
	public static List<DataSourceField> generateMinFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsBatiment", Arrays.asList(CxsBatimentDS.BAT_ID, CxsBatimentDS.BAT_NOM, CxsBatimentDS.BAT_IMAGE));
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record record, CxsBatimentInfo info) {
		if (record == null || info == null) {
			return;
		}
		// The id is read only when present, so an absent id keeps the info's current id. Nom and
		// image are copied without a check and become null when absent.
		if (record.getAttributeAsString(BAT_ID) != null)
			info.setId(record.getAttributeAsInt(BAT_ID));
		info.setNom(record.getAttributeAsString(BAT_NOM));
		info.setImage(record.getAttributeAsString(BAT_IMAGE));
	}
	
	@Override
	public void copyTableOnly(Record record, CxsBatimentInfo info) {
		if (record == null || info == null) {
			return;
		}
		if (record.getAttributeAsString(BAT_ID) != null)
			info.setId(record.getAttributeAsInt(BAT_ID));
		info.setNom(record.getAttributeAsString(BAT_NOM));
		info.setTel(record.getAttributeAsString(BAT_TEL));
		info.setFax(record.getAttributeAsString(BAT_FAX));
		info.setImage(record.getAttributeAsString(BAT_IMAGE));		
		// The floor count is read only when present, so an absent value leaves the info's count
		// unchanged.
		if (record.getAttributeAsString(BAT_NBR_ETAGES) != null)
			info.setNbrEtages(record.getAttributeAsInt(BAT_NBR_ETAGES));		
	}
		
	@Override
	public void copyValues(Record record, CxsBatimentInfo info) {
		if (record == null || info == null) {
			return;
		}
		// The batiment's own columns are handled by copyTableDetail first. The nested objects are
		// then built from the same flat record.
		copyTableDetail(record, info);
		// The type info is created only when the record holds the type's id key cxsBatt_id;
		// otherwise the info's existing type is left as it was. Site and address are created every
		// time, so a copy read this way always has both, even if their fields are null.
		if (record.getAttribute("cxsBatt_id") != null) {
			info.setCxsBatimentType(new CxsBatimentTypeInfo());
			CxsBatimentTypeDS.getInstance().copyTableOnly(record, info.getCxsBatimentType());
		}
		info.setCxsSite(new CxsSiteInfo());
		CxsSiteDS.getInstance().copyTableOnly(record, info.getCxsSite());
		info.setCxsAdresse(new CxsAdresseInfo());
		CxsAdresseDS.getInstance().copyTableMini(record, info.getCxsAdresse());
		// The address is tagged with cxsBatiment as both parent and usage type, values that the
		// record itself does not carry.
		info.getCxsAdresse().setParentType("cxsBatiment");
		info.getCxsAdresse().setUsageType("cxsBatiment");
	}
	
	@Override
	public void copyTableMini(CxsBatimentInfo info, Record record) { 
		if (record == null || info == null) {
			return;
		}
		record.setAttribute(BAT_ID, info.getId());
		record.setAttribute(BAT_NOM, info.getNom());
		record.setAttribute(BAT_IMAGE, info.getImage());
		// Mini writes also include the complete name, which is the title attribute, although
		// copyTableMini(Record, info) does not read it back.
		record.setAttribute(BAT_COMPLETE_NAME, info.getCompleteName());
	}
	
	@Override
	public void copyTableOnly(CxsBatimentInfo info, Record record) {
		if (record == null || info == null) {
			return;
		}
		record.setAttribute(BAT_ID, info.getId());
		record.setAttribute(BAT_NOM, info.getNom());
		record.setAttribute(BAT_TEL, info.getTel());
		record.setAttribute(BAT_FAX, info.getFax());	
		record.setAttribute(BAT_IMAGE, info.getImage());	
		record.setAttribute(BAT_NBR_ETAGES, info.getNbrEtages());	
		// Complete name, surface and user count are written to the record, but
		// copyTableOnly(Record, info) does not read them back into the info.
		record.setAttribute(BAT_COMPLETE_NAME, info.getCompleteName());
		record.setAttribute(BAT_SURFACE, info.getSurface());
		record.setAttribute(BAT_NB_UTI, info.getNbUtilisateurs());		
	}
	
	@Override
	public void copyValues(CxsBatimentInfo info, Record record) {
		if (record == null || info == null) {
			return;
		}
		// The nested infos are passed exactly as their getters return them, so a batiment with no
		// type, site or address hands null to the other data source's copy method.
		copyTableDetail(info, record);
		CxsBatimentTypeDS.getInstance().copyTableOnly(info.getCxsBatimentType(), record);
		CxsSiteDS.getInstance().copyTableOnly(info.getCxsSite(), record);
		CxsAdresseDS.getInstance().copyTableMini(info.getCxsAdresse(), record);
		
	}

	@Override
	public CxsBatimentInfo getNewDataObjectInstance() {
		return new CxsBatimentInfo();
	}

	@Override
	public CxsBatimentServiceAsync getServiceAsync() {
		return GWT.create(CxsBatimentService.class);		
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsBatiment";
	}
	
	@Override
	public String getCxPKAttribute() {
		return BAT_ID;
	}
	
	@Override
	public String getCxTitleAttribute() {
		// The complete name is the title attribute, while getCxRechAttribute below points at nom
		// instead.
		return BAT_COMPLETE_NAME;
	}
	
	@Override
	public String getCxRechAttribute() {
		return BAT_NOM;
	}
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	/**
	 * resetDS is a no-op when nothing was built. Otherwise it destroys the data source and clears
	 * the field, so getDS rebuilds it, including the related fields.
	 */
	public static class Factory implements IDSFactory {	

		@Override
		public void resetDS() {
			if (instance == null) return;
			
			instance.destroy(); 
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}
	}
}
