/*
 * Models a list field on a form that holds a numeric list type and whether the list opens in a
 * popup, and shows both in its label as "label - type text", adding a popup note when that flag is
 * set. State comes from the builder constructor, from JSON via getFromJson, or from the properties
 * window reached through the context menu, and each path ends in updateContent. getProperties and
 * setProperties exchange the two values under the jsonListType and jsonListPopup keys on top of
 * the parent's map.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

public class DynamicFormList extends DynamicFormField {
	// Menu context du component
	private static final String MENUID_PROPERTIES = "properties";

	// Propriétés JSON associées
	private int listType;
	private boolean listShowInPopup; // Liste affichée en popup

	public DynamicFormList(int mode, String label, String property,
			boolean isChild) {
		super(mode, label, property, null);
		// Child lists take type 3 and open in a popup; other lists take type 1 and show inline.
		setListType(isChild ? 3 : 1);
		this.listShowInPopup = isChild;
		updateContent(); // libellé de la liste au format label - type

		// Ajout option menu particulier
		addContextMenuOption(MENUID_PROPERTIES,
				CxfTraductClient.getString("all.properties"));
	}

	public DynamicFormList(int mode, JSONObject jsonObject) {
		super(mode, jsonObject);
	}

	@Override
	public int getComponentType() {
		return 4;
	}

	@Override
	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = super.getProperties();
		properties.put("jsonListType", listType);
		properties.put("jsonListPopup", listShowInPopup);
		return properties;
	}

	@Override
	protected void setProperties(Map<String, Object> properties) {
		if (properties == null)
			return;
		super.setProperties(properties);
		// The type is parsed from the value's text, so an Integer or a numeric String both work,
		// while a non-numeric value throws NumberFormatException; null values leave the fields
		// unchanged.
		if (properties.get("jsonListType") != null)
			listType = Integer.parseInt(properties.get("jsonListType")
					.toString());
		if (properties.get("jsonListPopup") != null)
			listShowInPopup = (Boolean) properties.get("jsonListPopup");
	}

	@Override
	public DynamicFormComponent getFromJson(JSONObject jsonObject) {
		super.getFromJson(jsonObject);
		// Missing keys reset the type to 0 and the popup flag to false instead of keeping earlier
		// values.
		setListType(jsonObject.containsKey("jsonListType") ? (int) jsonObject
				.get("jsonListType").isNumber().doubleValue() : 0);
		setListShowInPopup(jsonObject.containsKey("jsonListPopup") ? jsonObject
				.get("jsonListPopup").isBoolean().booleanValue() : false);
		updateContent();
		return this;
	}

	@Override
	protected void updateLook() {
		super.updateLook();
		this.setBackgroundColor("#eaffff");
	}

	@Override
	protected void updateContent() {
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel());
		sb.append(" - ");
		// The type text is looked up in the translated value map by type number; for example, type
		// 3 with the popup flag set gives the label, " - ", the type text, " ," and then the popup
		// note.
		sb.append(CxfTraductClient.getValueMapValue(getListType(),
				"cdsScreen.list.type"));
		if (isListShowInPopup()) {
			sb.append(" ,");
			sb.append(CxfTraductClient.getString("cdsScreen.list.showInPopup"));
		}
		setContents(sb.toString());
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public boolean isListShowInPopup() {
		return listShowInPopup;
	}

	public void setListShowInPopup(boolean listShowInPopup) {
		this.listShowInPopup = listShowInPopup;
	}

	@Override
	public void doContextMenuSelected(String menuID, String menuTitle,
			MenuItem menuItem) {
		if (MENUID_PROPERTIES.equals(menuID)) {
			// The window starts from the current properties, and its callback applies the edits
			// and redraws the label.
			new WinPropertiesList(
					CxfTraductClient.getString("cdsScreen.list.propTitle"),
					getMode(), getProperties(), new IMapCallback() {
						@Override
						public void execute(Map<String, Object> values) {
							setProperties(values);
							updateContent();
						}
					});
			return;
		}
		// Other menu entries go to the parent handler.
		super.doContextMenuSelected(menuID, menuTitle, menuItem);
	}
}
