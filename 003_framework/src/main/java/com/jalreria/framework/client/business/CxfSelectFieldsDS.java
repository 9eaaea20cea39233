/*
 * Builds a client-side list of selectable fields, one record per field of another data source,
 * giving its name, title, owning table, property path and display order. The constructors declare
 * the record layout and load records only when a descriptor data source is given. setData reads
 * the field list, drops fields by the option flags, copies each kept field's own properties into a
 * record, then sets the list's attributes over them. It can also append the object's custom
 * attributes. The addNewRecord overloads add single records one at a time.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Arrays;
import java.util.List;

public class CxfSelectFieldsDS extends CxfClientDataSourceRecords
{
	
	
	public static final String ID
			= "id";
	
	public static final String NAME
			= "name";
	
	public static final String TYPE
			= "type";
	
	public static final String TITLE
	= "title";
	
	public static final String TABLE
			= "selTable";
	
	public static final String TABLETITLE
	= "selTableTitle";
	
	public static final String PROPERTY
			= "selProperty";
	
	public static final String ORDER
			= "selOrder";
	
	public static final String LENGTH
			= "selLength";
	
	public static final String VALUEMAP
			= "selValueMap";
	
	public static final String VALUE
			= "value";
	
	public static final String VALUES
			= "values";

	/** ne pas mettre dans la liste les champs qui representent les id des tables liees
	 */
	public static final String OPTION_HIDE_LINKED_IDS
			= "hideLinkedIds";
	
	public static final String OPTION_TABLE_ONLY
			= "tableOnly";
	
	/** toutes les donnees doivent être numeriques
	 */
	public static final String OPTION_ONLY_NUMERIC
			= "onlyNumeric";
	
	/** toutes les donnees doivent être des dates (DATE ou DATETIME)
	 */
	public static final String OPTION_ONLY_DATES
			= "onlyDates";

	public static final String OPTION_ADD_CUSTOM_ATTRIBUTES 
			= "addCustomAttributes";
	
	
	/**
	 * Passes a null descriptor, so only the record layout is declared and the list stays empty
	 * until setData is called.
	 */
	public CxfSelectFieldsDS()
	{
		this(null);
	}
	
	/**
	 * The same source supplies both the fields to list and the titles and links that describe
	 * them.
	 */
	public CxfSelectFieldsDS(CxfGwtRpcDataSource theDS, String... options)
	{
		this(theDS, theDS, options);
	}
	
	public CxfSelectFieldsDS(DataSource fieldsDS, CxfGwtRpcDataSource descDS, String... options)
	{
		// Eight slots: TABLE is declared in slot 3 and TABLETITLE in the last slot.
		DataSourceField fields[] = new DataSourceField[8];
		
		fields[0] = new DataSourceIntegerField(ID);
		fields[0].setPrimaryKey(true);
		
		fields[1] = new DataSourceTextField(NAME);
		
		fields[2] = new DataSourceTextField(TITLE);
		
		fields[3] = new DataSourceTextField(TABLE);
		
		// setData sets no TABLETITLE itself; only addNewRecord fills it.
		fields[7] = new DataSourceTextField(TABLETITLE);
		
		fields[4] = new DataSourceTextField(PROPERTY);
		
		fields[5] = new DataSourceIntegerField(ORDER);
		
		fields[6] = new DataSourceIntegerField(LENGTH);
		
		setFields(fields);
		
		// With no descriptor there is nothing to title or link fields against, so no records are
		// built.
		if (descDS == null)
			return;
		
		setData(fieldsDS, descDS, options);
	}
	
	/**
	 * A null descriptor leaves the current data untouched. Otherwise fieldsDS must be non-null
	 * because its fields are read. A null options array becomes a one-element list holding an
	 * empty string, so every flag is false.
	 */
	public void setData(DataSource fieldsDS, CxfGwtRpcDataSource descDS, String... options)
	{
		if (descDS == null)
			return;
		
		List<String> optionsList = null;
		if (options != null)
			optionsList = Arrays.asList(options);
		else
			optionsList = Arrays.asList("");
		
		boolean hideLinkedIds = optionsList.contains(OPTION_HIDE_LINKED_IDS);
		boolean onlyNumeric = optionsList.contains(OPTION_ONLY_NUMERIC);
		boolean onlyDates = optionsList.contains(OPTION_ONLY_DATES);
		boolean tableOnly = optionsList.contains(OPTION_TABLE_ONLY);
		boolean addCustomAttributes = optionsList.contains(OPTION_ADD_CUSTOM_ATTRIBUTES);
		
		RecordList dsData = new RecordList();

		DataSourceField[] allFields = fieldsDS.getFields();
		for (int i = 0; i < allFields.length; i++)
		{
			DataSourceField field = allFields[i];
			// The id filter below works like this. With prefix "cli", "cli_id" is always dropped,
			// while "adr_id" is dropped only under hideLinkedIds. With a prefix starting with
			// "dyn", no id field is dropped.
			String field_name = field.getName();
			
			// tableOnly : uniquement les champs de la table elle-meme
			if (tableOnly)
				if (!field_name.startsWith(descDS.getPrefix() + "_"))
					continue;
			
			// les id de la table (et des tables liees si hideLinkedIds) sont caches, sauf pour les tables dyn
			if (field_name.endsWith("_id")
			&&  (field_name.startsWith(descDS.getPrefix() + "_") || hideLinkedIds)
			&&  !descDS.getPrefix().startsWith("dyn"))
				continue;
			
			// Integer fields that have a value map are dropped as well. If onlyDates is also set,
			// no field can pass both type checks, so the list ends up empty.
			if (onlyNumeric)
			{
				if (field.getType() != FieldType.INTEGER
				&&  field.getType() != FieldType.FLOAT)
					continue;
				if (field.getType() == FieldType.INTEGER
				&&  field.getValueMap() != null)
					continue;
			}
			
			if (onlyDates)
			{
				if (field.getType() != FieldType.DATE
				&&  field.getType() != FieldType.DATETIME)
					continue;
			}
			
			String prefix = CxfSharedUtils.getPrefixForField(field_name);
			
			ListGridRecord record = new ListGridRecord();
			// The source field's properties are copied first, so the attributes set next replace
			// any keys with the same name.
			JSOHelper.addProperties(record.getJsObj(), field.getJsObj());
			// ID counts the records kept so far, while ORDER keeps the source index. If only
			// fields 0 and 2 are kept, their ids are 0 and 1 and their orders are 0 and 2.
			record.setAttribute(ID, dsData.getLength());
			record.setAttribute(NAME, field_name);
			
			// TITLE
			String field_title = descDS.getCxFieldTitle(field_name);
			// Without a prefix, the descriptor's title is replaced by the field's own title, or by
			// its name when the field has no title.
			if (prefix == null
			||  prefix.length() == 0)
				field_title = field.getTitle() != null ? field.getTitle() : field_name;
			
			record.setAttribute(TITLE, field_title);
			
			// The table comes from the descriptor's link map keyed by the prefix; when there is no
			// entry, the object's own title is used.
			if (descDS.getAllLiens().get(prefix) != null) {
				record.setAttribute(TABLE, descDS.getAllLiens().get(prefix));
			} else {
				record.setAttribute(TABLE, descDS.getCxObjectTitle());
			}
			
			record.setAttribute(ORDER, i);
			
			record.setAttribute(PROPERTY, descDS.fieldNameToProperty(field_name));
			
			record.setAttribute(LENGTH, 0);
			
			dsData.add(record);
		}

		// Custom attributes are added after the source fields. Their name and property are both
		// "_CA_" plus the attribute id, and their ids carry on the same count.
		if (addCustomAttributes) {
				List<CxsCustomAttributeInfo> lCustomAttributes = CxfSkinMap.getCustomAttributes(descDS.getCxObjectName());
				if (lCustomAttributes != null
				&&	lCustomAttributes.isEmpty() == false) {
					// With 10 source fields, custom attribute orders are 10, 11 and so on, so they
					// sort after every source field even if some source fields were skipped.
					int iOrderOffset = allFields.length;
					for (CxsCustomAttributeInfo customAttribute : lCustomAttributes) {
						ListGridRecord record = new ListGridRecord();
						
						record.setAttribute(ID, dsData.getLength());
						record.setAttribute(NAME, "_CA_" + customAttribute.getId());
						
						// TITLE
						String title = CxfTraductClient.getKeyWithDefaultValue(customAttribute.getAsKey(), customAttribute.getNom());
						record.setAttribute(TITLE, title);
						
						record.setAttribute(ORDER, iOrderOffset++);
						
						record.setAttribute(PROPERTY, "_CA_" + customAttribute.getId());
						
						record.setAttribute(LENGTH, 0);
						
						
						dsData.add(record);
					}

				}
		}
		
		// Replaces any earlier records with the list built here.
		setData(dsData.toArray());
	}
	
	/**
	 * A null property is derived from the table and name. Table "client" with name "nom" gives
	 * "client.nom"; with no table the result is just "nom".
	 */
	public void addNewRecord(Integer id, String name, String title, String intituleTable, String intituleTableTitle, String property, int length, int order)
	{
		if (property == null)
			property = (intituleTable != null ? intituleTable + "." : "") + name;
		
		ListGridRecord newRecord = new ListGridRecord();
		newRecord.setAttribute(ID, id);
		newRecord.setAttribute(NAME, name);
		newRecord.setAttribute(TITLE, title);
		newRecord.setAttribute(TABLE, intituleTable);
		newRecord.setAttribute(TABLETITLE, intituleTableTitle);
		newRecord.setAttribute(PROPERTY, property);
		newRecord.setAttribute(ORDER, order);
		newRecord.setAttribute(LENGTH, length);
		
		addData (newRecord);
	}
	
	/**
	 * Title and property are left null, so the property is derived as "table.name".
	 */
	public void addNewRecord(Integer id, String name, String intituleTable, String tableTitle, int length, int order)
	{
		addNewRecord (id, name, null, intituleTable, tableTitle, null, length, order);
	}
	
	/**
	 * The record's order is the same as its id, and its table is the object name rather than the
	 * object title.
	 */
	public void addNewRecord(Integer id, String fieldName, CxfGwtRpcDataSource theDS)
	{
		addNewRecord
		(	id, fieldName,
			theDS.getCxFieldTitle(fieldName),
			theDS.getCxObjectName(),
			theDS.getCxObjectTitle(),
			null,
			0,
			id);
	}
}
