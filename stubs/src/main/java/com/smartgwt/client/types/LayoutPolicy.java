// Stand-in for the SmartGWT class LayoutPolicy.
package com.smartgwt.client.types;

public enum LayoutPolicy {
    FILL
}
