// Stand-in for the SmartGWT class SelectionType.
package com.smartgwt.client.types;

public enum SelectionType {
    CHECKBOX, RADIO
}
