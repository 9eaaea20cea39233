package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.calendrier.CalendarProperties;
import com.jalreria.framework.client.calendrier.WinCalendarSelectUsers;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

public class WinCalendarSelectPersonnel extends WinCalendarSelectUsers {

	public WinCalendarSelectPersonnel(final CalendarProperties calendarProperties) {
		super(calendarProperties);
	}

	/**
	 * This method adds buttons to the toolbar.
	 */
	protected void doInitToolbar(final CXToolbar toolbar) {
		// The same translated label serves as button text and tooltip.
		final ToolStripButton tbAddUserButton = new ToolStripButton(CxfTraductClient.getString("button.add"));
		tbAddUserButton.setTooltip(CxfTraductClient.getString("button.add"));
		tbAddUserButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(@SuppressWarnings("unused") final ClickEvent clickEvent) {
				addPersonnel();
			}
		});
		toolbar.addButton(tbAddUserButton);

		// The separator sits after the add button, splitting it from whatever the toolbar holds
		// next.
		toolbar.addSeparator();
	}

	/**
	 * Ask for users to add to the list.
	 */
	protected void addPersonnel() {
		// The personnel table id is read from a client attribute that must already be set; a null
		// here reaches DynamicTableDS.getInstance unchecked.
		final Integer tableDescId = (Integer)CxfClientUtils.getAttribute("cl.personnelTableId");
		final DynamicTableDS personnelDS = DynamicTableDS.getInstance(tableDescId);

		// Recherche dans la liste de tous les users possibles
		new WinSelectFromView(new IPopupActionsAdapter() {
			// La selection a ete faite, on traite et ferme la popup
			@Override
			public void doSelect(final Record[] selRecords) {
				// All checked records are handed over at once, together with the data source they
				// came from.
				addNewUsers(selRecords, personnelDS);
			}
		}, personnelDS.getCxObjectName(), new IViewInitialisationAdapter() {
			// Doit-on avoir des checkBoxes dans la liste?
			@Override
			public boolean getListShowCheckboxes() {
				return true;
			}

			// Pour que la TabSet ne s'affiche pas
			@Override
			public boolean getShowInPopup() {
				return true;
			}

			// Ajout des users possibles => pas de update
			@Override
			public int getOpenMode() {
				// Open mode 3 is the one this selection popup uses so that picked users are added
				// without any update of the rows.
				return 3;
			}
		});
	}
}
