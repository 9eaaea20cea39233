package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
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

/**
 * Web Service Smart GWT-RPC pour l'objet CxsService
 * 
 */
public class CxsServiceDS extends CxfGenericGwtRpcDataSource<CxsServiceInfo, CxsServiceServiceAsync> {
	// Chaque attribut du composant doit etre declare ici, comme suit :
	public static final String SER_ID = "cxsSer_id";
	public static final String SER_NOM = "cxsSer_nom";
	public static final String SER_CODE = "cxsSer_code";
	public static final String SER_DESCRIPTION = "cxsSer_description";
	public static final String SER_EMAIL = "cxsSer_email";
	public static final String SER_ACTIF = "cxsSer_actif";	
	public static final String SER_HIERARCHY_TITLE = "cxsSer_hierarchyTitle";
	/**
	 * The hierarchy title and ids are only carried between record and object; nothing in this
	 * class builds them.
	 */
	public static final String SER_HIERARCHY_IDS = "cxsSer_hierarchyIds";
	public static final String SER_PARENT = "cxsSer_parent";
	public static final String SER_PARENT_TITLE = "cxsSer_parentTitle";

	/**
	 * Shared by getInstance and Factory; resetDS sets it back to null so the next getInstance
	 * builds a fresh DataSource.
	 */
	private static CxsServiceDS instance = null;	
	/**
	 * Retourne l'instance du DataSource
	 */
	public static CxsServiceDS getInstance() {
		if (instance == null) {
			instance = new CxsServiceDS("cxsServiceDS");
		}    	
		return instance;
	}

	protected CxsServiceDS(String id) {
		super(id);
		
        setTableFields(generateAllFields());
		
        // Generer les foreign DS fields ici       
        addCXFields(CxsSocieteDS.generateMinFields(), 1, "cxsSociete");
        // Foreign fields for the company and for the manager user are added under the prefixes
        // "cxsSociete" and "responsable", so both related objects share the record with the
        // service's own fields.
        addCXFields(CxsUtilisateurDS.generateMinFields(), 2, "responsable");
	}

	public static List<DataSourceField> generateAllFields () {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsService");
				
		//Ajouter ou modifier des champs ici
		generatedFieldsMap.put(SER_PARENT, new DataSourceIntegerField(SER_PARENT));
		
		// SER_PARENT is put into the map after generation, so it always replaces any generated
		// field of that name with an integer field holding the parent id.
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	public static List<DataSourceField> generateMinFields () {
		// These four attributes are what other DataSources embed for a service; copyTableMini in
		// both directions handles exactly this set.
		List<String> fieldsNameList = Arrays.asList(SER_ID, SER_NOM, SER_CODE, SER_HIERARCHY_TITLE);
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsService", fieldsNameList);
				
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/**
	 * Copie les attributs mini de la ligne dans la donnee
	 * @param record la ligne, src de la donnee
	 * @param obj l'objet ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(Record record, CxsServiceInfo obj) {
		if (record == null || obj == null)
			return;
		
		if (record.getAttributeAsString(SER_ID) != null)
			obj.setId(record.getAttributeAsInt(SER_ID));
		obj.setNom(record.getAttributeAsString(SER_NOM));
		obj.setCode(record.getAttributeAsString(SER_CODE));
        obj.setHierarchyTitle(record.getAttributeAsString(SER_HIERARCHY_TITLE));				
	}
	
	@Override	
	public void copyTableOnly(Record record, CxsServiceInfo obj) {
	    if (record == null || obj == null)
	        return;
	        
		if (record.getAttributeAsString(SER_ID) != null)
			obj.setId(record.getAttributeAsInt(SER_ID));
		obj.setNom(record.getAttributeAsString(SER_NOM));
		obj.setCode(record.getAttributeAsString(SER_CODE));
		obj.setDescription(record.getAttributeAsString(SER_DESCRIPTION));
		obj.setEmail(record.getAttributeAsString(SER_EMAIL));
		// An absent flag leaves actif unchanged; a present one maps true to 1 and false to 0.
		if(record.getAttributeAsString(SER_ACTIF) != null) 
			obj.setActif((record.getAttributeAsBoolean(SER_ACTIF)) ? 1 : 0);
		obj.setHierarchyTitle(record.getAttributeAsString(SER_HIERARCHY_TITLE));
        obj.setHierarchyIds(record.getAttributeAsString(SER_HIERARCHY_IDS));				
		// The parent is rebuilt as a bare CxsServiceInfo carrying only its id, so other parent
		// attributes are lost on the way back.
		if(record.getAttributeAsString(SER_PARENT) != null) {
			obj.setParent(new CxsServiceInfo());
			obj.getParent().setId(record.getAttributeAsInt(SER_PARENT));
		}				
	}

	/**
	 * Copie les attributs mini de la donnee dans la ligne
	 * @param obj l'objet, src de la donnee
	 * @param record la ligne ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(CxsServiceInfo obj, Record record) {
		if (obj == null || record == null)
			return;
		record.setAttribute(SER_ID, obj.getId()); 
		record.setAttribute(SER_NOM, obj.getNom());
		record.setAttribute(SER_CODE, obj.getCode()); 		
        record.setAttribute(SER_HIERARCHY_TITLE, obj.getHierarchyTitle());
	}
	
	@Override
	public void copyTableOnly(CxsServiceInfo obj, Record record) {
	    if (obj == null || record == null)
	        return;
	        
		record.setAttribute(SER_ID, obj.getId()); 
		record.setAttribute(SER_NOM, obj.getNom());
 		record.setAttribute(SER_CODE, obj.getCode());  
 		record.setAttribute(SER_DESCRIPTION, obj.getDescription());
 		record.setAttribute(SER_EMAIL, obj.getEmail());
		// Reverse of the mapping in copyTableOnly(Record, CxsServiceInfo): the integer flag
		// becomes a boolean for the grid.
		record.setAttribute(SER_ACTIF, toBoolean(obj.getActif()));
		record.setAttribute(SER_HIERARCHY_TITLE, obj.getHierarchyTitle());
        record.setAttribute(SER_HIERARCHY_IDS, obj.getHierarchyIds());
		record.setAttribute(SER_PARENT, (obj.getParent() != null) ? obj.getParent().getId() : null);
        // The parent title shown is the parent's hierarchy title, not its name, and it is never
        // read back into the object.
        record.setAttribute(SER_PARENT_TITLE, (obj.getParent() != null) ? obj.getParent().getHierarchyTitle() : null);				
	}

	/**
	 * Copie tous les attributs de la ligne dans la donnee
	 * @param record la ligne, src de la donnee
	 * @param obj l'objet ou on ecrit la donnee
	 */
	@Override
	public void copyValues(Record record, CxsServiceInfo obj) {
		if (record == null || obj == null)
			return;
		
		this.copyTableOnly(record, obj);
		
		// Copie ici les copies internes et references externes
		//pour la classe externe CxsSociete	
		obj.setCxsSociete(new CxsSocieteInfo());	
		// The company object is always created, even when the record has no company attributes, so
		// obj.getCxsSociete() is never null after this call.
		CxsSocieteDSList.getInstance().copyTableMini(record, obj.getCxsSociete());
		//pour la classe externe CxsUtilisateur	
		if (record.getAttributeAsString("cxsUti_id") != null) {
			obj.setResponsable(new CxsUtilisateurInfo());
			CxsUtilisateurDS.getInstance().copyTableMini(record, obj.getResponsable());
		}			
	}

	/**
	 * Copie tous les attributs de la donnee dans la ligne
	 * @param obj l'objet, src de la donnee
	 * @param record la ligne ou on ecrit la donnee
	 */
	@Override
	public void copyValues(CxsServiceInfo obj, Record record) {
		if (obj == null || record == null)
			return;
		this.copyTableOnly(obj, record);
		
		// Copie ici les copies internes et references externes
		//pour la classe externe CxsSociete	
		CxsSocieteDSList.getInstance().copyTableMini(obj.getCxsSociete(), record);
		//pour la classe externe CxsUtilisateur	
		CxsUtilisateurDS.getInstance().copyTableMini(obj.getResponsable(), record);		
	}

	@Override
	public CxsServiceInfo getNewDataObjectInstance() {
		return new CxsServiceInfo();
	}

	@Override
	public CxsServiceServiceAsync getServiceAsync() {
		return GWT.create(CxsServiceService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsService";
	}

	@Override
	public String getCxPKAttribute() {
		return SER_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return SER_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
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
