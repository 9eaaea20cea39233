// Stand-in for the SmartGWT class BackgroundRepeat.
package com.smartgwt.client.types;

public enum BackgroundRepeat {
    NO_REPEAT
}
