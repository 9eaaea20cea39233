/*
 * Default IDetailViewAction: all mode and click hooks are empty and every changeXxxAction returns
 * false. Only four behaviours do real work: attachments, print and the three permission checks.
 * Each of them passes the data source's object name to CxfClientUtils, so one adapter serves any
 * object type. Subclasses override only the hooks they need.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;

public class IDetailViewActionAdapter implements IDetailViewAction {

	/**
	 * Used only for its object name, which identifies the object type to the utility and
	 * permission calls.
	 */
	private CxfGwtRpcDataSource objectDS;

	public IDetailViewActionAdapter(CxfGwtRpcDataSource objectDS) {
		this.objectDS = objectDS;
	}

	@Override
	public void doEnterNewMode() {
	}

	@Override
	public void doEnterEditMode(Record currentRecord) {
	}

	@Override
	public void doEnterViewMode(Record currentRecord) {
	}

	@Override
	public boolean changeCreateAction() {
		return false;
	}

	@Override
	public void doClickCreate() {
	}

	@Override
	public void doClickDuplicate(Record currentRecord) {
	}

	@Override
	public void doAfterCreateOK(Record currentRecord) {
	}

	@Override
	public boolean changeUpdateAction() {
		return false;
	}

	@Override
	public void doClickUpdate() {
	}

	@Override
	public void doAfterEditOK(Record currentRecord) {
	}
	
	@Override
	public boolean changeDeleteAction() {
		return false;
	}

	@Override
	public void doClickDelete() {
	}

	@Override
	public boolean changeListeAction() {
		return false;
	}

	@Override
	public void doClickListe(AdvancedCriteria initialSearchCriteria) {
	}

	@Override
	public void doRefreshListMode( ) {
	}

	@Override
	public void doClickSearch() {
	}

	@Override
	public void doExecuteSearch(AdvancedCriteria searchCriteria) {
	}

	@Override
	public void doClickDocJoints(Record currentRecord, IVoidCallback callback) {
		// Delegates to the shared attachments routine and passes the caller's callback through
		// unchanged.
		CxfClientUtils.executeDocJoints(objectDS.getCxObjectName(), currentRecord, callback);
	}

	@Override
	public void doClickStatistique(Record listRecord) {
		
	}

	@Override
	public void doClickOrganisation(Record listRecord) {
		
	}

	@Override
	public void doClickPrint(Record currentRecord) {
		// The single current record is wrapped in a one-element array, matching the print
		// routine's array parameter.
		CxfClientUtils.executePrint(objectDS.getCxObjectName(), new Record[] { currentRecord });
	}

	@Override
	public void doUpdateLOTDone() {
	}

	@Override
	public void doUpdateLOTCancelled() {
	}

	@Override
	public boolean canCreate() {
		// Permissions come from the connected user and are checked per object type.
		return CxfClientUtils.getConnectedUser().canCreate(objectDS.getCxObjectName());
	}

	@Override
	public boolean canUpdate(Record r) {
		// The record is ignored, so update and delete rights are the same for every record of this
		// object type.
		return CxfClientUtils.getConnectedUser().canUpdate(objectDS.getCxObjectName());
	}

	@Override
	public boolean canDelete(Record r) {
		return CxfClientUtils.getConnectedUser().canDelete(objectDS.getCxObjectName());
	}

}
