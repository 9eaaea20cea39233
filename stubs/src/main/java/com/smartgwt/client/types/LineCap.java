// Stand-in for the SmartGWT class LineCap.
package com.smartgwt.client.types;

public enum LineCap {
    ROUND
}
