/*
 * Model for a URL button component: target URL, parameters, action id, width and two flags.
 * Properties round-trip through a string-keyed map, and setProperties enforces a minimum width.
 */
package com.jalreria.framework.client.customScreen;

import java.util.HashMap;
import java.util.Map;

public class CScrURLButtonInfo extends CScrBaseComponentInfo{
	private String actionID;
	private String url;
	private String urlParams;
	private Integer width;
	private boolean executeOnServer;
	private boolean hiddenInEdit;
	
	public CScrURLButtonInfo() {
		this.actionID = "";
		this.url = "";
		this.urlParams = "";
		this.width = null;
		this.executeOnServer = false;
		this.hiddenInEdit = false;
	}

	public CScrURLButtonInfo(CScrURLButtonInfo info) {
		// The parent constructor copies the inherited state, and the fields below are copied one
		// by one.
		super(info);
		this.actionID = info.actionID;
		this.url = info.url;
		this.urlParams = info.urlParams;
		this.width = info.width;
		this.executeOnServer = info.executeOnServer;
		this.hiddenInEdit = info.hiddenInEdit;
	}
	
	public String getActionID() {
		return actionID;
	}
	
	public boolean isHiddenInEdit() {
		return hiddenInEdit;
	}
	
	public Integer getWidth() {
		return width;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlParams() {
		return urlParams;
	}
	
	public boolean isExecuteOnServer() {
		return executeOnServer;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}
	
	public void setExecuteOnServer(boolean executeOnServer) {
		this.executeOnServer = executeOnServer;
	}	
	
	public void setHiddenInEdit(boolean hiddenInEdit) {
		this.hiddenInEdit = hiddenInEdit;
	}

	@Override
	public Map<String, Object> getProperties() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("hideInEdit", this.hiddenInEdit);
		result.put("execOnServer", this.executeOnServer);
		// May be null when width was never set, because setProperties is the only place that
		// applies the minimum.
		result.put("width", this.width);
		// The title is left out when it is blank.
		if(this.getTitle()!=null&&this.getTitle().trim().length()>0){
			result.put("title", this.getTitle());
		}
		result.put("actionID", this.actionID);
		result.put("url", this.url);
		result.put("params", this.urlParams);
		return result;
	}
	
	@Override
	public void setProperties(Map<String, Object> values) {
		this.setTitle((String) values.get("title"));
		// Only the text "true" sets a flag; a missing key gives "null" and so false.
		this.hiddenInEdit = "true".equals(String.valueOf(values.get("hideInEdit")));
		this.executeOnServer = "true".equals(String.valueOf(values.get("execOnServer")));
		// The value must be an Integer or null; any other type fails the cast.
		this.width = (Integer) values.get("width");
		// Width is at least 50: null gives 50, 30 gives 50, and 120 stays 120.
		this.width = width != null && width > 50 ? width : 50;
		this.actionID = (String) values.get("actionID");
		this.url = (String) values.get("url");
		this.urlParams = (String) values.get("params");
	}
}
