/*
 * Supplies the list view for custom attribute definitions, bound to the custom-attribute data
 * source and built through its nested factory. Two cell formatters turn stored object names and
 * visual-component codes into translated text. The grid lays out the attribute's settings as text,
 * integer and checkbox columns. Editing in the grid, and the create, update and delete checks, all
 * depend on whether the connected user is an admin.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class ListViewCxsCustomAttribute extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCustomAttribute(initHandler);
		}
	}

	public ListViewCxsCustomAttribute(IListViewInit initHandler) {
		super(CxsCustomAttributeDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		
		// The same formatter instance is reused for the objectName and parentType columns.
		CellFormatter fomatObjectNames = new CellFormatter() {
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				// A null cell stays null instead of being passed to the translator.
				if (value == null)
					return null;
				String objectName = (String) value;
				// Shows the translation followed by the raw name in parentheses. For example, a
				// stored value abc whose translation is T reads "T (abc)".
				return CxfTraductClient.getString(objectName) + " (" + objectName + ")";
			}
		};

		CellFormatter formatVisualComponents = new CellFormatter() {
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				if (value == null)
					return null;
				String visualComponent = (String) value;
				// Looks up the translation under the key "composant." plus the code. A stored
				// value grid would therefore use the key composant.grid.
				return CxfTraductClient.getString("composant." + visualComponent);
			}
		};		

		// The formula column and the four view/edit flag columns are marked not sortable with
		// cxSetNotSort. The two formatted columns replace the raw value with translated text only
		// for display.
		return new ListGridField[] { 
				new CXTextListField(listDS, "cxsCua_objectName", 150, false, false).cxSetCellFormatter(fomatObjectNames),
				new CXTextListField(listDS, "cxsCua_nom", 150),
				new CXTextListField(listDS, "cxsCua_type", 75),
				new CXIntegerListField(listDS, "cxsCua_decimals", 75, false, false),
				new CXIntegerListField(listDS, "cxsCua_order", 50),
				new CXTextListField(listDS, "cxsCua_formula").cxSetNotSort(),
				new CXTextListField(listDS, "cxsCua_visualComponent", 125, true, false).cxSetCellFormatter(formatVisualComponents),
				new CXTextListField(listDS, "cxsCua_parentType", 50, true, false).cxSetCellFormatter(fomatObjectNames),
				new CXTextListField(listDS, "cxsCua_parentTitle", true, false),
				new CXTextListField(listDS, "cxsCua_parentId", 80, false, false),
				new CXCheckboxListField(listDS, "cxsCua_traceIt", 50, false),
				new CXCheckboxListField(listDS, "cxsCua_uppercase", 50, false),
				new CXCheckboxListField(listDS, "cxsCua_unique", 50, false),				
				new CXCheckboxListField(listDS, "cxsCua_required", 50),				
				new CXTextListField(listDS, "cxsCua_requiredCondition", false),
				new CXCheckboxListField(listDS, "cxsCua_editableInSaisie", false).cxSetNotSort(),
				new CXCheckboxListField(listDS, "cxsCua_viewInSaisie", false).cxSetNotSort(),
				new CXCheckboxListField(listDS, "cxsCua_viewInSearch", false).cxSetNotSort(),
				new CXCheckboxListField(listDS, "cxsCua_viewInUpdateLOT", false).cxSetNotSort(),
				new CXTextListField(listDS, "cxsCua_summaryFunction", false),
				new CXCheckboxListField(listDS, "cxsCua_doNotDuplicate", 50, false),
				new CXTextListField(listDS, "cxsCua_defaultValue", 50, false),
				new CXCheckboxListField(listDS, "cxsCua_temCantInventory", 50),
				new CXIntegerListField(listDS, "cxsCua_id", false, false)
				};
	}


	@Override
	protected void doInitListe() {
		// Grid editing follows the admin flag of the user connected when the list is initialised.
		laListe.setCanEdit(CxfClientUtils.getConnectedUser().isAdmin());
	}

	@Override
	public boolean canCreate() {
		// canCreate, canUpdate and canDelete each query the connected user again on every call. A
		// non-admin therefore gets a read-only list whichever record is passed.
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canUpdate(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

	@Override
	public boolean canDelete(Record theRecord) {
		return CxfClientUtils.getConnectedUser().isAdmin();
	}

}
