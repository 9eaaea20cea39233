// Stand-in for the SmartGWT class ReadOnlyDisplayAppearance.
package com.smartgwt.client.types;

public enum ReadOnlyDisplayAppearance {
    STATIC
}
