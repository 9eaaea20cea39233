/*
 * Client-side SmartGWT data source that maps between Records and CdsTableInfo objects, and reaches
 * the server through the cdsTable RPC service. One lazily created shared instance declares the
 * table columns, and CdsScreenDS reuses createAllFields and copyTableOnly to embed a table inside
 * screen records. Copies come in three levels: mini copies the id and both names, table-only
 * copies every scalar column, and detail adds the nested field rows through CdsTableFieldDS. The
 * full copyValues conversions in both directions run the detail level.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.forms.CXDataSourceIntegerField;
import com.jalreria.framework.client.forms.CXDataSourceTextPatternField;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.ArrayList;
import java.util.List;

public class CdsTableDS extends CxfGenericGwtRpcDataSource<CdsTableInfo, CdsTableServiceAsync>
{
	public final static String TAB_ID = "tab_id";
	public final static String TAB_NOM_APP = "tab_nomAPP";
	public final static String TAB_NOM_DB = "tab_nomDB";
	public final static String TAB_DESCRIPTION = "tab_description";
	public final static String TAB_TITLE_FIELD = "tab_titleField";
	public final static String TAB_RECH_FIELD = "tab_rechField";
	public final static String TAB_MARK_AS_DELETED = "tab_markAsDeleted";
	public final static String TAB_VERSIONDB = "tab_versionDB";
	public final static String TAB_VERSIONAPP = "tab_versionAPP";
	public final static String TAB_CHILD_TABLE_ID = "tab_childTableId";
	public final static String TAB_CREATED_BY = "tab_createdBy";
	public final static String TAB_CREATED_DATE = "tab_createdDate";
	public final static String TAB_LAST_UPDATED_BY = "tab_lastUpdatedBy";
	public final static String TAB_LAST_UPDATED_DATE = "tab_lastUpdatedDate";
	
	/**
	 * Holds the nested field rows as a record array. It is not among the declared columns, and
	 * only copyTableDetail reads or writes it.
	 */
	public final static String TAB_FIELDS = "tab_fields";
	
	/**
	 * Shared instance, built on the first getInstance call and cleared by Factory.resetDS.
	 */
	private static CdsTableDS instance = null;

	public static CdsTableDS getInstance()
	{
		if(instance == null)
			instance = new CdsTableDS("CdsTableDS");

		return instance;
	}

	protected CdsTableDS(String id)
	{
		super(id);
		
		// Unlike CdsScreenDS, this constructor declares only its own columns and embeds no other
		// data source's fields.
		setTableFields(createAllFields());
	}

	public static List<DataSourceField> createAllFields()
	{
		List<DataSourceField> result = new ArrayList<DataSourceField>();

		DataSourceIntegerField fldCdsTabId = new DataSourceIntegerField(TAB_ID); 
		fldCdsTabId.setPrimaryKey(true); 
		fldCdsTabId.setHidden(true); 
		result.add(fldCdsTabId); 

		// The application name must start with a letter, followed only by letters, digits or
		// underscores. For example, "client_2" matches, while "2client" and "my-table" do not. The
		// database name below uses the same pattern but, unlike this one, is not required.
		CXDataSourceTextPatternField fldCdsTabNomAPP = new CXDataSourceTextPatternField(TAB_NOM_APP, "^[a-zA-Z]([a-zA-Z0-9_])*$", true); 
		fldCdsTabNomAPP.setRequired(true); 
		result.add(fldCdsTabNomAPP); 

		CXDataSourceTextPatternField fldCdsTabNomDB = new CXDataSourceTextPatternField(TAB_NOM_DB, "^[a-zA-Z]([a-zA-Z0-9_])*$", true); 
		result.add(fldCdsTabNomDB); 

		DataSourceTextField fldCdsTabDescription = new DataSourceTextField(TAB_DESCRIPTION); 
		result.add(fldCdsTabDescription); 

		DataSourceTextField fldCdsTabTitleField = new DataSourceTextField(TAB_TITLE_FIELD); 
		fldCdsTabTitleField.setRequired(true); 
		result.add(fldCdsTabTitleField); 

		DataSourceTextField fldCdsTabRechField = new DataSourceTextField(TAB_RECH_FIELD); 
		fldCdsTabRechField.setRequired(true); 
		result.add(fldCdsTabRechField); 

		DataSourceBooleanField fldCdsTabMarkAsDeleted = new DataSourceBooleanField(TAB_MARK_AS_DELETED); 
		result.add(fldCdsTabMarkAsDeleted); 

		CXDataSourceIntegerField fldCdsTabVersionDB = new CXDataSourceIntegerField(TAB_VERSIONDB); 
		result.add(fldCdsTabVersionDB); 

		CXDataSourceIntegerField fldCdsTabVersionAPP = new CXDataSourceIntegerField(TAB_VERSIONAPP); 
		result.add(fldCdsTabVersionAPP); 

		DataSourceIntegerField fldCdsTabChildTableId = new DataSourceIntegerField(TAB_CHILD_TABLE_ID); 
		result.add(fldCdsTabChildTableId); 

		DataSourceTextField fldCdsTabCreatedBy = new DataSourceTextField(TAB_CREATED_BY); 
		result.add(fldCdsTabCreatedBy); 

		CXDataSourceDateTimeField fldCdsTabCreatedDate = new CXDataSourceDateTimeField(TAB_CREATED_DATE); 
		result.add(fldCdsTabCreatedDate); 

		DataSourceTextField fldCdsTabLastUpdatedBy = new DataSourceTextField(TAB_LAST_UPDATED_BY); 
		result.add(fldCdsTabLastUpdatedBy); 

		CXDataSourceDateTimeField fldCdsTabLastUpdatedDate = new CXDataSourceDateTimeField(TAB_LAST_UPDATED_DATE); 
		result.add(fldCdsTabLastUpdatedDate); 

		return result;
	}

	/**
	 * The mini copy sets only the id and both names; every other property of the object keeps its
	 * value.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void copyTableMini(Record from, CdsTableInfo to)
	{
		if(from == null || to == null)
			return;

		// The id is set only when present, so converting a record for an unsaved table keeps the
		// object's id as it was.
		if(from.getAttributeAsString(TAB_ID)!=null)		
			to.setId(from.getAttributeAsInt(TAB_ID));
		to.setNomAPP(from.getAttributeAsString(TAB_NOM_APP));
		to.setNomDB(from.getAttributeAsString(TAB_NOM_DB));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void copyTableOnly(Record from, CdsTableInfo to)
	{
		if(from == null || to == null)
			return;

		if(from.getAttributeAsString(TAB_ID)!=null)		
			to.setId(from.getAttributeAsInt(TAB_ID));
		to.setNomAPP(from.getAttributeAsString(TAB_NOM_APP));
		to.setNomDB(from.getAttributeAsString(TAB_NOM_DB));
		to.setDescription(from.getAttributeAsString(TAB_DESCRIPTION));
		to.setTitleField(from.getAttributeAsString(TAB_TITLE_FIELD));
		to.setRechField(from.getAttributeAsString(TAB_RECH_FIELD));
		// The boolean column is kept on the object as an integer: true becomes 1, false becomes 0,
		// and an absent value leaves the object's flag unchanged.
		if(from.getAttributeAsString(TAB_MARK_AS_DELETED)!=null)
			to.setMarkAsDeleted(from.getAttributeAsBoolean(TAB_MARK_AS_DELETED) ? 1 : 0);	
		// Numeric and date columns follow the same presence check, so a missing value never
		// overwrites what the object already holds. Text columns, in contrast, are always
		// assigned, possibly with null.
		if(from.getAttributeAsString(TAB_VERSIONDB)!=null)
			to.setVersionDB(from.getAttributeAsInt(TAB_VERSIONDB));	
		if(from.getAttributeAsString(TAB_VERSIONAPP)!=null)
			to.setVersionAPP(from.getAttributeAsInt(TAB_VERSIONAPP));	
		if(from.getAttributeAsString(TAB_CHILD_TABLE_ID)!=null)
			to.setChildTableId(from.getAttributeAsInt(TAB_CHILD_TABLE_ID));	
		to.setCreatedBy(from.getAttributeAsString(TAB_CREATED_BY));
		if(from.getAttributeAsString(TAB_CREATED_DATE)!=null)
			to.setCreatedDate(validateDateTime(from.getAttributeAsDate(TAB_CREATED_DATE))); 
		to.setLastUpdatedBy(from.getAttributeAsString(TAB_LAST_UPDATED_BY));
		if(from.getAttributeAsString(TAB_LAST_UPDATED_DATE)!=null)
			to.setLastUpdatedDate(validateDateTime(from.getAttributeAsDate(TAB_LAST_UPDATED_DATE))); 
	}

	@Override
	public void copyTableMini(CdsTableInfo from, Record to)
	{
		if(from == null || to == null)
			return;

		to.setAttribute(TAB_ID, from.getId());
		to.setAttribute(TAB_NOM_APP, from.getNomAPP());
		to.setAttribute(TAB_NOM_DB, from.getNomDB());
	}

	@Override
	public void copyTableOnly(CdsTableInfo from, Record to)
	{
		if(from == null || to == null)
			return;

		to.setAttribute(TAB_ID, from.getId());
		to.setAttribute(TAB_NOM_APP, from.getNomAPP());
		to.setAttribute(TAB_NOM_DB, from.getNomDB());
		to.setAttribute(TAB_DESCRIPTION, from.getDescription());
		to.setAttribute(TAB_TITLE_FIELD, from.getTitleField());
		to.setAttribute(TAB_RECH_FIELD, from.getRechField());
		// Turns the object's integer flag back into the record's boolean through the inherited
		// toBoolean helper.
		to.setAttribute(TAB_MARK_AS_DELETED, toBoolean(from.getMarkAsDeleted()));
		to.setAttribute(TAB_VERSIONDB, from.getVersionDB());
		to.setAttribute(TAB_VERSIONAPP, from.getVersionAPP());
		to.setAttribute(TAB_CHILD_TABLE_ID, from.getChildTableId());
		to.setAttribute(TAB_CREATED_BY, from.getCreatedBy());
		to.setAttribute(TAB_CREATED_DATE, from.getCreatedDate());
		to.setAttribute(TAB_LAST_UPDATED_BY, from.getLastUpdatedBy());
		to.setAttribute(TAB_LAST_UPDATED_DATE, from.getLastUpdatedDate());
	}

	@Override
	public void copyTableDetail(CdsTableInfo from, Record to)
	{
		if(from == null || to == null)
			return;

		copyTableOnly(from, to);

		// Nested rows are written only when getCustomFields holds at least one entry; a null or
		// empty list leaves TAB_FIELDS unset on the record.
		if(from.getCustomFields() != null 
				&& from.getCustomFields().size() > 0)
		{
			// The array length is taken from getCustomFields, while the loop below walks getFields
			// and fills one slot per entry in order.
			Record[] arrLignes = new Record[from.getCustomFields().size()];

			int i=0;

			for(CdsTableFieldInfo ligne : from.getFields())
			{				
				arrLignes[i] = new ListGridRecord();
				// Each row goes through CdsTableFieldDS's full copyValues, whereas the
				// record-to-object direction uses its copyTableOnly.
				CdsTableFieldDS.getInstance().copyValues(ligne, arrLignes[i]);
				i++;
			}

			// The cast selects the DataClass[] overload of setAttribute, so the rows are stored as
			// nested records that getAttributeAsRecordArray can read back.
			to.setAttribute(TAB_FIELDS, (DataClass[]) arrLignes);
		}
	}

	@Override
	public void copyTableDetail(Record from, CdsTableInfo to)
	{
		if(from == null || to == null)
			return;

		copyTableOnly(from, to);

		// Without a TAB_FIELDS attribute no field is added. Otherwise each nested record becomes a
		// new CdsTableFieldInfo, passed to addField in record order.
		if(from.getAttribute(TAB_FIELDS) != null)
		{
			Record[] arrLignes = from.getAttributeAsRecordArray(TAB_FIELDS);
			CdsTableFieldInfo ligne;

			for(int i=0; i<arrLignes.length; i++)
			{	
				ligne = new CdsTableFieldInfo();
				CdsTableFieldDS.getInstance().copyTableOnly(arrLignes[i], ligne);
				to.addField(ligne);
			}
		}
	}

	@Override
	public void copyValues(Record from, CdsTableInfo to)
	{
		if(from == null || to == null)
			return;
		// The full conversion is the detail level, so nested fields travel with the table.
		// CdsScreenDS calls copyTableOnly instead and so never carries them.
		copyTableDetail(from, to);
	}

	@Override
	public void copyValues(CdsTableInfo from, Record to)
	{
		if(from == null || to == null)
			return;
		copyTableDetail(from, to);
	}

	@Override
	public CdsTableInfo getNewDataObjectInstance()
	{
		return new CdsTableInfo();
	}

	@Override
	public CdsTableServiceAsync getServiceAsync()
	{
		// GWT.create on the synchronous CdsTableService interface yields its generated async
		// proxy.
		return GWT.create(CdsTableService.class);
	}

	@Override
	public String getCxObjectName()
	{
		// This name also serves as the prefix under which CdsScreenDS embeds these columns.
		return "cdsTable";
	}

	@Override
	public String getCxPKAttribute()
	{
		return TAB_ID;
	}

	/**
	 * The required application name serves as the title attribute for records of this source.
	 */
	public String getCxTitleAttribute()
	{
		return TAB_NOM_APP;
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
			return CdsTableDS.getInstance();
		}
	}
}
