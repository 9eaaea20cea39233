// Stand-in for the SmartGWT class TabBarControls.
package com.smartgwt.client.types;

public enum TabBarControls {
    TAB_PICKER, TAB_SCROLLER
}
