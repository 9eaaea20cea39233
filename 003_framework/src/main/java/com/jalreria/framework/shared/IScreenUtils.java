/*
 * Shared constants: numeric codes for screen component and list types, key strings for screen,
 * section and field descriptions, and key strings for license and database parameters. J_TRUE is
 * the string "1", so checks against it are string comparisons, not boolean tests. As interface
 * fields, they are all implicitly public, static and final.
 */
package com.jalreria.framework.shared;

public interface IScreenUtils {
	// Component types
	public final static int COMPONENT_TYPE_BLANK = 0;
	/**
	 * Component codes run from 0 to 10 without gaps, and each is distinct. A new component type
	 * needs an unused number, such as 11.
	 */
	public final static int COMPONENT_TYPE_COLUMN = 1;
	public final static int COMPONENT_TYPE_FIELD = 2;
	public final static int COMPONENT_TYPE_HTML_CANVAS = 3;
	public final static int COMPONENT_TYPE_ROW = 4;
	public final static int COMPONENT_TYPE_SCREEN = 5;
	public final static int COMPONENT_TYPE_SECTION = 6;
	public final static int COMPONENT_TYPE_URL_BUTTON = 7;
	public final static int COMPONENT_TYPE_WIDGET = 8;
	public final static int COMPONENT_TYPE_LIST_SECTION = 9;
	public final static int COMPONENT_TYPE_LIST = 10;
	// List types
	public final static int LIST_TYPE_READ_ONLY = 0;
	/**
	 * List types reuse 0 to 3, numbers that also appear among the component codes, so a bare
	 * number does not show which set it belongs to.
	 */
	public final static int LIST_TYPE_LINKED_ACTION = 1;
	public final static int LIST_TYPE_POPUP_ACTION = 2;
	public final static int LIST_TYPE_CHILD = 3;
	// JSON for screen & section & field ... 
	public final static String J_S_ACTION_ID = "actionID";
	public final static String J_S_CONTENT = "content";
	public final static String J_S_NAME = "name";
	public final static String J_S_TITLE = "title";
	public final static String J_S_TITLE_KEY = "titleKey";
	public final static String J_S_URL = "url";
	public final static String J_S_URL_PARAMS = "params";
	/**
	 * J_S_WIDTH and J_N_WIDTH hold the same "width" text, so both name one key.
	 */
	public final static String J_S_WIDTH = "width";
	public final static String J_S_DYNAMIC_ID = "_id";
	public final static String J_S_LANGUE = "lang";
	// JSON for screen & section & field ... 
	public final static String J_N_COLS = "cols";
	public final static String J_N_COLSPAN = "colspan";
	public final static String J_N_COLWIDTHS = "colw";
	/**
	 * "_type" and J_N_TYPE's "type" are different keys, so reading one never finds a value stored
	 * under the other.
	 */
	public final static String J_N_COMPONENT_TYPE = "_type";
	public final static String J_N_HEIGHT = "height";
	public final static String J_N_HTML_ID = "htmlId";
	public final static String J_N_MAX_COLSPAN = "maxCols";
	public final static String J_N_ROWSPAN = "rowSpan";
	public final static String J_N_TYPE = "type";
	public final static String J_N_WIDTH = "width";
	// JSON for screen & section & field ... 
	public final static String J_L_MEMBERS = "members";
	// JSON for screen & section & field ... 
	public final static String J_B_AUTO_FOCUS = "autoFocus";
	public final static String J_B_AUTO_HEIGHT = "autoHeight";
	public final static String J_B_AUTO_WIDTH = "autoWidth";
	public final static String J_B_CLOSED_IN_EDIT = "closedInEdit";
	public final static String J_B_CLOSED_IN_VIEW = "closedInView";
	public final static String J_B_DISABLED = "disabled";
	public final static String J_B_EXECUTE_ON_SERVER = "execOnServer";
	public final static String J_B_HIDDEN_IN_EDIT = "hideInEdit";
	public final static String J_B_LOCKED_CONTEXT_MENU = "lckCtextMenu";
	public final static String J_B_MODE = "mode";
	public final static String J_B_NOT_RESIZABLE = "notResizable";
	public final static String J_B_SEARCH_ONLY = "onlyShowInSearch";
	public final static String J_B_HIDE_IN_SEARCH = "hideInSearch";
	public final static String J_B_SHOW_IN_POPUP = "showInPopup";
	public final static String J_B_V_LAYOUT = "useVLayout";
	// JSON for screen & section & field ... 
	public final static String J_TRUE = "1";
	// license & database parameters
	public final static String WS_N_LICENSE_ID = "licenseID";
	/**
	 * None of the license and database key strings equals any of the screen keys above.
	 */
	public final static String WS_S_LICENSE_KEY = "licenseKey";
	public final static String WS_S_LICENSE_VALUE = "licenseValue";
	public final static String WS_N_DB_TYPE = "dbType";
	public final static String WS_S_DB_USER = "dbUser";
	public final static String WS_S_DB_PASSWORD = "dbPassword";
	public final static String WS_S_DB_URL = "dbUrl";
	public final static String WS_S_SCHEMA_NAME = "schemaName";
}
