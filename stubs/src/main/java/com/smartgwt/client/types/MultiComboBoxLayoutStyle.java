// Stand-in for the SmartGWT class MultiComboBoxLayoutStyle.
package com.smartgwt.client.types;

public enum MultiComboBoxLayoutStyle {
    FLOW
}
