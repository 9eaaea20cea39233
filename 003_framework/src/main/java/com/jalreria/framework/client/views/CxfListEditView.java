/*
 * Abstract editable list screen. It wraps a CxfListViewObject whose grid is edited in place, takes
 * its columns from the subclass through getListeEditColumns, and puts a button bar below the grid
 * to throw away pending edits. The view registers itself as the list's action handler, so create,
 * duplicate, update and delete in the list reach the do* methods here. Those methods work directly
 * on the ListGrid and the datasource. The constructor ends by recording the datasource and the
 * init handler's open parameters as a list action in the navigation history.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.EditFailedEvent;
import com.smartgwt.client.widgets.grid.events.EditFailedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

public abstract class CxfListEditView extends VLayout implements
		IListViewActions, IViewSelect {

	protected CxfListViewObject laListe;

	protected CxfGwtRpcDataSource listDS;

	protected HLayout boutonsPanel;

	abstract protected ListGridField[] getListeEditColumns();

	public CxfListEditView(final CxfGwtRpcDataSource listDS,final IViewInitialisation initHandler,final IViewAction viewAction) {

		this.listDS = listDS;

		// A null initHandler is replaced by an adapter, so theHandler is never null after this
		// block, and the navigation history call at the end relies on that.
		IViewInitialisation theHandler = initHandler;

		if (theHandler == null) {
			theHandler = new IViewInitialisationAdapter();
		}

		setStyleName("cx-body");

		// The anonymous subclass ties the list to this view: the columns come from the concrete
		// edit view, and getListShowView returns false.
		laListe = new CxfListViewObject(listDS, null) {

			@Override
			public void doInitListe() {
				laListe.setCanEdit(true);
				laListe.setEditEvent(ListGridEditEvent.DOUBLECLICK);
				laListe.setModalEditing(true);
				laListe.addEditFailedHandler(new EditFailedHandler() {
					public void onEditFailed(EditFailedEvent event) {
					}
				});
			}

			@Override
			public ListGridField[] getListeColumns() {
				return CxfListEditView.this.getListeEditColumns();
			}

			@Override
			public boolean getListShowView() {
				return false;
			}

		};

		// Double click calls doViewSelect only when the handler asks for a popup and a viewAction
		// was given; otherwise double click stays with the grid, whose edit event is DOUBLECLICK.
		if (theHandler != null && theHandler.getShowInPopup()
				&& viewAction != null) {
			laListe.addDoubleClickHandler(new DoubleClickHandler() {

				public void onDoubleClick(DoubleClickEvent event) {
					viewAction.doViewSelect();
				}
			});
		}

		laListe.setActionHandler(this);

		addMember(laListe);

		CXButton butonDiscardAllEdits = new CXButton(
				CxfTraductClient.getString("button.discardAllEdits"));
		butonDiscardAllEdits.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				laListe.getListGrid().discardAllEdits();
			}
		});

		boutonsPanel = new HLayout();
		boutonsPanel.setMembersMargin(10);
		boutonsPanel.addMember(butonDiscardAllEdits);

		addMember(boutonsPanel);
		// On ajoute cette action comme LIST action
		CxfClientUtils.getNavigationHistory().addActionList(listDS, theHandler.getListOpenParameters());

	}

	@Override
	public void doSearch() {
	}

	/**
	 * Pending edits are discarded first, so the new row is the only edit open.
	 */
	@Override
	public void doCreate() {
		laListe.getListGrid().discardAllEdits();
		laListe.getListGrid().startEditingNew();
	}

	@Override
	public void doDblClick(Record listRecord) {
	}

	@Override
	public void doDelete(Record[] listRecord) {
		// Each record is removed with its own removeData call; an empty array only discards the
		// pending edits.
		laListe.getListGrid().discardAllEdits();
		Record[] records = listRecord;
		for (Record r : records) {
			listDS.removeData(r);
		}
	}

	@Override
	public void doDuplicate(Record listRecord) {
		laListe.getListGrid().discardAllEdits();
		laListe.getListGrid().startEditingNew(listRecord);
	}

	/**
	 * Opens the editor on the record's row at column 0; false lets the grid take focus.
	 */
	@Override
	public void doUpdate(Record listRecord) {
		laListe.getListGrid().startEditing(
				laListe.getListGrid().getRecordIndex(listRecord), 0, false);
	}

	@Override
	public void doView(Record listRecord) {

	}

	@Override
	public void doOrganisation(Record r) {
	}

	@Override
	public void doStat(Record listRecord) {
	}

	@Override
	public void doShowPanier() {
	}

	@Override
	public void doImportFile() {
	}

	@Override
	public boolean canSelect() {
		return true;
	}

	@Override
	public Record[] getSelection() {
		return laListe.getSelection();
	}

	@Override
	public int getMinPopupWidth() {
		return 500;
	}

	@Override
	public int getMinPopupHeight() {
		return 450;
	}

}
