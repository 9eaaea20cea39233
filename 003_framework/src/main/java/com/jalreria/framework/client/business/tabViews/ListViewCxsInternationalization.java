/*
 * Shows translation entries from CxsInternationalizationDS in a grid of language, key and value.
 * The language column holds the language abbreviation but displays it as a flag icon. It looks
 * values up in CxsLangueDS, pairing each abbreviation with its description. One CXSelectLangueItem
 * serves as the editor for both filtering and editing that column.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.forms.CXSelectLangueItem;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class ListViewCxsInternationalization extends CxfListViewObject {
	public ListViewCxsInternationalization(IListViewInit initHandler) {
		super(CxsInternationalizationDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsInternationalization(initHandler);
		}
	}

	public ListGridField[] getListeColumns() {
		CXTextListField langueField = new CXTextListField(listDS, "cxsInt_langue", 100);
		// shows the language as its flag icon
		langueField.setCellFormatter(new CellFormatter() {
             public String format(Object value, ListGridRecord record, int rowNum, int colNum) {  
            	// Empty cells and calls without a record render nothing.
            	if (value  == null || record == null) return null;
        		// The icon path is built from the record's "cxsInt_langue" attribute, not from the
        		// value argument, so "fr" gives "flags/16/fr.png".
        		String formatValue = CxfClientUtils.getCXIconHTML("flags/16/" + record.getAttributeAsString("cxsInt_langue") + ".png");
        		return formatValue;
             }  
           });
		// Values in this column are matched against "cxsLan_abreviation" in CxsLangueDS, and
		// "cxsLan_description" is the text offered in place of the code.
		langueField.setOptionDataSource(CxsLangueDS.getInstance());
		langueField.setValueField("cxsLan_abreviation");
		langueField.setDisplayField("cxsLan_description");
		langueField.setAlign(Alignment.LEFT);
		CXSelectLangueItem editorType = new CXSelectLangueItem(listDS, "cxsInt_langue", "cxsLan_abreviation");
		// The same editor instance is passed to both the filter row and row editing, so both offer
		// the same language choices.
		langueField.setFilterEditorProperties(editorType);
		langueField.setEditorProperties(editorType);
		 return new ListGridField[]{
			langueField,
			new CXTextListField(listDS, "cxsInt_key", 200),
			new CXTextListField(listDS, "cxsInt_value"),
		};
	}
}
