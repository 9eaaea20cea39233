// Stand-in for the SmartGWT class FetchMode.
package com.smartgwt.client.types;

public enum FetchMode {
    BASIC, PAGED
}
