package com.jalreria.framework.client.customScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the components placed in a form row (field, blank, list, HTML canvas, URL button) or in
 * a form (widget): an id, a title, the group and visual component shown in the designer.
 */
public class CScrBaseComponentInfo implements CScrBaseInfo {

    /**
     * id of the component (field name, widget id...), empty if none.
     */
    private String id = "";

    /**
     * title shown in the designer.
     */
    private String title = "";

    /**
     * group of the component in the tools list, empty if none.
     */
    private String groupe = "";

    /**
     * visual component of the field.
     */
    private String visualComposant;

    /**
     * constructor.
     */
    public CScrBaseComponentInfo() {
    }

    /**
     * constructor.
     * 
     * @param componentInfo
     *            to copy
     */
    public CScrBaseComponentInfo(CScrBaseComponentInfo componentInfo) {
        // The fields are immutable Strings, so sharing them with the source keeps the copy
        // independent.
        this.id = componentInfo.id;
        this.title = componentInfo.title;
        this.groupe = componentInfo.groupe;
        this.visualComposant = componentInfo.visualComposant;
    }

    /**
     * id, title and groupe start as empty strings rather than null; visualComposant starts null.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupe() {
        return groupe;
    }

    public void setGroupe(String groupe) {
        this.groupe = groupe;
    }

    public String getVisualComposant() {
        return visualComposant;
    }

    public void setVisualComposant(String visualComposant) {
        this.visualComposant = visualComposant;
    }

    /**
     * can the component be placed more than once on a screen.
     * 
     * @return true by default
     */
    public boolean isAlowMultipleInstances() {
        // Subclasses override this; CScrWidgetInfo returns false.
        return true;
    }

    /**
     * no property by default.
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseInfo#getProperties()
     */
    @Override
    public Map<String, Object> getProperties() {
        // Returns a new empty map on each call, so changes made to it are not kept; setProperties
        // ignores its values as well.
        return new HashMap<String, Object>();
    }

    /**
     * no property by default.
     * 
     * @see com.jalreria.framework.client.customScreen.CScrBaseInfo#setProperties(java.util.Map)
     */
    @Override
    public void setProperties(Map<String, Object> values) {
    }
}
