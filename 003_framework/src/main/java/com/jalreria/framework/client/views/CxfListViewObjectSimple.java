/*
 * List display that is edited in place, with a bar under the grid holding one button that discards
 * every pending edit. Create and duplicate both drop pending edits first and then open a new row
 * for editing; duplicate starts that row from the chosen record's values.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.events.EditFailedEvent;
import com.smartgwt.client.widgets.grid.events.EditFailedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * formulaire d'affichage d'une liste avec le panel bottom
 */
public class CxfListViewObjectSimple extends CxfListViewObject {

	public CxfListViewObjectSimple(CxfGwtRpcDataSource cxListDS,
			IListViewInit cxPanelfiliation) {
		super(cxListDS, cxPanelfiliation);
	}

	/**
	 * Called with the list's vertical layout, so the 30-pixel button bar is added after the
	 * members already in it.
	 */
	@Override
	protected void addMembersSousListe(VLayout layoutListe) {
		CXButton butonDiscardAllEdits = new CXButton(CxfTraductClient
				.getString("button.discardAllEdits"));
		butonDiscardAllEdits.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				getListGrid().discardAllEdits();
			}
		});

		HLayout boutonsPanel = new HLayout();
		boutonsPanel.setMembersMargin(10);
		boutonsPanel.addMember(butonDiscardAllEdits);
		
		boutonsPanel.setHeight(30);

		layoutListe.addMember(boutonsPanel);
	}

	@Override
	protected void doInitListe() {
		// Editing opens on double click and is modal.
		laListe.setCanEdit(true);
		laListe.setEditEvent(ListGridEditEvent.DOUBLECLICK);
		laListe.setModalEditing(true);
		laListe.addEditFailedHandler(new EditFailedHandler() {
			public void onEditFailed(EditFailedEvent event) {
			}
		});

	}

	@Override
	public void doCreate() {
		getListGrid().discardAllEdits();
		getListGrid().startEditingNew();
	}

	@Override
	public void doDuplicate(Record listRecord) {
		// startEditingNew with a record opens a new row prefilled with that record's values.
		getListGrid().discardAllEdits();
		getListGrid().startEditingNew(listRecord);
	}

}
