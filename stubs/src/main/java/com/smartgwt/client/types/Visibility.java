// Stand-in for the SmartGWT class Visibility.
package com.smartgwt.client.types;

public enum Visibility {
    HIDDEN, VISIBLE
}
