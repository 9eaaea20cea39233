// Stand-in for the SmartGWT class Button.
package com.smartgwt.client.widgets;

import com.smartgwt.client.types.SelectionType;

public class Button extends Canvas {
    public Button() {
    }

    public Button(String title) {
        setTitle(title);
    }


    public void select() {
        set("selected", true);
    }

    public void deselect() {
        set("selected", false);
    }

    public void blur() {
        // nothing is focused
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(get("selected"));
    }

    public void setActionType(SelectionType value) {
        set("actionType", value);
    }

    public void setRadioGroup(String value) {
        set("radioGroup", value);
    }

    public void setTitleStyle(String value) {
        set("titleStyle", value);
    }

    public void setShowDisabled(boolean value) {
        set("showDisabled", value);
    }

    public void setShowDown(boolean value) {
        set("showDown", value);
    }

    public void setShowRollOver(boolean value) {
        set("showRollOver", value);
    }

    public void setShowDisabledIcon(boolean value) {
        set("showDisabledIcon", value);
    }

    public void setShowDownIcon(boolean value) {
        set("showDownIcon", value);
    }

    public void setShowFocusedIcon(boolean value) {
        set("showFocusedIcon", value);
    }

    public void setShowRollOverIcon(boolean value) {
        set("showRollOverIcon", value);
    }
}
