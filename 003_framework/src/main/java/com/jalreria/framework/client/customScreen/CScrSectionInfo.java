/*
 * Model of one screen section: display flags, a title or a translation key, and an ordered list of
 * form models. getProperties and setProperties convert these to and from a string-keyed map under
 * their own key names, which is the shape the properties window edits and returns.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.traduct.CxfTraductClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CScrSectionInfo implements CScrBaseInfo {

	/**
	 * Names for the second argument of the two-argument constructor, which is stored as
	 * notResizeable, so NOT_RESIZABLE is true.
	 */
	public static final boolean NOT_RESIZABLE = true;
	public static final boolean RESIZABLE = false;

	private String id;
	private String title;
	private String titleKey;

	private boolean showInSearchOnly;
	private boolean hideInSearch;
	private boolean closedInEdit;
	private boolean closedInView;
	private boolean notResizeable;
	private boolean isVLayout;
	
	private boolean lockedContextMenu = false;

	private List<CScrFormInfo> forms;
	
	/**
	 * The title argument becomes the translation key, and the literal title stays empty.
	 */
	public CScrSectionInfo(String title, boolean notResizeable) {
		this();
		this.titleKey = title;
		this.notResizeable = notResizeable;
	}
	
	public CScrSectionInfo() {
		this.id = "";
		this.title = "";
		this.titleKey="";
		this.showInSearchOnly = false;
		this.hideInSearch = false;
		this.closedInEdit = false;
		this.closedInView = false;
		this.notResizeable = false;
		this.isVLayout = false;

		forms = new ArrayList<CScrFormInfo>();
	}

	/**
	 * Passing false leaves the menu unlocked, the same as the no-argument constructor.
	 */
	public CScrSectionInfo(boolean lockedContextMenu) {
	    this();
	    if (lockedContextMenu)
	    	lockContextMenu();
    }

	public void addForm(CScrFormInfo column) {
		forms.add(column);
	}
	
	/**
	 * Wraps the widget in a new form of its own, appends that form and returns it for further
	 * setup.
	 */
	public CScrFormInfo addWidgetForm(CScrWidgetInfo widget) {
		CScrFormInfo formInfo = new CScrFormInfo();
		formInfo.getWidgets().add(widget);
		forms.add(formInfo);
		return formInfo;
	}
	
	public CScrFormInfo addWidgetImageForm(String fieldName) {
		CScrFormInfo f = addWidgetForm(new CScrWidgetInfo(fieldName));
		f.setWidth("100");
		return f;
	}

	@Override
	public Map<String, Object> getProperties() {
		Map<String, Object> result = new HashMap<String, Object>();
		
		result.put("closedInEdit", this.closedInEdit);
		result.put("closedInView", this.closedInView);
		result.put("onlyShowInSearch", this.showInSearchOnly);
		result.put("hideInSearch", this.hideInSearch);
		result.put("notResizable", this.notResizeable);
		// Stored as the string "1" or "0", not as a Boolean, and read back the same way in
		// setProperties.
		result.put("useVLayout", this.isVLayout ? "1" :"0");
		result.put("lckCtextMenu", lockedContextMenu);
		
		// A non-blank explicit title wins; otherwise a non-blank key is translated; with neither,
		// no title entry is added. For title "  " and key "k", the map gets the translation of
		// "k".
		if(this.title==null||this.title.trim().length()==0){
			if(this.titleKey!=null&&this.titleKey.trim().length()>0){
				result.put("title", CxfTraductClient.getString(this.titleKey));
			}
		}else{
			result.put("title", this.title);
		}
		return result;
	}

	@Override
	public void setProperties(Map<String, Object> values) {
		// Only the literal title is replaced; titleKey is left as it was.
		this.title = (String) values.get("title");
		
		// A missing key gives String.valueOf(null), which is "null" and parses to false, so absent
		// flags reset to false.
		this.closedInEdit = Boolean.parseBoolean(String.valueOf(values.get("closedInEdit")));
		this.closedInView = Boolean.parseBoolean(String.valueOf(values.get("closedInView")));
		this.showInSearchOnly = Boolean.parseBoolean(String.valueOf(values.get("onlyShowInSearch")));
		this.hideInSearch = Boolean.parseBoolean(String.valueOf(values.get("hideInSearch")));
		this.notResizeable = Boolean.parseBoolean(String.valueOf(values.get("notResizable")));
		// Only a value whose text is "1" turns vertical layout on, which matches the encoding in
		// getProperties.
		this.isVLayout = "1".equals(String.valueOf(values.get("useVLayout")));
		this.lockedContextMenu = Boolean.parseBoolean(String.valueOf(values.get("lckCtextMenu")));
	}

	public String getTitle() {
		return title;
	}

	public List<CScrFormInfo> getForms() {
		return forms;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean getShowInSearchOnly() {
		return showInSearchOnly;
	}

	public void setShowInSearchOnly(boolean showInSearchOnly) {
		this.showInSearchOnly = showInSearchOnly;
	}

	public boolean getHideInSearch() {
		return hideInSearch;
	}

	public void setHideInSearch(boolean hideInSearch) {
		this.hideInSearch = hideInSearch;
	}
	
	public boolean getClosedInEdit() {
		return closedInEdit;
	}

	public void setClosedInEdit(boolean closedInEdit) {
		this.closedInEdit = closedInEdit;
	}

	public boolean getClosedInView() {
		return closedInView;
	}

	public void setClosedInView(boolean closedInView) {
		this.closedInView = closedInView;
	}

	public String getTitleKey() {
	    return titleKey;
    }

	public void setTitleKey(String titleKey) {
	    this.titleKey = titleKey;
    }

	public void setNotResizeable(boolean isNotResizeable){
		this.notResizeable = isNotResizeable;
	}
	
	public boolean isNotResizeable() {
		return notResizeable;
	}
	
	public boolean isVLayout() {
		return isVLayout;
	}

	public void setVLayout(boolean isVLayout) {
		this.isVLayout = isVLayout;
	}

	@Override
	public String getId() {
	    return id;
	}

	public CScrSectionInfo setId(String id) {
	    this.id = id;
	    return this;
	}

	public boolean isLockedContextMenu() {
	    return lockedContextMenu;
    }

	/**
	 * There is no unlock method; once the flag is set, only setProperties can clear it.
	 */
	public void lockContextMenu() {
	    this.lockedContextMenu = true;
    }
}
