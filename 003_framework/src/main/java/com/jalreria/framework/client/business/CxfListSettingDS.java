/*
 * Defines the fields of a list-setting record set: a hidden text id key, a name, and visibility
 * and default values that are shown as translated labels through value maps.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class CxfListSettingDS extends CxfClientDataSourceRecords {
	public final static String ID = "id";
	public final static String NAME = "name";
	public final static String VISIBILITY = "visibility";
	public final static String DEFAULT = "isDefault";
	
	public CxfListSettingDS() {
		super();
		DataSourceTextField idField = new DataSourceTextField(ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		
		DataSourceTextField nameField = new DataSourceTextField(NAME);
		
		DataSourceTextField visibilityField = new DataSourceTextField(VISIBILITY);
		// The record holds the map key, and a bound grid shows the translated text for it.
		visibilityField.setValueMap(CxfTraductClient.getValueMap("parListe.visibility"));
		
		DataSourceTextField defaultField = new DataSourceTextField(DEFAULT);
		// A text field rather than a boolean, so isDefault holds whatever keys the "all.noyes" map
		// uses.
		defaultField.setValueMap(CxfTraductClient.getValueMap("all.noyes"));
		setFields(idField, nameField, visibilityField, defaultField);
	}
}
