// Stand-in for the SmartGWT class TextMatchStyle.
package com.smartgwt.client.types;

public enum TextMatchStyle {
    EXACT, STARTS_WITH, SUBSTRING
}
