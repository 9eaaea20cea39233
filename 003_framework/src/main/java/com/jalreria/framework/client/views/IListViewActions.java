/*
 * Actions a list view delegates: search, create, duplicate, update, delete, view, double-click,
 * import, basket, attachments, print and context-menu commands. It also includes the permission
 * checks and the values used to open a form from the list.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.smartgwt.client.data.Record;

import java.util.Collection;
import java.util.Map;

public interface IListViewActions {
	void doSearch();

	void doCreate();

	void doDuplicate(Record listRecord);

	void doUpdate(Record listRecord);

	/**
	 * Delete, print and context-menu actions take an array, so they can act on several selected
	 * records at once.
	 */
	void doDelete(Record[] listRecords);

	void doView(Record listRecord);

	void doDblClick(Record listRecord);

	void doStat(Record listRecord);

	void doOrganisation(Record listRecord);

	void doImportFile();

	void doImportJSON();

	void doShowPanier();

	void doPanierChanged();

	void doClickDocJoints(Record listRecord, IVoidCallback callback);

	void doClickPrint(Record[] listRecord);

	boolean canCreate();

	boolean canUpdate(Record listRecord);

	boolean canDelete(Record listRecord);

	void doContextMenuAction(String name, Record[] lesRecords);

	/**
	 * Initial values come back as a Record here, whereas IDetailViewInit exposes them as a Map.
	 */
	Record getFormInitialValues();

	Map<String, String> getFormOpenParams();

	Collection<String> getFormDisabledValues();
}
