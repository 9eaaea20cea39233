/*
 * Shows image columns for a data source field in one of two ways, chosen once at construction by
 * whether the field has a value map. With a value map, each value gets its own icon and the filter
 * row offers those values with their icons. Without one, each cell renders an image whose URL
 * CxfClientUtils builds from the value, an object name and the record's sex attribute, and
 * hovering shows that image larger.
 */
package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.HoverCustomizer;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Liste contenant des images geres par Jalreria
 */
public class CXImageListField extends CXTextListField {

	public CXImageListField() {
		super();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXImageListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
		doInit(listDS);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXImageListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit(listDS);
	}

	/**
	 * @param listDS
	 */
	private void doInit(CxfGwtRpcDataSource listDS) {
		setWidth(50);
		setAlign(Alignment.CENTER);
		setType(ListGridFieldType.IMAGE);
		setCanEdit(false);

		// Si la colonne est une liste déroulante on mais les images de la
		// liste
		Map<String, String> valuesMap = listDS.getField(getName()).getValueMap();
		// For example, a field "state" with values "A" and "B" maps them to icons/16/state_A.png
		// and icons/16/state_B.png.
		if (valuesMap != null) {
			setCanFilter(true);
			Map<String, String> iconsMap = new HashMap<String, String>();
			for (String value : valuesMap.keySet()) {
				iconsMap.put(value, "icons/16/" + getName() + "_" + value + ".png");
			}
			setValueIcons(iconsMap);

			CXSelectItem filterEditorItem = new CXSelectItem();
			filterEditorItem.setValueIcons(iconsMap);
			setFilterEditorProperties(filterEditorItem);
			setShowHover(false);

		} else {
			// autrement c'est une image générique
			setCanFilter(false);

			// The object name and the prefix-plus-"_sex" attribute name come from the field name
			// through CxfSharedUtils and are captured once for both the formatter and the hover.
			final String objectName = CxfSharedUtils.getObjectNameForField(getName());
			final String sexAttribute = CxfSharedUtils.getPrefixForField(getName()) + "_sex";

			setCellFormatter(new CellFormatter() {
				/**
				 * Retourne le IMG HTML
				 */
				@Override
				public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
					return CxfClientUtils.getCXIconHTML(CxfClientUtils.getCXImgURL(objectName, (String) value, record.getAttribute(sexAttribute)));
				}
			});
			setShowHover(true);
			setHoverCustomizer(new HoverCustomizer() {

				@Override
				public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
					// Reads the raw attribute from the record by column name rather than using the
					// passed value.
					String strValue = record.getAttribute(CXImageListField.this.getName());
					String imgURL = CxfClientUtils.getCXImgURL(objectName, strValue, record.getAttribute(sexAttribute));
					// The max-width and max-height style caps the hover image at 400 pixels on
					// each side.
					return Canvas.imgHTML(imgURL, 0, 0, null, "style='max-width:400px;max-height:400px;'", null);
				}
			});
		}

	}

	/**
	 * Returning CXImageListField keeps chained calls on this type.
	 */
	@Override
	public CXImageListField cxSetWidth(int width) {
		setWidth(width);
		return this;
	}
}
