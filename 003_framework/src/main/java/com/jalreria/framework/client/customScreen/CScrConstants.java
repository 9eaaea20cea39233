/*
 * Styling values shared by the screen designer views: spacing, CSS colour strings for component
 * backgrounds, CSS border strings, and an HTML string of five non-breaking spaces.
 */
package com.jalreria.framework.client.customScreen;

public class CScrConstants {

    public static final int SPACING = 3;

    public static final String BACKGROUND_COLOR_WHITE = "white";
    public static final String BG_COLOR_FIELD = "#eed";
    public static final String BG_COLOR_LIST = "#ccf";
    public static final String BG_COLOR_COMPONENTS = "#eae";
    public static final String BG_COLOR_WIDGET = "#eea";

    /**
     * Borders are CSS shorthand values (width, style, colour); BORDER_SOLID replaces this dotted
     * default on fields marked required.
     */
    public static final String BORDER_DOTTED = "2px dotted #ccc";
    public static final String BORDER_LIST = "2px solid darkgray";
    public static final String BORDER_SOLID = "2px solid #ccc";
    public static final String BORDER_NORMAL = "1px solid lightgray";
    public static final String BORDER_ON_DRAG_OVER = "2px solid darkgray";

    /**
     * &nbsp;.
     */
    public static final String NBSP = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
}
