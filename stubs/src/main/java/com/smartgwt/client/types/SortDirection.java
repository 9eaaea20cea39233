// Stand-in for the SmartGWT class SortDirection.
package com.smartgwt.client.types;

public enum SortDirection {
    ASCENDING, DESCENDING
}
