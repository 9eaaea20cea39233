/*
 * Singleton SmartGWT data source for CxsCompteurInfo objects, built like the other data sources in
 * this package: a lazily created instance, a Factory that resets or returns it, and fields
 * generated for "cxsCompteur". The copy methods move data between Records and info objects. The
 * mini copies carry little, either just the id or the id and fieldName, while the full copies add
 * prefix, suffix, digits, compteur and nextValue. Writing a full Record also derives
 * CPT_OBJECT_NAME from the field name.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCompteurInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsCompteurDS extends CxfGenericGwtRpcDataSource<CxsCompteurInfo , CxsCompteurServiceAsync>
{
	public static final String CPT_ID = "cxsCpt_id";
	public static final String CPT_FIELDNAME = "cxsCpt_fieldName";
	
	public static final String CPT_PREFIX = "cxsCpt_prefix";
	public static final String CPT_SUFFIX = "cxsCpt_suffix";
	public static final String CPT_DIGITS = "cxsCpt_digits";
	public static final String CPT_COMPTEUR = "cxsCpt_compteur";
	public static final String CPT_NEXTVALUE = "cxsCpt_nextValue";

	
	/**
	 * Derived attribute that only copyTableOnly(info, Record) writes; no copy method reads it back
	 * into an info object.
	 */
	public static final String CPT_OBJECT_NAME = "cxsCpt_objectName";
	
	/**
	 * Singleton reference that getInstance fills lazily and Factory.resetDS clears after
	 * destroying the object.
	 */
	private static CxsCompteurDS instance = null;

	/*Factory*/
	public static class Factory implements IDSFactory{

		@Override
		public void resetDS(){
			if(instance == null) return;
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS(){
			return getInstance();
		}

	}
	public static CxsCompteurDS getInstance(){

		if(instance == null) instance = new CxsCompteurDS("cxsCompteurDS");

		return instance;
	}
	// Constructor.
	protected CxsCompteurDS(String id){
		super(id);

		// Field creation.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields(){

		Map<String , DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCompteur");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from , CxsCompteurInfo to){
		if (from == null || to == null) return;
		
		// From a Record, the mini copy fills only the id, and only when it is present; fieldName
		// is not read here, although the reverse mini copy writes it.
		if(from.getAttributeAsString(CPT_ID) != null) to.setId(from.getAttributeAsInt(CPT_ID));
	}

	@Override
	public void copyTableOnly(Record from , CxsCompteurInfo to){
		if (from == null || to == null) return;
		
		if(from.getAttributeAsString(CPT_ID) != null) to.setId(from.getAttributeAsInt(CPT_ID));
		to.setFieldName(from.getAttributeAsString(CPT_FIELDNAME));
		to.setPrefix(from.getAttributeAsString(CPT_PREFIX));
		to.setSuffix(from.getAttributeAsString(CPT_SUFFIX));
		
		// digits and compteur are numeric and are copied only when present, so missing values
		// leave the target's values unchanged.
		if(from.getAttributeAsString(CPT_DIGITS) != null) to.setDigits(from.getAttributeAsInt(CPT_DIGITS));
		if(from.getAttributeAsString(CPT_COMPTEUR) != null) to.setCompteur(from.getAttributeAsInt(CPT_COMPTEUR));
		
		// getAttribute returns the raw attribute as a String, with no presence check, so a missing
		// nextValue becomes null on the target.
		to.setNextValue(from.getAttribute(CPT_NEXTVALUE));
	}

	@Override
	public void copyTableMini(CxsCompteurInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(CPT_ID, from.getId());
		// The mini copy to a Record includes fieldName, which is the title attribute, alongside
		// the id.
		to.setAttribute(CPT_FIELDNAME, from.getFieldName());
	}

	@Override
	public void copyTableOnly(CxsCompteurInfo from , Record to){
		if (from == null || to == null) return;
		to.setAttribute(CPT_ID, from.getId());
		to.setAttribute(CPT_FIELDNAME, from.getFieldName());
		
		to.setAttribute(CPT_PREFIX, from.getPrefix());
		to.setAttribute(CPT_SUFFIX, from.getSuffix());
		to.setAttribute(CPT_DIGITS, from.getDigits());
		to.setAttribute(CPT_COMPTEUR, from.getCompteur());
		
		to.setAttribute(CPT_NEXTVALUE,from.getNextValue());
		
		// The object name is the text before the first dot of fieldName; for example "abc.def"
		// gives "abc" and "a.b.c" gives "a". With no dot or a null fieldName the attribute is not
		// set, so a reused record keeps any earlier value.
		if(from.getFieldName() != null && from.getFieldName().indexOf(".") != -1){
			to.setAttribute(CPT_OBJECT_NAME, from.getFieldName().substring(0, from.getFieldName().indexOf(".")));
		}
	}
	

	@Override
	public CxsCompteurInfo getNewDataObjectInstance(){
		return new CxsCompteurInfo();
	}

	@Override
	public CxsCompteurServiceAsync getServiceAsync(){
		return GWT.create(CxsCompteurService.class);
	}

	@Override
	public String getCxObjectName(){
		return "cxsCompteur";
	}

	@Override
	public String getCxPKAttribute(){
		return CPT_ID;
	}

	@Override
	public String getCxTitleAttribute(){
		// fieldName serves as the title attribute, which is why both mini copies deal with the id
		// and this name.
		return CPT_FIELDNAME;
	}

	@Override
	public ListGridRecord getNewRecordInstance(){
		return new ListGridRecord();
	}
}
