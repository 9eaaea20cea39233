/*
 * Client-side SmartGWT data source that converts between grid or form Records and CdsScreenInfo
 * objects, and reaches the server through the cdsScreen RPC service. A lazily created shared
 * instance declares the screen columns and also embeds CdsTableDS's columns, so one record can
 * carry both a screen and its table. Copies come in mini and table-only levels, plus a full
 * copyValues. The full copy in each direction hands the table part to CdsTableDS's table-only copy
 * on the same record.
 */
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
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.ArrayList;
import java.util.List;

public class CdsScreenDS extends CxfGenericGwtRpcDataSource<CdsScreenInfo, CdsScreenServiceAsync>
{
	public final static String SCR_ID = "scr_id";
	public final static String SCR_NOM = "scr_nom";
	public final static String SCR_TYPE = "scr_type";
	public final static String SCR_CONTENT = "scr_content";
	/**
	 * Read into CdsScreenInfo by copyTableOnly when the record holds it, but createAllFields does
	 * not declare it and the object-to-record copies never write it.
	 */
	public final static String SCR_SECTION_TITLES_MAP="scr_titlesmap";
	public final static String SCR_PAGE_CONTENT="scr_pageContent";
	
	/**
	 * Shared instance, built on the first getInstance call and cleared by Factory.resetDS.
	 */
	private static CdsScreenDS instance = null;

	public static CdsScreenDS getInstance()
	{
		if(instance == null)
			instance = new CdsScreenDS("CdsScreenDS");

		return instance;
	}

	protected CdsScreenDS(String id)
	{
		super(id);
		
		setTableFields(createAllFields());
		// Adds the CdsTableDS column set under the name "cdsTable", the same string
		// CdsTableDS.getCxObjectName returns, so table columns sit alongside the screen columns in
		// one record.
		addCXFields(CdsTableDS.createAllFields(), 1, "cdsTable");
	}

	public static List<DataSourceField> createAllFields()
	{
		List<DataSourceField> result = new ArrayList<DataSourceField>();

		DataSourceIntegerField fldCdsScrId = new DataSourceIntegerField(SCR_ID); 
		fldCdsScrId.setPrimaryKey(true); 
		fldCdsScrId.setHidden(true); 
		result.add(fldCdsScrId); 

		DataSourceTextField fldCdsScrNom = new DataSourceTextField(SCR_NOM); 
		fldCdsScrNom.setRequired(true); 
		result.add(fldCdsScrNom); 

		DataSourceIntegerField fldCdsScrType = new DataSourceIntegerField(SCR_TYPE); 
		fldCdsScrType.setRequired(true); 
		// The allowed type values come from the "cdsScreen.type" translation map, so the integer
		// stored in the record is shown through that map.
		fldCdsScrType.setValueMap(CxfTraductClient.getValueMap("cdsScreen.type"));
		result.add(fldCdsScrType); 

		DataSourceTextField fldCdsScrContent = new DataSourceTextField(SCR_CONTENT); 
		result.add(fldCdsScrContent); 
		
		DataSourceTextField fldCdsScreenContent = new DataSourceTextField(SCR_PAGE_CONTENT); 
		result.add(fldCdsScreenContent); 
		
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void copyTableMini(Record from, CdsScreenInfo to)
	{
		if(from == null || to == null)
			return;

		// The id is copied only when the record holds one, so a record for an unsaved screen
		// leaves the object's id as it was.
		if(from.getAttributeAsString(SCR_ID)!=null)
			to.setId(from.getAttributeAsInt(SCR_ID));
		to.setNom(from.getAttributeAsString(SCR_NOM));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void copyTableOnly(Record from, CdsScreenInfo to)
	{
		if(from == null || to == null)
			return;

		if(from.getAttributeAsString(SCR_ID)!=null)
			to.setId(from.getAttributeAsInt(SCR_ID));
		to.setNom(from.getAttributeAsString(SCR_NOM));
		if(from.getAttributeAsString(SCR_TYPE)!=null)
			to.setType(from.getAttributeAsInt(SCR_TYPE));	
		to.setContent(from.getAttributeAsString(SCR_CONTENT));
		// The titles map is copied only when the attribute exists, so an absent map leaves the
		// object's current value in place.
		if(from.getAttribute(SCR_SECTION_TITLES_MAP)!=null)
		 to.setSectionsTitles(from.getAttributeAsMap(SCR_SECTION_TITLES_MAP));
		
	}

	@Override
	public void copyTableMini(CdsScreenInfo from, Record to)
	{
		if(from == null || to == null)
			return;

		to.setAttribute(SCR_ID, from.getId());
		to.setAttribute(SCR_NOM, from.getNom());
	}

	@Override
	public void copyTableOnly(CdsScreenInfo from, Record to)
	{
		if(from == null || to == null)
			return;

		to.setAttribute(SCR_ID, from.getId());
		to.setAttribute(SCR_NOM, from.getNom());
		to.setAttribute(SCR_TYPE, from.getType());
		to.setAttribute(SCR_CONTENT, from.getContent());
	}
	
	@Override
	public void copyValues(Record from, CdsScreenInfo to)
	{
		if(from == null || to == null)
			return;
		copyTableOnly(from, to);
		// Only screen types 0 and 2 get a fresh CdsTableInfo filled from the same record's table
		// columns; for any other type the object's table is left as it was. The type is read back
		// from the object that copyTableOnly just filled.
		if(to.getType().intValue() == 0
		|| to.getType().intValue() == 2)
		{
			to.setCdsTable(new CdsTableInfo());
			CdsTableDS.getInstance().copyTableOnly(from, to.getCdsTable());
		}
	}

	@Override
	public void copyValues(CdsScreenInfo from, Record to)
	{
		if(from == null || to == null)
			return;
		copyTableOnly(from, to);
		// Writes the table columns into the same record. When the screen has no table,
		// CdsTableDS.copyTableOnly returns at its null check and the record keeps only the screen
		// attributes.
		CdsTableDS.getInstance().copyTableOnly(from.getCdsTable(), to);
	}

	@Override
	public CdsScreenInfo getNewDataObjectInstance()
	{
		return new CdsScreenInfo();
	}

	@Override
	public CdsScreenServiceAsync getServiceAsync()
	{
		// GWT.create on the synchronous interface yields the generated async proxy for the
		// .cdsScreen endpoint.
		return GWT.create(CdsScreenService.class);
	}

	@Override
	public String getCxObjectName()
	{
		return "cdsScreen";
	}

	@Override
	public String getCxPKAttribute()
	{
		return SCR_ID;
	}

	public String getCxTitleAttribute()
	{
		return SCR_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance()
	{
		return new ListGridRecord();
	}

	/**
	 * Lets the framework get or discard the shared instance. After resetDS destroys it, the next
	 * getDS or getInstance call builds a fresh one with newly created columns.
	 */
	public static class Factory implements IDSFactory
	{
		public void resetDS()
		{
			if(instance == null)
				return;

			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS()
		{
			return CdsScreenDS.getInstance();
		}
	}
}
