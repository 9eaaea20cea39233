// Stand-in for the SmartGWT class DragDataAction.
package com.smartgwt.client.types;

public enum DragDataAction {
    COPY
}
