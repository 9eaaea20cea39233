package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;

/**
 * Item de formulaire permettant de groupes les 6 champs adresse
 */
public class CXAdresseItem extends CanvasItem implements ICXItem {
	/** Panel display DynamicForm of 6 detail fields. */
	private CXDynamicForm innerForm;
	/** The used fields of items */
	private CXAdresseItemsGenerator adrItems;

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 * @param vm Values manager.
	 * @param mode DS mode (EDIT or VIEW).
	 */
	public CXAdresseItem(CxfGwtRpcDataSource listDS, ValuesManager vm, int mode) {
		this(listDS, vm, mode, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 * @param vm Values manager.
	 * @param mode DS mode (EDIT or VIEW).
	 * @param colspan Slot size in group.
	 */
	public CXAdresseItem(CxfGwtRpcDataSource listDS, ValuesManager vm, int mode, String colspan) {
		this(listDS, vm, mode, colspan, null, "");
	}

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 * @param vm Values manager.
	 * @param mode DS mode (EDIT or VIEW).
	 * @param colspan Slot size in group.
	 * @param prefix Prefix int field name (for multiple items in same form).
	 */
	public CXAdresseItem(CxfGwtRpcDataSource listDS, ValuesManager vm, int mode, String colspan, String prefix) {
		this(listDS, vm, mode, colspan, null, prefix);
	}

	/**
	 * Constructor.
	 * 
	 * @param listDS List DataSource.
	 * @param vm Values manager.
	 * @param mode DS mode (EDIT or VIEW).
	 * @param colspan Slot size in group.
	 * @param prefix Prefix int field name (for multiple items in same form).
	 * @param colsWidths columns width of source form.
	 */
	public CXAdresseItem(CxfGwtRpcDataSource listDS, ValuesManager vm, int mode, String colspan, String[] colsWidths, String prefix) {
		// The six items are looked up under prefix + field name, so the prefix here must match the
		// one the generator was built with; a prefix not ending in "$" leaves the generator empty
		// and every item null.
		super();
		if (colspan != null) {
			this.setColSpan(colspan);
		}
		this.setShowTitle(false);
		this.setAutoDestroy(true);

		this.innerForm = new CXDynamicForm(listDS, vm, mode);
		this.innerForm.setAutoFocus(false);
		// Four columns hold the six items: two street lines, postcode and city, then country and
		// state.
		this.innerForm.setNumCols(4);
		this.innerForm.setMinWidth(400);
		// The negative margin pulls the inner form's edges in against the slot of the outer form.
		this.innerForm.setMargin(-2);

		adrItems = new CXAdresseItemsGenerator(listDS, prefix);

		this.innerForm.setItems(adrItems.get(prefix + "cxsAdr_adr1"), adrItems.get(prefix + "cxsAdr_adr2"), adrItems.get(prefix
				+ "cxsAdr_cp"), adrItems.get(prefix + "cxsAdr_ville"), adrItems.get(prefix + "cxsCou_id"), adrItems.get(prefix + "cxsSta_id"));

		// The inner form becomes the canvas, so the six fields render inside this single item of
		// the outer form.
		this.setCanvas(this.innerForm);
	}

	/**
	 * Mise à jour du mode d'affichage de l'item.
	 */
	public void setInEditMode() {
		// Only the inner form changes mode; this item itself keeps no mode.
		this.innerForm.setInEditMode();
	}

	/**
	 * Mise à jour du mode d'affichage de l'item.
	 */
	public void setInViewMode() {
		this.innerForm.setInViewMode();
	}

	/**
	 * Les champs du formulaire interne.
	 */
	public FormItem[] getFields() {
		// These are the inner form's six items, not this CanvasItem, so callers can reach each
		// address field directly.
		return this.innerForm.getFields();
	}
}
