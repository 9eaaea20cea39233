// Stand-in for the SmartGWT class ListGridFieldType.
package com.smartgwt.client.types;

public enum ListGridFieldType {
    BOOLEAN, DATE, DATETIME, FLOAT, ICON, IMAGE, INTEGER, LINK, TEXT
}
