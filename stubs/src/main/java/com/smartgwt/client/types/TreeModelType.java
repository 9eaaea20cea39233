// Stand-in for the SmartGWT class TreeModelType.
package com.smartgwt.client.types;

public enum TreeModelType {
    CHILDREN, PARENT
}
