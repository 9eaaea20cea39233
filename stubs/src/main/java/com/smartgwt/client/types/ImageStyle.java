// Stand-in for the SmartGWT class ImageStyle.
package com.smartgwt.client.types;

public enum ImageStyle {
    STRETCH
}
