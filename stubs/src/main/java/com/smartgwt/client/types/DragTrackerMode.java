// Stand-in for the SmartGWT class DragTrackerMode.
package com.smartgwt.client.types;

public enum DragTrackerMode {
    TITLE
}
