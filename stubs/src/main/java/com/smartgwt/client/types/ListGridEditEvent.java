// Stand-in for the SmartGWT class ListGridEditEvent.
package com.smartgwt.client.types;

public enum ListGridEditEvent {
    CLICK, DOUBLECLICK, NONE
}
