/*
 * Adds a remove-icon column that passes the clicked record to a callback.
 */
package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

/**
 * Colonne pour supprimer un item
 */
public class CXRemoveIconListField extends CXIconListField {

	/**
	 * @param fieldName
	 * @param callback
	 */
	public CXRemoveIconListField(final String fieldName, final IRecordCallback callback) {
		super(fieldName, "icons/16/remove.png");
		// filtre la colonne
		if (callback != null) {
			// With a null callback no handler is added, and the icon does nothing when clicked.
			addRecordClickHandler(new RecordClickHandler() {
				@Override
				public void onRecordClick(RecordClickEvent event) {
					// Compares column names, so the callback runs only for clicks on this column's
					// cell and not elsewhere in the row.
					if (fieldName.equals(event.getField().getName())) {
						callback.execute(event.getRecord());
					}
				}
			});
		}
	}
}
