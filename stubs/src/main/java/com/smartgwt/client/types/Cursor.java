// Stand-in for the SmartGWT class Cursor.
package com.smartgwt.client.types;

public enum Cursor {
    AUTO, HAND
}
