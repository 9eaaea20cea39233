/*
 * Builds its grid at run time from whatever fields the supplied data source declares, picking a
 * field class from each field's type. A field whose name ends in TCH is a flag that is shown
 * narrow and hidden; when the flag is true, doGetCellCSSText paints the matching column, whose
 * name lacks the suffix, bold green. The view cannot create or update records, deletion is allowed
 * and the show view is turned off. There is no nested Factory, so callers construct it directly
 * with a data source.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class ListViewCxuDynamicTableTrace extends CxfListViewObject {
	/**
	 * The data source is required, because the columns are derived entirely from its field list.
	 */
	public ListViewCxuDynamicTableTrace(final CxfGwtRpcDataSource listDS, final IListViewInit initHandler) {
		super(listDS, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		// The array has one slot per data-source field, and every branch below assigns slot i, so
		// no slot stays null.
		ListGridField[] listeColumns = new ListGridField[listDS.getFields().length];
		int i = 0;
		for (DataSourceField dsField : listDS.getFields()) {
			// Visibility is the opposite of the field's hidden flag. TEXT, INTEGER, FLOAT, DATE,
			// DATETIME and BOOLEAN each get their own field class, and any other type falls back
			// to a text field.
			if (dsField.getType() == FieldType.TEXT) {
				listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.INTEGER) {
				listeColumns[i] = new CXIntegerListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.FLOAT) {
				listeColumns[i] = new CXDoubleListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.DATE) {
				listeColumns[i] = new CXDateListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.DATETIME) {
				listeColumns[i] = new CXDateTimeListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.BOOLEAN) {
				listeColumns[i] = new CXCheckboxListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else {
				listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			// For example, a field named statusTCH becomes a 40-pixel hidden column, and its value
			// drives the styling of the status column.
			if (dsField.getName().endsWith("TCH")){
				listeColumns[i].setWidth(40);
				listeColumns[i].setHidden(true);
			}
			i++;
		}
		return listeColumns;
	}

	@Override
	public boolean getListShowView() {
		// Turns off the show view for this grid.
		return false;
	}

	@Override
	public boolean canCreate() {
		// Records cannot be created here.
		return false;
	}

	@Override
	public boolean canUpdate(final Record theRecord) {
		// No record can be edited, whatever its content.
		return false;
	}

	@Override
	public boolean canDelete(final Record theRecord) {
		// Deletion is permitted for every record.
		return true;
	}

	@Override
	protected String doGetCellCSSText(final ListGridRecord record, final int rowNum, final int colNum){
		String fieldName = laListe.getFieldName(colNum);
		
		if (!fieldName.endsWith("TCH") && 
				record.getAttribute(fieldName + "TCH") != null 
				&& record.getAttributeAsBoolean(fieldName + "TCH")) {
			return "font-weight:bold;color:green;";
		}
		else {
			return null;
		}
	}

}
