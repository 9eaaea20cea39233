package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

/**
 * Creates a client data source to display the content of an imported file.
 * 
 */
public class CxfImportFileDS extends CxfClientDataSourceRecords {

	/**
	 * Records have an integer key "Id" followed by text columns "Col1" to "ColN".
	 */
	public static final String ID = "Id";
	public static final String COL_PREFIX = "Col";

	public CxfImportFileDS() {
		// Ten columns by default.
		this(10);
	}

	public CxfImportFileDS(int nbColumns) {
		super();

		// One slot for the key plus one per column, e.g. 3 columns give Id, Col1, Col2, Col3.
		DataSourceField[] datasourceField = new DataSourceField[1 + nbColumns];

		datasourceField[0] = new DataSourceIntegerField(ID);
		datasourceField[0].setPrimaryKey(true);
		for (int i = 0; i < nbColumns; i++) {
			datasourceField[i + 1] = new DataSourceTextField(COL_PREFIX + (i + 1));
		}
		this.setFields(datasourceField);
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

		// Values fill Col1 onward in order; any beyond the declared column count become attributes
		// with no declared field.
		for (int i = 0; i < cols.length; i++) {
			newRec.setAttribute(COL_PREFIX + (i + 1), cols[i]);
		}

		addData(newRec);
	}
}
