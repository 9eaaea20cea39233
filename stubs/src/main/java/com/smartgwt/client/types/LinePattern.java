// Stand-in for the SmartGWT class LinePattern.
package com.smartgwt.client.types;

public enum LinePattern {
    SOLID
}
