// Stand-in for the SmartGWT class TitleOrientation.
package com.smartgwt.client.types;

public enum TitleOrientation {
    LEFT, TOP
}
