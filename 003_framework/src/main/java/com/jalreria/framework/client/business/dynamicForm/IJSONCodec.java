/*
 * Defines the contract for objects that are built from and turned back into GWT JSON values:
 * getFromJson reads a JSONObject, getJSONObject writes a JSONValue, and getComponentType reports
 * the integer type code held in that JSON. The constants fix the version numbers, the component
 * type codes and the attribute keys read from or written to those objects, grouped by component
 * kind. Several keys share one string, for example FIELD_WIDTH, HTMLCANVAS_WIDTH and
 * URLBUTTON_WIDTH are all "width", so they stay apart only because each kind of component has its
 * own JSON object.
 */
package com.jalreria.framework.client.business.dynamicForm;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;

public interface IJSONCodec {
	
	/**
	 * Version numbers that can be stored under the COMPONENT_VERSION key.
	 */
	public static final int VERSION_0 = 0;
	
	// Version numbers
	public static final int VERSION_1 = 1;
	
	/**
	 * The layout code is the only negative one; the other component codes run from 0 to 5, so any
	 * check for "is a real component" must treat -1 on its own.
	 */
	public static final int COMPONENT_TYPE_LAYOUT	=	-1;
	public static final int COMPONENT_TYPE_BLANK	=	0;
	public static final int COMPONENT_TYPE_HTML_CANVAS = 1;
	public static final int COMPONENT_TYPE_URL_BUTTON = 2;
	public static final int COMPONENT_TYPE_FIELD = 3;
	public static final int COMPONENT_TYPE_LIST = 4;
	public static final int COMPONENT_TYPE_SPAN = 5;
	
	/**
	 * Keys every codec object carries: its version number and one of the COMPONENT_TYPE_ codes
	 * above.
	 */
	public static final String COMPONENT_VERSION = "jsonStandardNumber";
	public static final String COMPONENT_TYPE = "jsonComponentType";
	
	public static final String FIELD_LABEL = "jsonTitleId";
	public static final String FIELD_PROPERTY = "jsonProperty";
	public static final String FIELD_DATA_TYPE = "jsonDataType";
	public static final String FIELD_COLSPAN = "colSpan";
	public static final String FIELD_ROWSPAN = "rowSpan";
	public static final String FIELD_WIDTH 	 = "width";
	public static final String FIELD_HEIGHT  = "height";
	
	public static final String LIST_TYPE = "jsonListType";
	public static final String LIST_POPUP = "jsonListPopup";
	
	/**
	 * These keys repeat the strings of FIELD_WIDTH, FIELD_HEIGHT and FIELD_ROWSPAN, so a canvas
	 * object and a field object use the same attribute names.
	 */
	public static final String HTMLCANVAS_SCREEN_ID = "screenId";
	public static final String HTMLCANVAS_WIDTH = "width";
	public static final String HTMLCANVAS_HEIGHT = "height";
	public static final String HTMLCANVAS_ROWSPAN = "rowSpan";
	public static final String HTMLCANVAS_NOT_VISIBLE_IN_EDIT = "notVisibleInEdit";
	
	public static final String URLBUTTON_TITLE = "title";
	public static final String URLBUTTON_ACTION_ID = "actionID";
	public static final String URLBUTTON_URL = "url";
	public static final String URLBUTTON_URL_PARAMS ="params";
	public static final String URLBUTTON_EXECUTE_ON_SERVER ="executeOnServer";
	public static final String URLBUTTON_NOT_VISIBLE_IN_EDIT = "notVisibleInEdit";
	public static final String URLBUTTON_VISIBILITY_FORMULA = "visibilityFormula";
	public static final String URLBUTTON_WIDTH = "width";
	
	public static final String HTMLVIEW_LANGUE = "jsonLangue";
	public static final String HTMLVIEW_PAGE_CONTENT = "jsonPageContent";
	
	/**
	 * Keys for the calendar view mapping; the strings are stored exactly as written, so changing
	 * one breaks JSON already saved with the old key.
	 */
	public static final String CALENDARVIEW_MAPPING 			= "cvMapping";
	public static final String CALENDARVIEW_MAPPING_SOURCE 		= "cvMapSource";
	public static final String CALENDARVIEW_MAPPING_DEST 		= "cvMapDest";
	public static final String CALENDARVIEW_MAPPING_START_DATE 	= "cvMapStartDate";
	public static final String CALENDARVIEW_MAPPING_END_DATE 	= "cvMapEndDate";
	public static final String CALENDARVIEW_MAPPING_LABEL		= "cvMapMabel";
	public static final String CALENDARVIEW_MAPPING_DESCRIPTION = "cvMapDesc";
	public static final String CALENDARVIEW_MAPPING_STATUT 		= "cvMapStatut";
	public static final String CALENDARVIEW_MAPPING_USER_ID 	= "cvMapUserId";
	
	public static final String SECTION_TITLE_ID = "titleId";
	public static final String SECTION_CLOSED_IN_EDIT = "closedInEdit";
	public static final String SECTION_CLOSED_IN_VIEW = "closedInView";
	public static final String SECTION_SEARCH_ONLY = "searchOnly";
	
	/**
	 * Allowed when the component is a JSONArray.
	 */
	public static final String JSON_ARRAY = "jsonArray";
	
	/**
	 * Use JSONArray to have a list.
	 */
	@Deprecated
	public static final String JSON_IS_BLANK = "jsonIsBlank";
	/**
	 * Use JSONArray to have a list.
	 */
	@Deprecated
	public static final String JSON_IS_LIST = "jsonIsList";
	
	/**
	 * Takes an already parsed JSONObject, not text, despite the parameter name; with getJSONObject
	 * it forms the read and write pair of the codec.
	 */
	public abstract IJSONCodec getFromJson(JSONObject jsonString) ;
	public abstract JSONValue getJSONObject();
	
	/**
	 * Return the component type contains in the JSON Object (attribute COMPONENT_TYPE).
	 */
	public int getComponentType();
}
