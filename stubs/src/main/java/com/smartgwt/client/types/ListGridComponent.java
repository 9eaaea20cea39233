// Stand-in for the SmartGWT class ListGridComponent.
package com.smartgwt.client.types;

public enum ListGridComponent {
    BODY, FILTER_EDITOR, HEADER
}
