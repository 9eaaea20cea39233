// Stand-in for the SmartGWT class GroupStartOpen.
package com.smartgwt.client.types;

public enum GroupStartOpen {
    ALL, FIRST, NONE
}
