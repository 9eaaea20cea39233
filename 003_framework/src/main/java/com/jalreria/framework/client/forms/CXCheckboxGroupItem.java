/*
 * Shows one form field as a grid of checkboxes inside an inner CXDynamicForm, and stores the
 * checked keys as one comma-separated string. setFormFields builds the checkboxes from a
 * key-to-label map. That map comes either from the translated value map, built right away, or from
 * records fetched from a second data source, built when the fetch returns. Each checkbox is named
 * with this item's name followed by its key. onChanged and setValues recover the key by removing
 * that prefix: onChanged turns ticked boxes into the value, and setValues ticks boxes from a
 * stored string.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Affiche une liste de checkbox regroupées pour une seule valeur "x,y,z". Lors
 * de la sauvegarde de la valeur du champ, ce dernier retourne les valeurs qui
 * ont été cochées. Lors d'une modification, les valeurs dans cet champ sont
 * "cochées". Par exemple des niveaux d'accès /lu/ec/me/ac, etc.
 * 
 */
public class CXCheckboxGroupItem extends CanvasItem implements ICXItem,
		ChangedHandler {

	/**
	 * Holds the generated checkboxes; each constructor creates it before setFormFields runs,
	 * because setFormFields reads its data source for icon lookup.
	 */
	private CXDynamicForm innerForm;

	/**
	 * Largest number of checkboxes per row, 5 by default; setFormFields reads it to choose the
	 * column count and each box's width.
	 */
	private int valuesPerLine = 5;

	public CXCheckboxGroupItem(CxfGwtRpcDataSource listDS,
			ValuesManager valuesManager, int editMode, String fieldName,
			String valuesMapkey) {
		// Delegates with a null colSpan, so the item keeps its default span.
		this(listDS, valuesManager, editMode, fieldName, valuesMapkey, null);
	}

	public CXCheckboxGroupItem(CxfGwtRpcDataSource listDS,
			ValuesManager valuesManager, int editMode, String fieldName,
			String valuesMapkey, String colSpan) {

		setName(fieldName);
		setTitle(CxfTraductClient.getString(valuesMapkey));
		if (colSpan != null) {
			setColSpan(colSpan);
		}
		setWidth("*");

		innerForm = new CXDynamicForm(listDS, valuesManager, editMode);
		innerForm.setAutoFocus(false);
		innerForm.setMargin(-2);
		innerForm.setWidth("*");

		// Builds the checkboxes at once from the translated value map; the key is passed on so
		// setFormFields can look up icons when it contains a dot.
		setFormFields(CxfTraductClient.getValueMap(valuesMapkey), valuesMapkey);

		setCanvas(innerForm);
		setWrapTitle(false);
		setTitleAlign(Alignment.LEFT);
		setShouldSaveValue(true);
		setAutoDestroy(true);
	}

	/**
	 * 
	 * @param listDS
	 *            le datasource
	 * @param valuesManager
	 *            valuesManager for dynamic saving
	 * @param editMode
	 *            in saving mode?
	 * @param valuesDSDisplayField
	 *            le champ en db qui contient les valeurs de la liste
	 * @param valuesDSDS
	 *            le datasource qui sera utilisé pour les valeurs de la liste
	 * @param colSpan
	 *            span of field in final form
	 */
	public CXCheckboxGroupItem(CxfGwtRpcDataSource listDS,
			ValuesManager valuesManager, int editMode,
			final String valuesDSDisplayField,
			final CxfGwtRpcDataSource valuesDSDS, String colSpan) {

		// The display field name becomes this item's name, so each checkbox is named with it
		// followed by a fetched primary key.
		setName(valuesDSDisplayField);
		setTitle(valuesDSDS.getCxObjectTitle());
		if (colSpan != null) {
			setColSpan(colSpan);
		}
		setWidth("*");

		innerForm = new CXDynamicForm(listDS, valuesManager, editMode);
		innerForm.setAutoFocus(false);
		innerForm.setMargin(-2);
		innerForm.setWidth("*");

		// populate checkboxes with list content
		valuesDSDS.fetchData(null, new CxfDSCallback() {
			@Override
			protected void doOnReturnData(Record[] data) {
				// Maps each record's primary-key attribute to its title attribute, keeping fetch
				// order; a repeated key keeps its first position and takes the last title.
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				for (Record record : data) {
					values.put(record.getAttribute(valuesDSDS.getCxPKAttribute()),
							record.getAttribute(valuesDSDS.getCxTitleAttribute()));
				}
				// A null key skips the icon lookup in setFormFields.
				CXCheckboxGroupItem.this.setFormFields(values, null);
			}

			@Override
			protected void doOnReturnNoData() {
				// When the fetch returns no records, the whole group is hidden.
				CXCheckboxGroupItem.this.hide();
			}
		});
		// temporary field so it's not empty
		innerForm.setFields(new CXStaticTextItem("tt", "&nbsp;"));
		// The canvas is attached now with the placeholder field; setFormFields later replaces the
		// inner form's fields with the fetched checkboxes.
		setCanvas(innerForm);
		setWrapTitle(false);
		setTitleAlign(Alignment.LEFT);

		setShouldSaveValue(true);
		setAutoDestroy(true);
	}

	@Override
	public void setInEditMode() {
		if (innerForm != null)
			innerForm.setInEditMode();
	}

	@Override
	public void setInViewMode() {
		if (innerForm != null)
			innerForm.setInViewMode();
	}

	/**
	 * Icons are looked up only when the key contains a dot, under the data source prefix, an
	 * underscore and the text after the first dot; for example, prefix "p" and key "x.y" give
	 * "p_y".
	 */
	private void setFormFields(LinkedHashMap<String, String> values,
			String valuesMapKey) {
		// if we have icons set for this field... (only works for array of
		// values ?)
		Map<String, String> valueIcons = null;
		if ((valuesMapKey != null) && (valuesMapKey.indexOf(".") != -1)) {
			valueIcons = CxfClientUtils.getValueIcons(innerForm
					.getDataSource(), ((CxfGwtRpcDataSource) innerForm
					.getDataSource()).getPrefix()
					+ "_"
					+ valuesMapKey.substring(valuesMapKey.indexOf(".") + 1));
		}

		// Columns are the smaller of the value count and valuesPerLine, and each box takes an
		// equal integer share; 3 values give 3 columns at "33%", and 7 values with 5 per line give
		// 5 columns at "20%".
		int nbCol = (values.size() > valuesPerLine ? valuesPerLine : values
				.size());
		String strWidth = (100 / nbCol) + "%";

		CXCheckboxItem[] formItems = new CXCheckboxItem[values.size()];
		Iterator<String> keyIt = values.keySet().iterator();
		// The array has one slot per map entry, so keyIt yields exactly one key per slot, in
		// insertion order.
		for (int i = 0; i < formItems.length; i++) {
			String key = keyIt.next();
			// The name is this item's name plus the key, the prefix scheme that onChanged and
			// setValues rely on.
			formItems[i] = new CXCheckboxItem(getName() + key, values.get(key));
			formItems[i].setShowTitle(false);
			// Every checkbox reports its changes to this item's onChanged.
			formItems[i].addChangedHandler(this);

			if (valueIcons != null && valueIcons.get(key) != null) {
				formItems[i].setTitle(CxfClientUtils
						.getCXIconHTML(valueIcons.get(key))
						+ " " + formItems[i].getTitle());
			}

			formItems[i].setWidth(strWidth);
		}
		innerForm.setNumCols(nbCol);
		innerForm.setFields(formItems);

	}

	/**
	 * Joins the keys of the ticked checkboxes in field order, each preceded by a comma, then drops
	 * the first comma. For group "g", ticked gA and gC give ",A,C" and then "A,C". With nothing
	 * ticked, the value is cleared rather than set to an empty string.
	 */
	public void onChanged(ChangedEvent event) {
		String value = "";
		for (FormItem item : event.getForm().getFields()) {
			if ((item instanceof CXCheckboxItem)
					&& ((CXCheckboxItem) item).getValueAsBoolean()) {
				// Removing the group-name prefix leaves the key.
				value += "," + item.getName().substring(getName().length());
			}
		}

		if (value.length() > 0) {
			this.setValue(value.substring(1));
		} else {
			this.clearValue();
		}
	}

	/**
	 * A null input unticks every box. Otherwise each checkbox is unticked first and reticked only
	 * if its name exactly equals this name plus one listed value. Values that match no box are
	 * ignored, and spaces around a value prevent a match.
	 */
	public void setValues(String values) {
		String[] valuesArray = values == null ? new String[] {} : values
				.split(",");
		for (FormItem item : innerForm.getFields()) {
			if (item instanceof CXCheckboxItem) {
				innerForm.setValue(item.getName(), false);
				for (String value : valuesArray) {
					if (item.getName().equals(getName() + value)) {
						innerForm.setValue(item.getName(), true);
					}
				}
			}
		}
	}

	public CXCheckboxGroupItem cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	/**
	 * Resolves the title through the translation key; returns this so calls can be chained.
	 */
	public CXCheckboxGroupItem cxSetTitleKey(String titleKey) {
		setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	public CXCheckboxGroupItem cxSetTitleVAlignTop() {
		setTitleVAlign(VerticalAlignment.TOP);
		return this;
	}

	/**
	 * Sets the inner form's column count at once; boxes already built keep the widths computed
	 * when they were made.
	 */
	public CXCheckboxGroupItem setValuesPerLine(int valuesPerLine) {
		this.valuesPerLine = valuesPerLine;
		if (innerForm != null) {
			innerForm.setNumCols(valuesPerLine);
		}
		return this;
	}
}
