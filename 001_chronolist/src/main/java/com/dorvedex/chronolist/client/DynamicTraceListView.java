package com.dorvedex.chronolist.client;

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

/**
 * Read-only trace list: columns are derived from the data source fields, rows can only be deleted,
 * and traced cells are highlighted.
 */
public class DynamicTraceListView extends CxfListViewObject {

	public DynamicTraceListView(final CxfGwtRpcDataSource ds, final IListViewInit initHandler) {
		super(ds, initHandler);
	}

	@Override
	public ListGridField[] getListeColumns() {
		// La liste contient autant de colonnes que de champs
		ListGridField[] listeColumns = new ListGridField[listDS.getFields().length];

		// On remplit la liste des colonnes
		int columnIndex = 0;
		// Columns follow the data source field order one for one, so colNum in doGetCellCSSText
		// maps back to the same field names.
		for (final DataSourceField fieldDS : listDS.getFields()) {
			// on cree aussi la colonne correspondant au member
			if (fieldDS.getType() == FieldType.TEXT) {
				listeColumns[columnIndex] = new CXTextListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			else if (fieldDS.getType() == FieldType.INTEGER) {
				listeColumns[columnIndex] = new CXIntegerListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			else if (fieldDS.getType() == FieldType.FLOAT) {
				listeColumns[columnIndex] = new CXDoubleListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			else if (fieldDS.getType() == FieldType.DATE) {
				listeColumns[columnIndex] = new CXDateListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			else if (fieldDS.getType() == FieldType.DATETIME) {
				listeColumns[columnIndex] = new CXDateTimeListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			// Idem pour les boolean
			else if (fieldDS.getType() == FieldType.BOOLEAN) {
				listeColumns[columnIndex] = new CXCheckboxListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			// Par defaut
			else {
				// Any type not listed above, including null, falls back to a text column.
				listeColumns[columnIndex] = new CXTextListField(listDS, fieldDS.getName(), !fieldDS.getHidden());
			}
			// On cache les champs 'XXXTCH' qui permettent de savoir si on doit afficher le champ XXX en fonction de la presence au moins d'une trace
			if (fieldDS.getName().endsWith("TCH")) {
				listeColumns[columnIndex].setWidth(40);
				listeColumns[columnIndex].setHidden(true);
			}

			columnIndex++;
		} // fin de constitution de la liste des colonnes

		return listeColumns;
	}

	// On ne veut pas avoir de lien de type "View"
	@Override
	public boolean getListShowView() {
		return false;
	}

	// Pas de creation
	@Override
	public boolean canCreate() {
		return false;
	}

	@Override
	public boolean canUpdate(@SuppressWarnings("unused") Record theRecord) {
		return false;
	}

	@Override
	public boolean canDelete(@SuppressWarnings("unused") Record theRecord) {
		// Deletion is the one change allowed on traces, even though create and update are refused.
		return true;
	}

	// Redefinition de la couleur des traces dans la liste
	@Override
	protected String doGetCellCSSText(final ListGridRecord record, final int rowNum, final int colNum) {
		final String nomChamp = laListe.getFieldName(colNum);
		// Flag columns themselves are never styled, and a missing flag attribute means no
		// highlight instead of a null boolean read.
		if (!nomChamp.endsWith("TCH") && record.getAttribute(nomChamp + "TCH") != null && record.getAttributeAsBoolean(nomChamp + "TCH")) {
			return "font-weight:bold;color:green;";
		}
		// Null leaves the grid's default cell style.
		return null;
	}
}
