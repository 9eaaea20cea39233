package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Web Service Smart GWT-RPC pour l'objet CxsRole
 * 
 */
public class CxsRoleDS extends CxfGenericGwtRpcDataSource<CxsRoleInfo, CxsRoleServiceAsync> {
	// Chaque attribut du composant doit etre declare ici, comme suit :
	public static final String ROL_ID = "cxsRol_id";
	public static final String ROL_NOM = "cxsRol_nom";
    
    public static final String ROF_ID = "cxsRof_id";
    public static final String ROF_NOM = "cxsRof_nom";
    public static final String ROF_ACCESS = "cxsRof_access";
    
    public static final String ROL_FUNCTIONS = "cxsRol_functions";

    public static final String ROF_SETTINGS_ID = "cxsRof_settingsId";
    public static final String ROF_SETTINGS_KEY = "cxsRof_settingsKey";
    public static final String ROF_SETTINGS_DESCRIPTION = "cxsRof_settingsDescription";
    public static final String ROF_SETTINGS_VALUE = "cxsRof_settingsValue";

					
	/**
	 * Shared by getInstance and Factory; resetDS sets it back to null so the next getInstance
	 * builds a fresh DataSource.
	 */
	private static CxsRoleDS instance = null;	
	/**
	 * Retourne l'instance du DataSource
	 */
	public static CxsRoleDS getInstance() {
		// Lazy creation with no locking: the client runs on a single thread, so only one instance
		// is ever built per reset.
		if (instance == null) {
			instance = new CxsRoleDS("cxsRoleDS");
		}    	
		return instance;
	}

	protected CxsRoleDS(String id) {
		super(id);

		// Fields come from generateAllFieldsMap keyed by the object name, so a new attribute needs
		// no change here unless its field must be overridden.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields () {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsRole");
				
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/**
	 * Copie les attributs mini de la ligne dans la donnee
	 * @param record la ligne, src de la donnee
	 * @param obj l'objet ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(Record record, CxsRoleInfo obj) {
		if (record == null || obj == null)
			return;
		
		// The id is copied only when present, so a record without an id leaves the object's
		// existing id untouched instead of overwriting it with a default.
		if (record.getAttributeAsString(ROL_ID) != null)
			obj.setId(record.getAttributeAsInt(ROL_ID));
		obj.setNom(record.getAttributeAsString(ROL_NOM));
	}
	
	@Override
    public void copyTableOnly(Record record, CxsRoleInfo obj) {
        if (record == null || obj == null)
            return;
        
		if (record.getAttributeAsString(ROL_ID) != null)
			obj.setId(record.getAttributeAsInt(ROL_ID));
		obj.setNom(record.getAttributeAsString(ROL_NOM));
	}

	/**
	 * Copie tous les attributs de la ligne dans la donnee
	 * @param record la ligne, src de la donnee
	 * @param obj l'objet ou on ecrit la donnee
	 */
	@Override
	public void copyTableDetail(Record record, CxsRoleInfo obj) {
		if (record == null || obj == null)
			return;
		
		// The detail copy builds on copyTableOnly; the role functions are then appended to
		// whatever functions the object already holds, so a reused object collects duplicates.
		this.copyTableOnly(record, obj);
		
		// Functions are read only when the attribute exists; an absent attribute leaves the
		// object's function list unchanged.
		if (record.getAttribute(ROL_FUNCTIONS) != null) {	
			Record[] arrFonctions = record.getAttributeAsRecordArray(ROL_FUNCTIONS);
			for (int i = 0; i < arrFonctions.length; i++) {
				CxsRoleFonctionInfo fonction = new CxsRoleFonctionInfo();
				
				// Same rule as the role id: a function without an id keeps the default id of a new
				// CxsRoleFonctionInfo.
				if(arrFonctions[i].getAttributeAsString(ROF_ID) != null)
					fonction.setId(arrFonctions[i].getAttributeAsInt(ROF_ID));
				fonction.setNom(arrFonctions[i].getAttributeAsString(ROF_NOM));
				fonction.setAccess(arrFonctions[i].getAttributeAsString(ROF_ACCESS));
				
				obj.addRoleFonction(fonction);
			}			
		}		
	}

	/**
	 * Copie les attributs mini de la donnee dans la ligne
	 * @param obj l'objet, src de la donnee
	 * @param record la ligne ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(CxsRoleInfo obj, Record record) {
		if (obj == null || record == null)
			return;
		
		record.setAttribute(ROL_ID, obj.getId()); 
		record.setAttribute(ROL_NOM, obj.getNom());					
	}
	
	@Override	
	public void copyTableOnly(CxsRoleInfo obj, Record record) {
	    if (obj == null || record == null)
	        return;
	        
		record.setAttribute(ROL_ID, obj.getId()); 
		record.setAttribute(ROL_NOM, obj.getNom());		
	}

	/**
	 * Copie tous les attributs de la donnee dans la ligne
	 * @param obj l'objet, src de la donnee
	 * @param record la ligne ou on ecrit la donnee
	 */
	@Override
	public void copyTableDetail(CxsRoleInfo obj, Record record) {
		if (obj == null || record == null)
			return;
		this.copyTableOnly(obj, record);
		
		// An empty or null function list writes nothing, so a record that already has functions
		// keeps its old array instead of being cleared.
		if (obj.getRoleFonctions() != null && obj.getRoleFonctions().size() > 0) {
			Record[] arrFunctions = new Record[obj.getRoleFonctions().size()];
			int i = 0;
			for(CxsRoleFonctionInfo fonction: obj.getRoleFonctions()) {
				// Each function gets its own record, and its index follows the iteration order of
				// getRoleFonctions, so the array has no gaps.
				arrFunctions[i] = new ListGridRecord();
				
				arrFunctions[i].setAttribute(ROF_ID, fonction.getId());
				arrFunctions[i].setAttribute(ROF_NOM, fonction.getNom());
				arrFunctions[i].setAttribute(ROF_ACCESS, fonction.getAccess());
				
				i++;
			}
			
			record.setAttribute(ROL_FUNCTIONS, arrFunctions);
		}				
	}

	@Override
	public CxsRoleInfo getNewDataObjectInstance() {
		return new CxsRoleInfo();
	}

	@Override
	public CxsRoleServiceAsync getServiceAsync() {
		return GWT.create(CxsRoleService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsRole";
	}

	@Override
	public String getCxPKAttribute() {
		return ROL_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return ROL_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	/**
	 * Lets generic code get the singleton and reset it without knowing the concrete class; resetDS
	 * destroys the DataSource before dropping the reference.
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
