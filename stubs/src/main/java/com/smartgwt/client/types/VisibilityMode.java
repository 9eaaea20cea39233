// Stand-in for the SmartGWT class VisibilityMode.
package com.smartgwt.client.types;

public enum VisibilityMode {
    MULTIPLE, MUTEX
}
