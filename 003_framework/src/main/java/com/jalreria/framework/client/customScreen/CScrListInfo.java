/*
 * Holds a designer list's popup flag and list type, and converts them to and from the property map
 * used by the properties window.
 */
package com.jalreria.framework.client.customScreen;

import java.util.HashMap;
import java.util.Map;

public class CScrListInfo extends CScrBaseComponentInfo {

    private boolean showInPopup = false;
    private int listType = 0;

    public CScrListInfo() {
    }

    public CScrListInfo(CScrListInfo componentInfo) {
        super(componentInfo);
    }

    @Override
    public boolean isAlowMultipleInstances() {
        return false;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> result = new HashMap<String, Object>();
        // The map always carries the type as an Integer and carries showInPopup="1" only when the
        // flag is set; e.g. type 2 without popup gives {type=2}.
        result.put("type", getListType());
        if (isShowInPopup()) {
            result.put("showInPopup", "1");
        }
        return result;
    }

    @Override
    public void setProperties(Map<String, Object> values) {
        // A Boolean TRUE value or the string "1" written by getProperties turns the popup on.
        setShowInPopup(Boolean.TRUE == values.get("showInPopup") || "1".equals(values.get("showInPopup")));
        // String.valueOf accepts both an Integer and a string type; a missing type becomes "null"
        // and parseInt throws NumberFormatException.
        setListType(Integer.parseInt(String.valueOf(values.get("type"))));
    }

    public Integer getListType() {
        return listType;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    public boolean isShowInPopup() {
        return showInPopup;
    }

    public void setShowInPopup(boolean showInPopup) {
        this.showInPopup = showInPopup;
    }
}
