/*
 * Fills itself at construction with one row per application object name, non-admin names first and
 * then admin names, each paired with its translated label. Both fields are read-only.
 * deleteNotStartsWith later narrows the cached rows to those whose names start with a given
 * prefix.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CxfObjectNamesDS extends CxfClientDataSourceRecords {

	public CxfObjectNamesDS() {
		super();

		DataSourceTextField objectNameField = new DataSourceTextField("objectName",
				CxfTraductClient.getString("all.objectName"));
		// The object name is the primary key, so each row is identified by the name itself.
		objectNameField.setPrimaryKey(true);
		objectNameField.setCanEdit(false);

		DataSourceTextField objectLabelField = new DataSourceTextField("objectLabel", CxfTraductClient.getString("all.title"));
		objectLabelField.setCanEdit(false);

		setFields(objectNameField, objectLabelField);

		Collection<String> allObjects = new ArrayList<String>();
		allObjects.addAll(CxfSharedUtils.getNonAdminObjectNames());
		allObjects.addAll(CxfSharedUtils.getAdminObjectNames());

		List<ListGridRecord> allData = new ArrayList<ListGridRecord>();
		for (String objectName : allObjects) {
			// Null or blank names are skipped and never become keys.
			if (objectName == null || objectName.trim().isEmpty())
				continue;

			ListGridRecord newRecord = new ListGridRecord();
			newRecord.setAttribute("objectName", objectName);
			// The object name doubles as the translation key for its label.
			newRecord.setAttribute("objectLabel", CxfTraductClient.getString(objectName));
			allData.add(newRecord);
		}
		setData(allData.toArray(new ListGridRecord[allData.size()]));
	}

	/**
	 * Removes every cached row whose name is null or lacks the prefix; with prefix "Cx", "CxUser"
	 * stays and "Admin" is removed. The prefix must not be null, because String.startsWith throws
	 * on null.
	 */
	public void deleteNotStartsWith(String prefix) {
		Record[] allObjectNames = getCacheData();
		for (Record recObjectName : allObjectNames) {
			String objectName = recObjectName.getAttribute("objectName");
			if (objectName == null || !objectName.startsWith(prefix)) {
				removeData(recObjectName);
			}
		}
	}
}
