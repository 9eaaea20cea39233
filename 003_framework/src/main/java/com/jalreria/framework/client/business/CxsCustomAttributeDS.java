/*
 * Client-side SmartGWT data source for custom attribute definitions, translating between grid
 * records keyed by the cxsCua_ names and CxsCustomAttributeInfo objects exchanged over GWT RPC.
 * One shared instance is built lazily by getInstance and dropped by Factory.resetDS, after which
 * the next call builds a new one. The field list is built once at construction by
 * generateAllFields, which CxsCustomAttributeValueDS also calls so that its records carry these
 * columns. The copy methods come in two widths: the mini pair moves little more than the key,
 * while the table-only pair moves every column.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsCustomAttributeDS extends CxfGenericGwtRpcDataSource<CxsCustomAttributeInfo, CxsCustomAttributeServiceAsync> {
	// start static constants
	public static final String CUA_ID                   = "cxsCua_id";
	public static final String CUA_OBJECT_NAME          = "cxsCua_objectName"; 
	public static final String CUA_NOM                  = "cxsCua_nom"; 
	public static final String CUA_TYPE                 = "cxsCua_type"; 
	public static final String CUA_DECIMALS             = "cxsCua_decimals"; 
	public static final String CUA_PARENT_ID            = "cxsCua_parentId"; 
	public static final String CUA_PARENT_TYPE          = "cxsCua_parentType"; 
	public static final String CUA_PARENT_TITLE         = "cxsCua_parentTitle"; 
    public static final String CUA_ORDER                = "cxsCua_order"; 	
	public static final String CUA_FORMULA              = "cxsCua_formula"; 
	public static final String CUA_VALIDATOR            = "cxsCua_validator";
	public static final String CUA_VISUALCOMPONENT      = "cxsCua_visualComponent";
	public static final String CUA_TRACEIT              = "cxsCua_traceIt";
	public static final String CUA_UPPERCASE            = "cxsCua_uppercase";
	public static final String CUA_UNIQUE               = "cxsCua_unique";
	public static final String CUA_REQUIRED             = "cxsCua_required";
	public static final String CUA_REQUIRED_COND        = "cxsCua_requiredCondition";
	public static final String CUA_SUMMARYFUNCTION      = "cxsCua_summaryFunction";
	public static final String CUA_FOREIGN_OBJECT       = "cxsCua_foreignObject";
	public static final String CUA_FOREIGN_CRITERIA     = "cxsCua_foreignCriteria";
	public static final String CUA_FOREIGNOPENMODE      = "cxsCua_foreignOpenMode";
	public static final String CUA_FOREIGNMAPPING       = "cxsCua_foreignMapping";
	public static final String CUA_EDITABLE_IN_SAISIE   = "cxsCua_editableInSaisie"; 
	public static final String CUA_VIEWINSAISIE         = "cxsCua_viewInSaisie";
	public static final String CUA_VIEWINSEARCH         = "cxsCua_viewInSearch";
	public static final String CUA_VIEWINUPDATELOT      = "cxsCua_viewInUpdateLOT";
	public static final String CUA_DO_NOT_DUPLICATE     = "cxsCua_doNotDuplicate"; 
    public static final String CUA_DEFAULT_VALUE        = "cxsCua_defaultValue";
    public static final String CUA_TEM_CANT_INVENTORY   = "cxsCua_temCantInventory";  
    public static final String CUA_TRANSLATIONS_MAP     = "cxsCua_translations"; 
	// End static constants
	
	
	public static class Factory implements IDSFactory{

		@Override
		public void resetDS() {
			// Nothing to release when no instance has been built yet.
			if(instance == null) return;
			instance.destroy();
			// Clearing the field after destroy makes the next getInstance create a fresh data
			// source instead of handing back a destroyed one.
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsCustomAttributeDS.getInstance();
		}
	
	}
	
	/**
	 * Creates the single instance on first use under the fixed ID cxsCustomAttributeDS; no
	 * synchronization is done, as GWT client code runs on one thread.
	 */
	public static CxsCustomAttributeDS getInstance() {
		if (instance == null) {
             instance = new CxsCustomAttributeDS("cxsCustomAttributeDS");
		}
		return instance;
	}

	private static CxsCustomAttributeDS instance = null;

	
	/**
	 * Protected so callers go through getInstance; the table fields are set straight after the
	 * superclass is built.
	 */
	protected CxsCustomAttributeDS(String id) {
		super(id);
		this.setTableFields(generateAllFields());
		
	}
	
	/**
	 * Takes the generated map for the cxsCustomAttribute object, adds value maps to two of its
	 * fields, then copies the map's values into a new list in the map's iteration order. Both
	 * lookups require the map to hold those keys, since Map.get returns null for a missing one and
	 * the following setValueMap call would then throw.
	 */
	public static List<DataSourceField> generateAllFields(){
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomAttribute");
		
		DataSourceField defaultValueField = generatedFieldsMap.get("cxsCua_defaultValue");
		// Offers the four placeholder tokens as the selectable values of the default value field.
		defaultValueField.setValueMap("${APP:DATE}", "${APP:DATETIME}", "${APP:USER}", "${APP:USERID}");
		
		DataSourceField summaryField = generatedFieldsMap.get("cxsCua_summaryFunction");
		// Summary function choices come from CxfClientUtils rather than from a list fixed here.
		summaryField.setValueMap(CxfClientUtils.getSummaryValues());
		
	
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	

	@Override
	public void copyTableMini(Record fromRecord, CxsCustomAttributeInfo to){
		// Both directions return silently when either side is null, so callers need no checks of
		// their own.
		if (fromRecord == null || to == null) return; 
		// Only the key is copied; reading it as a string first means an absent ID leaves the
		// object's ID untouched instead of passing on a null Integer.
		if(fromRecord.getAttributeAsString(CUA_ID) != null)  to.setId(fromRecord.getAttributeAsInt(CUA_ID));
		
	}

	@Override
	public void copyTableOnly(Record fromRecord, CxsCustomAttributeInfo to){
		if (fromRecord == null || to == null) return; 
		if(fromRecord.getAttributeAsString(CUA_ID) != null)  to.setId(fromRecord.getAttributeAsInt(CUA_ID));
		to.setObjectName(fromRecord.getAttributeAsString(CUA_OBJECT_NAME));
		to.setNom(fromRecord.getAttributeAsString(CUA_NOM));
		if(fromRecord.getAttributeAsString(CUA_TYPE) != null)  to.setType(fromRecord.getAttributeAsInt(CUA_TYPE));
		if(fromRecord.getAttributeAsString(CUA_DECIMALS) != null)  to.setDecimals(fromRecord.getAttributeAsInt(CUA_DECIMALS));
		if(fromRecord.getAttributeAsString(CUA_PARENT_ID) != null)  to.setParentId(fromRecord.getAttributeAsInt(CUA_PARENT_ID));
		to.setParentType(fromRecord.getAttributeAsString(CUA_PARENT_TYPE));
		to.setParentTitle(fromRecord.getAttributeAsString(CUA_PARENT_TITLE));
		if(fromRecord.getAttributeAsString(CUA_ORDER) != null)  to.setOrder(fromRecord.getAttributeAsInt(CUA_ORDER)); 
		to.setFormula(fromRecord.getAttributeAsString(CUA_FORMULA));
		to.setValidator(fromRecord.getAttributeAsString(CUA_VALIDATOR));
		to.setVisualComponent(fromRecord.getAttributeAsString(CUA_VISUALCOMPONENT));
		// Flags are booleans in the record but 1 or 0 on the object, so a true traceIt becomes
		// setTraceIt(1) and a false one setTraceIt(0).
		if(fromRecord.getAttributeAsString(CUA_TRACEIT) != null)  to.setTraceIt(fromRecord.getAttributeAsBoolean(CUA_TRACEIT)?1:0);
		if(fromRecord.getAttributeAsString(CUA_UPPERCASE) != null)  to.setUppercase(fromRecord.getAttributeAsBoolean(CUA_UPPERCASE)?1:0);
		if(fromRecord.getAttributeAsString(CUA_UNIQUE) != null)  to.setUnique(fromRecord.getAttributeAsBoolean(CUA_UNIQUE)?1:0);
		if(fromRecord.getAttributeAsString(CUA_REQUIRED) != null)  to.setRequired(fromRecord.getAttributeAsBoolean(CUA_REQUIRED)?1:0);
		// Read with getAttribute instead of getAttributeAsString, so the stored value is passed on
		// as it is.
		to.setRequiredCondition(fromRecord.getAttribute(CUA_REQUIRED_COND));
		to.setSummaryFunction(fromRecord.getAttributeAsString(CUA_SUMMARYFUNCTION));
		to.setForeignObject(fromRecord.getAttributeAsString(CUA_FOREIGN_OBJECT));
		to.setForeignCriteria(fromRecord.getAttributeAsString(CUA_FOREIGN_CRITERIA));
		if(fromRecord.getAttributeAsString(CUA_FOREIGNOPENMODE) != null)  to.setForeignOpenMode(fromRecord.getAttributeAsInt(CUA_FOREIGNOPENMODE));
		to.setForeignMapping(fromRecord.getAttributeAsString(CUA_FOREIGNMAPPING));
		if(fromRecord.getAttributeAsString(CUA_EDITABLE_IN_SAISIE) != null)  to.setEditableInSaisie(fromRecord.getAttributeAsBoolean(CUA_EDITABLE_IN_SAISIE)?1:0);
		if(fromRecord.getAttributeAsString(CUA_VIEWINSAISIE) != null)  to.setViewInSaisie(fromRecord.getAttributeAsBoolean(CUA_VIEWINSAISIE)?1:0);
		if(fromRecord.getAttributeAsString(CUA_VIEWINSEARCH) != null)  to.setViewInSearch(fromRecord.getAttributeAsBoolean(CUA_VIEWINSEARCH)?1:0);
		if(fromRecord.getAttributeAsString(CUA_VIEWINUPDATELOT) != null)  to.setViewInUpdateLOT(fromRecord.getAttributeAsBoolean(CUA_VIEWINUPDATELOT)?1:0);
		if(fromRecord.getAttributeAsString(CUA_DO_NOT_DUPLICATE) != null)  to.setDoNotDuplicate(fromRecord.getAttributeAsBoolean(CUA_DO_NOT_DUPLICATE)?1:0);
		to.setDefaultValue(fromRecord.getAttributeAsString(CUA_DEFAULT_VALUE));
		if(fromRecord.getAttributeAsString(CUA_TEM_CANT_INVENTORY) != null)  to.setTemCantInventory(fromRecord.getAttributeAsBoolean(CUA_TEM_CANT_INVENTORY)?1:0);
	
		// Only copy the translations when the record carries them
		if (fromRecord.getAttribute(CUA_TRANSLATIONS_MAP) != null){
			to.setTranslations(fromRecord.getAttributeAsMap(CUA_TRANSLATIONS_MAP));
		}
				
	}

	@Override
	public void copyTableMini(CxsCustomAttributeInfo from, Record toRecord){
		if (from == null || toRecord == null) return; 
		toRecord.setAttribute(CUA_ID,from.getId());
		toRecord.setAttribute(CUA_NOM,from.getNom());
	}

	@Override
	public void copyTableOnly(CxsCustomAttributeInfo from, Record toRecord){
		if (from == null || toRecord == null) return; 
		toRecord.setAttribute(CUA_ID,from.getId());
		toRecord.setAttribute(CUA_OBJECT_NAME,from.getObjectName());
		toRecord.setAttribute(CUA_NOM,from.getNom());
		toRecord.setAttribute(CUA_TYPE,from.getType());
		toRecord.setAttribute(CUA_DECIMALS,from.getDecimals());
		toRecord.setAttribute(CUA_PARENT_ID,from.getParentId());
		toRecord.setAttribute(CUA_PARENT_TYPE,from.getParentType());
		toRecord.setAttribute(CUA_PARENT_TITLE,from.getParentTitle());
	    toRecord.setAttribute(CUA_ORDER,from.getOrder()); 	
		toRecord.setAttribute(CUA_FORMULA,from.getFormula());
		toRecord.setAttribute(CUA_VALIDATOR,from.getValidator());
		toRecord.setAttribute(CUA_VISUALCOMPONENT,from.getVisualComponent());
		toRecord.setAttribute(CUA_TRACEIT,toBoolean(from.getTraceIt()));
		toRecord.setAttribute(CUA_UPPERCASE,toBoolean(from.getUppercase()));
		toRecord.setAttribute(CUA_UNIQUE,toBoolean(from.getUnique()));
		toRecord.setAttribute(CUA_REQUIRED,toBoolean(from.getRequired()));
		toRecord.setAttribute(CUA_REQUIRED_COND, from.getRequiredCondition());
		toRecord.setAttribute(CUA_SUMMARYFUNCTION,from.getSummaryFunction());
		toRecord.setAttribute(CUA_FOREIGN_OBJECT,from.getForeignObject());
		toRecord.setAttribute(CUA_FOREIGN_CRITERIA,from.getForeignCriteria());
		toRecord.setAttribute(CUA_FOREIGNOPENMODE,from.getForeignOpenMode());
		toRecord.setAttribute(CUA_FOREIGNMAPPING,from.getForeignMapping());
		toRecord.setAttribute(CUA_EDITABLE_IN_SAISIE,toBoolean(from.getEditableInSaisie()));
		toRecord.setAttribute(CUA_VIEWINSAISIE,toBoolean(from.getViewInSaisie()));
		toRecord.setAttribute(CUA_VIEWINSEARCH,toBoolean(from.getViewInSearch()));
		toRecord.setAttribute(CUA_VIEWINUPDATELOT,toBoolean(from.getViewInUpdateLOT()));
		toRecord.setAttribute(CUA_DO_NOT_DUPLICATE,toBoolean(from.getDoNotDuplicate()));
		toRecord.setAttribute(CUA_DEFAULT_VALUE, from.getDefaultValue());

		toRecord.setAttribute(CUA_TEM_CANT_INVENTORY,toBoolean(from.getTemCantInventory()));
		// Translations are written even when null, unlike the reverse copy, which sets them only
		// when the record carries them.
		toRecord.setAttribute(CUA_TRANSLATIONS_MAP, from.getTranslations());
		
	}
	

	@Override
	public CxsCustomAttributeInfo getNewDataObjectInstance(){
		return new CxsCustomAttributeInfo();
	}

	@Override
	public CxsCustomAttributeServiceAsync getServiceAsync(){
		// GWT.create builds the client proxy for the RPC interface, returned as the async type the
		// generic base class works with.
		return (CxsCustomAttributeServiceAsync) GWT.create(CxsCustomAttributeService.class);
	}


	@Override
	public String getCxObjectName() {
		// Same object name that generateAllFields passes to generateAllFieldsMap.
		return "cxsCustomAttribute";
	}


	@Override
	public String getCxPKAttribute() {
		// The primary key is the ID column, which both copy widths include.
		return CUA_ID;
	}


	@Override
	public String getCxTitleAttribute() {
		return CUA_NOM;
	}


	@Override
	public ListGridRecord getNewRecordInstance() {
		// New records are ListGridRecord instances so they can go straight into grids.
		return new ListGridRecord();
	}


	
}
