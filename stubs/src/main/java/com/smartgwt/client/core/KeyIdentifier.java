// Stand-in for the SmartGWT class KeyIdentifier.
package com.smartgwt.client.core;

public class KeyIdentifier extends DataClass {

    public void setAltKey(boolean altKey) {
        setAttribute("altKey", altKey);
    }

    public void setCtrlKey(boolean ctrlKey) {
        setAttribute("ctrlKey", ctrlKey);
    }

    public void setKeyName(String keyName) {
        setAttribute("keyName", keyName);
    }

    public void setShiftKey(boolean shiftKey) {
        setAttribute("shiftKey", shiftKey);
    }
}
