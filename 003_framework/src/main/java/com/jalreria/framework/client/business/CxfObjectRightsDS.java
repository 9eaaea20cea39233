/*
 * Defines a record set for per-object rights: a hidden integer id key, a read-only object label,
 * four boolean flags for create, update, delete and view, and a text field for modules. No rows
 * are loaded here, so callers add them.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class CxfObjectRightsDS extends CxfClientDataSourceRecords {

	public CxfObjectRightsDS() {
		super();

		DataSourceIntegerField idField = new DataSourceIntegerField("id");
		idField.setPrimaryKey(true);
		idField.setHidden(true);

		DataSourceTextField objectNameField = new DataSourceTextField("objectLabel",
				CxfTraductClient.getString("all.objectName"));
		// Only the label is locked; the four flags stay editable, so a grid bound to this data
		// source lets the user tick rights for each object.
		objectNameField.setCanEdit(false);

		DataSourceBooleanField createField = new DataSourceBooleanField("temCreate",
				CxfTraductClient.getString("all.create"));
		DataSourceBooleanField updateField = new DataSourceBooleanField("temUpdate",
				CxfTraductClient.getString("all.update"));
		DataSourceBooleanField deleteField = new DataSourceBooleanField("temDelete",
				CxfTraductClient.getString("all.delete"));
		DataSourceBooleanField viewField = new DataSourceBooleanField("temView", CxfTraductClient.getString("all.view"));
		// Modules are held as a single text value rather than a list.
		DataSourceTextField moduleNamesField = new DataSourceTextField("modules");

		setFields(idField, objectNameField, createField, updateField, deleteField, viewField, moduleNamesField);
	}
}
