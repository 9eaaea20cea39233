/*
 * Callbacks a detail view invokes when it enters the new, edit or view mode, when its toolbar
 * actions are clicked, and after a create or edit succeeds. It also includes the permission checks
 * that decide whether create, update or delete is offered. Each changeXxxAction query sits beside
 * a matching doClickXxx method.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;

public interface IDetailViewAction {

	void doEnterNewMode();

	void doEnterEditMode(Record currentRecord);

	void doEnterViewMode(Record currentRecord);

	boolean changeCreateAction();

	void doClickCreate();

	void doClickDuplicate(Record currentRecord);

	void doAfterCreateOK(Record currentRecord);
	
	boolean changeUpdateAction();

	void doClickUpdate();

	void doAfterEditOK(Record currentRecord);
	
	boolean changeDeleteAction();

	void doClickDelete();

	boolean changeListeAction();

	void doClickListe(AdvancedCriteria initialSearchCriteria);
	
	void doRefreshListMode();

	void doClickSearch();

	void doExecuteSearch(AdvancedCriteria searchCriteria);
	
	void doClickDocJoints(Record currentRecord, IVoidCallback callback);

	void doClickStatistique(Record listRecord);

	void doClickOrganisation(Record listRecord);

	void doClickPrint(Record currentRecord);
	
	void doUpdateLOTDone();

	void doUpdateLOTCancelled();

	
	/**
	 * The canUpdate and canDelete methods receive the record, so implementations may decide per
	 * record. The create check has no record to inspect.
	 */
	boolean canCreate();
	
	boolean canUpdate(Record r);
	
	boolean canDelete(Record r);
}
