/*
 * Models a placeholder form component for an HTML canvas that embeds a screen, holding a screen
 * id, a size, a row span and an edit-visibility flag. Values arrive either from JSON through
 * getFromJson or from the properties window opened by the context menu, and both paths end in
 * updateContent, which redraws the placeholder text. getProperties and setProperties move the same
 * five keys to and from a map layered on the parent's map, so the window edits exactly what the
 * component holds.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

public class DynamicFormHTMLCanvas extends DynamicFormComponent {
	// Menu context du component
	private static final String MENUID_PROPERTIES = "properties";

	// Propriétés JSON associées
	protected Integer screenId;
	/**
	 * Width and height appear in the placeholder text only when both are non-null.
	 */
	protected Integer width;
	protected Integer height;
	/**
	 * Null means not set; getNotVisibleInEdit reads null as false.
	 */
	protected Boolean notVisibleInEdit;
	/**
	 * Stays null when absent from JSON, unlike the other numeric fields, which default to 0.
	 */
	protected Integer rowSpan;

	public DynamicFormHTMLCanvas(int mode) {
		super(mode);
		// Registers the properties menu entry that doContextMenuSelected handles.
		addContextMenuOption(MENUID_PROPERTIES,
				CxfTraductClient.getString("all.properties"));
	}

	public DynamicFormHTMLCanvas(int mode, JSONObject jsonObject) {
		super(mode, jsonObject);
		addContextMenuOption(MENUID_PROPERTIES,
				CxfTraductClient.getString("all.properties"));
	}

	@Override
	public int getComponentType() {
		return 1;
	}

	@Override
	protected DynamicFormComponent getNewEmptyObject() {
		// Pas de valeurs par défaut pour les iFrames
		return new DynamicFormHTMLCanvas(mode);
	}

	@Override
	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = super.getProperties();
		properties.put("screenId", screenId);
		properties.put("width", width);
		properties.put("height", height);
		properties.put("notVisibleInEdit", notVisibleInEdit);
		properties.put("rowSpan", rowSpan);

		return properties;
	}

	@Override
	protected void setProperties(Map<String, Object> properties) {
		// A null map is ignored, and a null value for a key leaves the current field unchanged, so
		// a partial map updates only the keys it carries.
		if (properties == null)
			return;
		super.setProperties(properties);
		// Values are cast directly, so each must already be an Integer or Boolean; any other type
		// throws ClassCastException.
		if (properties.get("screenId") != null)
			screenId = (Integer) properties.get("screenId");
		if (properties.get("width") != null)
			width = (Integer) properties.get("width");
		if (properties.get("height") != null)
			height = (Integer) properties.get("height");
		if (properties.get("notVisibleInEdit") != null)
			notVisibleInEdit = (Boolean) properties.get("notVisibleInEdit");
		if (properties.get("rowSpan") != null)
			rowSpan = (Integer) properties.get("rowSpan");
	}

	@Override
	public DynamicFormComponent getFromJson(JSONObject jsonObject) {
		super.getFromJson(jsonObject);
		// Absent numeric keys become 0 and the flag becomes false, so after loading, width and
		// height are never null and the label always shows dimensions, e.g. 0X0 when both keys are
		// missing.
		this.screenId = jsonObject.containsKey("screenId") ? (int) jsonObject
				.get("screenId").isNumber().doubleValue() : 0;
		this.width = jsonObject.containsKey("width") ? (int) jsonObject.get(
				"width").isNumber().doubleValue() : 0;
		this.height = jsonObject.containsKey("height") ? (int) jsonObject.get(
				"height").isNumber().doubleValue() : 0;
		this.notVisibleInEdit = jsonObject.containsKey("notVisibleInEdit") ? jsonObject
				.get("notVisibleInEdit").isBoolean().booleanValue()
				: false;
		this.rowSpan = jsonObject.containsKey("rowSpan") ? Integer.valueOf((int) jsonObject
				.get("rowSpan").isNumber().doubleValue()) : null;

		// Redraw only after every field is set so the label matches the loaded size.
		updateContent();
		return this;
	}

	@Override
	protected void updateLook() {
		super.updateLook();
		this.setBackgroundColor("#fef");
	}

	@Override
	protected void updateContent() {
		StringBuilder sb = new StringBuilder();
		// Appliquer style texte (en particulier couleur et centrage)
		sb.append("<div style=\"color:#555;text-align:center;font-weight:bold;\">");
		sb.append(CxfTraductClient.getString("cdsScreen.htmlCanvas"));
		// Afficher les dimensions si elles sont définies
		if (getWidth() != null && getHeight() != null) {
			// With width 300 and height 200 this appends " - 300X200" after the translated title.
			sb.append(" - ");
			sb.append(getWidth());
			sb.append("X");
			sb.append(getHeight());
		}
		sb.append("</div>");
		setContents(sb.toString());
	}

	@Override
	public void doContextMenuSelected(String menuID, String menuTitle,
			MenuItem menuItem) {
		if (MENUID_PROPERTIES.equals(menuID)) {
			// The window starts from the current property map, and its callback writes the edited
			// values back and then redraws the label.
			new WinPropertiesHTMLCanvas(
					CxfTraductClient.getString("cdsScreen.htmlCanvas.propTitle"),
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

	public Integer getScreenId() {
		return screenId;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public boolean getNotVisibleInEdit() {
		if (notVisibleInEdit != null && notVisibleInEdit)
			return true;
		return false;
	}

	public Integer getRowSpan() {
		return rowSpan;
	}

}
