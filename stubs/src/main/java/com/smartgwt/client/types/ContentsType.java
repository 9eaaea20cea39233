// Stand-in for the SmartGWT class ContentsType.
package com.smartgwt.client.types;

public enum ContentsType {
    FRAGMENT, PAGE
}
