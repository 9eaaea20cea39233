// Stand-in for the SmartGWT class SelectionAppearance.
package com.smartgwt.client.types;

public enum SelectionAppearance {
    CHECKBOX, ROW_STYLE
}
