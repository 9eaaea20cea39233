// Stand-in for the SmartGWT class DragAppearance.
package com.smartgwt.client.types;

public enum DragAppearance {
    OUTLINE, TARGET
}
