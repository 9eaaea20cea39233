// Stand-in for the SmartGWT class FieldType.
package com.smartgwt.client.types;

public enum FieldType {
    BOOLEAN("boolean"),
    DATE("date"),
    DATETIME("datetime"),
    FLOAT("float"),
    INTEGER("integer"),
    PASSWORD("password"),
    TEXT("text");

    private final String value;

    FieldType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
