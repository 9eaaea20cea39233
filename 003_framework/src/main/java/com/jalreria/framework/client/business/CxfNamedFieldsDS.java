package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

/**
 * Creates a client DS which the columns are set by names from the constructor.
 * 
 */
public class CxfNamedFieldsDS extends CxfClientDataSourceRecords {

	public static final String ID = "Id";

	private final String[] columns;

	public CxfNamedFieldsDS() {
		// With no names the data source has only the Id key field.
		this(null);
	}

	public CxfNamedFieldsDS(String... columns) {
		super();
		this.columns = columns;

		// Allows for a null column array: the size is then 1, the key only.
		DataSourceField[] datasourceField = new DataSourceField[1 + (columns != null ? columns.length : 0)];

		datasourceField[0] = new DataSourceIntegerField(ID);
		datasourceField[0].setPrimaryKey(true);
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				datasourceField[i + 1] = new DataSourceTextField(columns[i]);
			}
		}
		setFields(datasourceField);
	}

	/**
	 * Adds a new record with the set of values
	 * 
	 * @param cols
	 */
	public void addData(String... cols) {
		// Uses a generated positive id as the key.
		addData(CxfClientUtils.generatePositiveId(), cols);
	}
	/**
	 * Adds a new record with the set of values
	 * 
	 * @param id
	 * @param cols
	 */
	public void addData(Integer id, String... cols) {
		Record newRec = new Record();
		newRec.setAttribute(ID, id);

		// Values are matched to column names by position; extra values beyond the named columns
		// are silently dropped.
		for (int i = 0; i < cols.length; i++) {
			if (columns != null && i < columns.length) {
				newRec.setAttribute(columns[i], cols[i]);
			}
		}

		addData(newRec);
	}
}
