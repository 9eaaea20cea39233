// Stand-in for the SmartGWT class DSOperationType.
package com.smartgwt.client.types;

public enum DSOperationType {
    FETCH, ADD, UPDATE, REMOVE, CUSTOM
}
