/*
 * Form component of type 2 holding a button's title, action id, URL, parameters, visibility
 * settings, width and a server-execution flag. These fields travel out through getProperties into
 * a WinPropertiesURLButton dialog and come back through setProperties; they also arrive from JSON
 * through getFromJson. Each path builds on the base class's version. After new values arrive,
 * updateContent redraws the label from the translated caption and the title.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

public class DynamicFormURLButton extends DynamicFormComponent {

	/**
	 * Nullable fields mean never set; the two boolean getters read null as false.
	 */
	protected String title;
	protected String actionID;
	protected String url;
	protected String urlParams;
	protected String visibilityFormula;
	protected Boolean notVisibleInEdit;
	protected Integer width;
	protected Boolean executeOnServer;

	private static final String MENUID_PROPERTIES = "properties";

	public DynamicFormURLButton(int mode) {
		super(mode);
		// Both constructors register the same properties item, which doContextMenuSelected
		// recognises by MENUID_PROPERTIES.
		addContextMenuOption(MENUID_PROPERTIES, CxfTraductClient.getString("all.properties"));
	}

	public DynamicFormURLButton(int mode, JSONObject jsonObject) {
		super(mode, jsonObject);
		addContextMenuOption(MENUID_PROPERTIES, CxfTraductClient.getString("all.properties"));
	}

	@Override
	public int getComponentType() {
		return 2;
	}

	@Override
	protected DynamicFormComponent getNewEmptyObject() {
		return new DynamicFormURLButton(mode);
	}

	protected Map<String, Object> getProperties() {
		Map<String, Object> properties = super.getProperties();
		properties.put("title", title);
		properties.put("actionID", actionID);
		properties.put("url", url);
		// The map key "params" differs from the field name urlParams; setProperties reads the same
		// "params" key.
		properties.put("params", urlParams);
		properties.put("executeOnServer", executeOnServer);
		properties.put("notVisibleInEdit", notVisibleInEdit);
		properties.put("visibilityFormula", visibilityFormula);
		properties.put("width", width);
		return properties;
	}

	/**
	 * Merges like the base class: super handles shared keys first, then only non-null entries
	 * overwrite fields here, so this path cannot clear a value back to null.
	 */
	protected void setProperties(Map<String, Object> properties) {
		if (properties == null) {
			return;
		}

		super.setProperties(properties);

		if (properties.get("title") != null) {
			title = (String) properties.get("title");
		}
		if (properties.get("actionID") != null) {
			actionID = (String) properties.get("actionID");
		}
		if (properties.get("url") != null) {
			url = (String) properties.get("url");
		}
		if (properties.get("params") != null) {
			urlParams = (String) properties.get("params");
		}
		if (properties.get("executeOnServer") != null) {
			executeOnServer = (Boolean) properties.get("executeOnServer");
		}
		if (properties.get("notVisibleInEdit") != null) {
			notVisibleInEdit = (Boolean) properties.get("notVisibleInEdit");
		}
		if (properties.get("visibilityFormula") != null) {
			visibilityFormula = (String) properties.get("visibilityFormula");
		}
		if (properties.get("width") != null) {
			width = (Integer) properties.get("width");
		}
	}

	@Override
	public DynamicFormComponent getFromJson(JSONObject jsonObject) {
		super.getFromJson(jsonObject);

		// Unlike setProperties, every field is overwritten: missing strings and width become null
		// and missing flags become false.
		title = (jsonObject.containsKey("title") ? jsonObject.get("title").isString().stringValue() : null);
		actionID = (jsonObject.containsKey("actionID") ? jsonObject.get("actionID").isString().stringValue() : null);
		url = (jsonObject.containsKey("url") ? jsonObject.get("url").isString().stringValue() : null);
		urlParams = (jsonObject.containsKey("params") ? jsonObject.get("params").isString().stringValue() : null);
		executeOnServer = (jsonObject.containsKey("executeOnServer") ? jsonObject.get("executeOnServer").isBoolean().booleanValue() : false);
		visibilityFormula = (jsonObject.containsKey("visibilityFormula") ? jsonObject.get("visibilityFormula").isString().stringValue() : null);
		notVisibleInEdit = (jsonObject.containsKey("notVisibleInEdit") ? jsonObject.get("notVisibleInEdit").isBoolean().booleanValue() : false);
		// JSON numbers are doubles, so width is truncated toward zero, e.g. 120.7 becomes 120.
		width = (jsonObject.containsKey("width") ? Integer.valueOf((int) jsonObject.get("width").isNumber().doubleValue()) : null);
		// Redraws after the fields are set so the label shows the loaded title.
		updateContent();

		return this;
	}

	@Override
	protected void updateLook() {
		super.updateLook();
		setBackgroundColor("#fee");
	}

	@Override
	protected void updateContent() {
		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"color:#555;text-align:center;font-weight:bold;\">");
		sb.append(CxfTraductClient.getString("cdsScreen.urlButton"));
		// With no title the label is only the translated caption; with title "Go" it reads the
		// caption, " - ", then "Go".
		if (getTitle() != null) {
			sb.append(" - ");
			sb.append(getTitle());
		}
		sb.append("</div>");

		setContents(sb.toString());
	}

	public void doContextMenuSelected(final String menuID, final String menuTitle, final MenuItem menuItem) {
		if (MENUID_PROPERTIES.equals(menuID)) {

			new WinPropertiesURLButton(CxfTraductClient.getString("cdsScreen.urlButton.propTitle"), getMode(), getProperties(), new IMapCallback() {

				@Override
				public void execute(Map<String, Object> values) {
					DynamicFormURLButton.this.setProperties(values);
					// setProperties does not redraw, so the label is refreshed here after edits.
					DynamicFormURLButton.this.updateContent();
				}
			});
		} else {
			// Other menu ids fall through to the base class's handling.
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getActionID() {
		return actionID;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public String getVisibilityFormula() {
		return visibilityFormula;
	}

	public boolean getExecuteOnServer() {
		if (executeOnServer != null && executeOnServer.booleanValue()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getNotVisibleInEdit() {
		if (notVisibleInEdit != null && notVisibleInEdit.booleanValue()) {
			return true;
		} else {
			return false;
		}
	}

	public Integer getWidth() {
		return width;
	}
}
