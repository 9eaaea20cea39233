// Stand-in for the SmartGWT class RowEndEditAction.
package com.smartgwt.client.types;

public enum RowEndEditAction {
    NEXT
}
