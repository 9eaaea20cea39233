// Stand-in for the SmartGWT class PanelPlacement.
package com.smartgwt.client.types;

public enum PanelPlacement {
    FILLSCREEN, NEARORIGIN
}
