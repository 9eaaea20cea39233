// Stand-in for the SmartGWT class SelectionStyle.
package com.smartgwt.client.types;

public enum SelectionStyle {
    MULTIPLE, SIMPLE, SINGLE
}
