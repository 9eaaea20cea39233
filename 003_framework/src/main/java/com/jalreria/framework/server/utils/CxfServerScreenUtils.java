/*
 * Converts custom-screen layouts between org.json trees and the client's CScr info objects, in
 * both directions. getScreen walks the tree from screen to sections to forms (columns) to rows or
 * widgets to components, and getJSONScreen rebuilds the same nesting. A numeric "_type" code tags
 * each node: 0 blank, 1 form, 2 field, 3 HTML canvas, 4 row, 5 screen, 6 section, 7 URL button, 8
 * widget, 9 linked toolbar section, 10 list. The reader treats most keys as optional, while the
 * writer leaves out false, empty or null values, so a written tree reads back to equal settings.
 * The methods share no state; each call builds a fresh result.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.client.customScreen.CScrBaseComponentInfo;
import com.jalreria.framework.client.customScreen.CScrBlankInfo;
import com.jalreria.framework.client.customScreen.CScrFieldInfo;
import com.jalreria.framework.client.customScreen.CScrFormInfo;
import com.jalreria.framework.client.customScreen.CScrHTMLCanvasInfo;
import com.jalreria.framework.client.customScreen.CScrLinkedToolbarSectionInfo;
import com.jalreria.framework.client.customScreen.CScrListInfo;
import com.jalreria.framework.client.customScreen.CScrRowInfo;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.client.customScreen.CScrURLButtonInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetInfo;
import com.jalreria.framework.shared.IScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Holds only static methods, with reader methods (get...) and writer methods (getJSON...)
	 * paired by node kind, so a key renamed on one side must be renamed on the other.
	 */
	public class CxfServerScreenUtils implements IScreenUtils
	{
	/**
	 * Reads the root's "members" as the section list and never checks the root's own "_type". A
	 * root without "members" gives a screen with no sections, and a member that is not a JSON
	 * object makes getJSONObject throw JSONException.
	 */
	public static CScrScreenInfo 
		getScreen (
			JSONObject	objectObject 
			) throws JSONException
		{
		CScrScreenInfo	result = new CScrScreenInfo ();
		JSONArray		jsonArray;
		if (objectObject.has ( "members"))
			{
			jsonArray = objectObject.getJSONArray ("members" );
			for ( int i = 0; i < jsonArray.length (); i++ )
				{
				result.getSections ().add ( getSection ( jsonArray.getJSONObject ( i ) ) );
				}
			}
		return result;
		}

	private static CScrSectionInfo 
		getSection (
			JSONObject	jsonObject
			) throws JSONException
		{
		CScrSectionInfo	result;
		JSONArray		jsonArray;
		// getInt throws JSONException when "_type" is missing or not numeric, so every section
		// node must carry a type, unlike components, where getComponent tolerates its absence.
		int				iType = jsonObject.getInt ( "_type" );

		// Only code 9 selects the linked-toolbar subclass; 6, which getJSONSection writes for
		// plain sections, and any other value give a plain section.
		result = ( 9 == iType ? new CScrLinkedToolbarSectionInfo () : new CScrSectionInfo () );
		if (jsonObject.has ( "title"))
			result.setTitle ( jsonObject.getString ( "title" ) );

		// The key is stored on the section beside the literal title, so the writer gives both back
		// and the client translates it.
		if (jsonObject.has ( "titleKey"))
			result.setTitleKey ( jsonObject.getString ( "titleKey" ) );

		if (jsonObject.has ( "closedInView"))
			result.setClosedInView ( jsonObject.getBoolean ( "closedInView" ) );

		if (jsonObject.has ( "closedInEdit"))
			result.setClosedInEdit ( jsonObject.getBoolean ( "closedInEdit" ) );

		if (jsonObject.has ( "onlyShowInSearch"))
			result.setShowInSearchOnly ( jsonObject.getBoolean ( "onlyShowInSearch" ) );

		if ( jsonObject.has ( "hideInSearch") )
			result.setHideInSearch ( jsonObject.getBoolean ( "hideInSearch" ) );

		// Each member is read as a form through getColumn whatever its own "_type" is.
		if (jsonObject.has ( "members"))
			{
			jsonArray = jsonObject.getJSONArray ("members" );
			for ( int i = 0; i < jsonArray.length (); i++ )
				result.getForms ().add ( getColumn ( jsonArray.getJSONObject ( i ) ) );
			}
		return result;
		}

	private static CScrFormInfo 
		getColumn (
			JSONObject objectObject 
			) throws JSONException
		{
		CScrFormInfo	result = new CScrFormInfo ();
		JSONArray		jsonArray;
		if (objectObject.has ( "cols"))
			result.setCols ( objectObject.getInt ( "cols" ) );

		if ( objectObject.has ( "colw" ) )
			result.setColWidths ( objectObject.getString ( "colw" ) );

		// Both values are compared as text, so a boolean true or the string "true" turns view mode
		// on, while 1, "TRUE" or false leave it off.
		if ( objectObject.has ( "mode" ) )
			result.setModeView ( String.valueOf ( true ).equals ( String.valueOf ( objectObject.get ( "mode" ) ) ) );

		if ( objectObject.has ( "width" ) )
			result.setWidth ( objectObject.getString ( "width" ) );

		if ( objectObject.has ( "height" ) )
			result.setHeight ( objectObject.getString ( "height" ) );

		if (objectObject.has ( "members"))
			{
			jsonArray = objectObject.getJSONArray ( "members" );
			for ( int i = 0; i < jsonArray.length (); i++ )
				{
				// Only rows and widgets are kept. A field placed straight in a form, or a member
				// getComponent returns null for, fails both instanceof tests and is dropped.
				CScrBaseComponentInfo component = getComponent ( jsonArray.getJSONObject ( i ) );
				if ( component instanceof CScrRowInfo )
					result.getRows ().add ( ( CScrRowInfo )component );
				else if ( component instanceof CScrWidgetInfo )
					result.getWidgets ().add ( ( CScrWidgetInfo )component );
				}
			}
		return result;
		}

	/**
	 * Maps a node's "_type" to its reader. Codes 1, 5, 6 and 9, any unknown code and a missing
	 * "_type" all return null, and callers must handle that.
	 */
	private static CScrBaseComponentInfo 
		getComponent (
			JSONObject objectObject
			) throws JSONException
		{
		CScrBaseComponentInfo	result = null;
		if (objectObject.has ( "_type"))
			{
			int		componentType = objectObject.getInt ( "_type" );
			switch ( componentType )
				{
				case 0:
					result = getBlank ( objectObject );
					break;
				case 2:
					result = getField ( objectObject );
					break;
				case 3:
					result = getHTMLCanvas ( objectObject );
					break;
				case 4:
					result = getRow ( objectObject );
					break;
				case 7:
					result = getUrlButton ( objectObject );
					break;
				case 8:
					result = getWidget ( objectObject );
					break;
				case 10:
					result = getList ( objectObject );
					break;
				}
			}
		return result;
		}

	/**
	 * A widget carries only its id; the reader reads nothing else for it.
	 */
	private static CScrBaseComponentInfo 
		getWidget (
			JSONObject objectObject 
			) throws JSONException
		{
		CScrWidgetInfo	result = new CScrWidgetInfo ();
		if (objectObject.has ( "_id" ))
			result.setId ( objectObject.getString ( "_id" ) );
		return result;
		}

	/**
	 * Width is read with getInt here, whereas forms and fields read "width" as a string, so a
	 * value like "50%" throws JSONException for a button.
	 */
	private static CScrBaseComponentInfo getUrlButton ( JSONObject objectObject ) throws JSONException
		{
		CScrURLButtonInfo	result = new CScrURLButtonInfo ();
		if (objectObject.has ( "title"))
			result.setTitle ( objectObject.getString ( "title" ) );

		if (objectObject.has ( "actionID"))
			result.setActionID ( objectObject.getString ( "actionID" ) );

		if (objectObject.has ( "url"))
			result.setUrl ( objectObject.getString ( "url" ) );

		if (objectObject.has ( "params"))
			result.setUrlParams ( objectObject.getString ( "params" ) );

		if ( objectObject.has ( "execOnServer" ) )
			result.setExecuteOnServer ( objectObject.getBoolean ( "execOnServer" ) );

		if ( objectObject.has ( "hideInEdit" ) )
			result.setHiddenInEdit ( objectObject.getBoolean ( "hideInEdit" ) );

		if ( objectObject.has ( "width" ) )
			result.setWidth ( objectObject.getInt ( "width" ) );

		return result;
		}

	private static CScrBaseComponentInfo getHTMLCanvas ( JSONObject objectObject ) throws JSONException
		{
		CScrHTMLCanvasInfo	result = new CScrHTMLCanvasInfo ();
		// The HTML id is read as an int, and the writer puts it back only when non-null.
		if (objectObject.has ( "htmlId"))
			result.setCxsHtmlId ( objectObject.getInt ( "htmlId" ) );

		if (objectObject.has ( "width"))
			result.setWidth ( objectObject.getInt ( "width" ) );

		if (objectObject.has ( "height"))
			result.setHeight ( objectObject.getInt ( "height" ) );

		if ( objectObject.has ( "hideInEdit" ) )
			result.setHiddenInEdit ( objectObject.getBoolean ( "hideInEdit" ) );

		if ( objectObject.has ( "rowSpan" ) )
			result.setRowSpan ( objectObject.getInt ( "rowSpan" ) );
		return result;
		}

	private static CScrBaseComponentInfo getList ( JSONObject objectObject ) throws JSONException
		{
		CScrListInfo	result = new CScrListInfo ();
		if (objectObject.has ( "_id"))
			result.setId ( objectObject.getString ( "_id" ) );

		if (objectObject.has ( "title"))
			result.setTitle ( objectObject.getString ( "title" ) );

		// An absent "type" defaults to list type 0; getJSONList always writes the type, so a
		// written list carries it explicitly.
		result.setListType ( new Integer ( objectObject.has ( "type" ) ? objectObject.getInt ( "type" ) : 0 ) );

		// The flag follows the key's presence alone, not its value. This matches getJSONList,
		// which writes the key only when the flag is true.
		result.setShowInPopup ( objectObject.has ( "showInPopup" ) );
		return result;
		}

	/**
	 * The node's "title" becomes the forced title; getJSONField writes it back whenever it is
	 * non-null, including empty.
	 */
	private static CScrBaseComponentInfo getField ( JSONObject objectObject ) throws JSONException
		{
		CScrFieldInfo	result = new CScrFieldInfo ();
		if ( objectObject.has ( "_id" ) )
			result.setId ( objectObject.getString ( "_id" ) );

		if ( objectObject.has ( "colspan" ) )
			result.setColspan ( objectObject.getInt ( "colspan" ) );

		if ( objectObject.has ( "rowSpan" ) )
			result.setRowspan ( objectObject.getInt ( "rowSpan" ) );

		if ( objectObject.has ( "disabled" ) )
			result.setDisabled ( objectObject.getBoolean ( "disabled" ) );

		if ( objectObject.has ( "width" ) )
			result.setWidth ( objectObject.getString ( "width" ) );

		if ( objectObject.has ( "title" ) )
			result.setForcedTitle ( objectObject.getString ( "title" ) );

		return result;
		}

	private static CScrBaseComponentInfo getBlank ( JSONObject objectObject )
		{
		CScrBlankInfo	result = new CScrBlankInfo ();
		return result;
		}

	/**
	 * Rows nest through getComponent, so a row may hold further rows to any depth.
	 */
	private static CScrBaseComponentInfo getRow ( JSONObject objectObject ) throws JSONException
		{
		CScrRowInfo	result = new CScrRowInfo ();
		if (objectObject.has ( "members"))
			{
			JSONArray	jsonArray = objectObject.getJSONArray ("members" );
			for ( int i = 0; i < jsonArray.length (); i++ )
				result.getComponents ().add ( getComponent ( jsonArray.getJSONObject ( i ) ) );
			}

		return result;
		}

	/**
	 * Writes sections in list order under a root typed 5. "members" is left out when there are no
	 * sections, and getScreen reads that back as an empty screen.
	 */
	public static JSONObject
		getJSONScreen (
			CScrScreenInfo objInfo
			) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 5 );
		JSONArray	members = new JSONArray ();
		for ( int i = 0; i < objInfo.getSections ().size (); i++ )
			members.put ( i, getJSONSection ( objInfo.getSections ().get ( i ) ) ); 
		
		if (members.length () > 0)
			result.put ( "members", members );
		
		return result;
		}

	private static JSONObject getJSONBlank ( CScrBlankInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 0 );
		return result;
		}

	/**
	 * "cols" is always written, even when zero, while the string settings are written only when
	 * non-null and non-empty.
	 */
	private static JSONObject getJSONColumn ( CScrFormInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 1 );
		result.put ( "cols", objInfo.getCols () );
		if (objInfo.getColWidths () != null && !objInfo.getColWidths ().isEmpty ())
			result.put ( "colw", objInfo.getColWidths () );
		
		if (objInfo.isModeView ())
			result.put ( "mode", true );

		if (objInfo.getWidth () != null && !objInfo.getWidth ().isEmpty ())
			result.put ( "width", objInfo.getWidth () );

		if (objInfo.getHeight () != null && !objInfo.getHeight ().isEmpty ())
			result.put ( "height", objInfo.getHeight () );

		JSONArray	members = new JSONArray ();
		// Widgets and rows are exclusive on output: if the form holds any widget, only the first
		// widget is written and every row is dropped. For example, two rows plus one widget give a
		// single-member array.
		if (objInfo.getWidgets ().size () <= 0)
			{
			for ( int i = 0; i < objInfo.getRows ().size (); i++ )
				members.put ( i, getJSONRow ( objInfo.getRows ().get ( i ) ) ); 
			}
		else
			{
			members.put ( 0, getJSONWidget ( objInfo.getWidgets ().get ( 0 ) ) );
			}

		if (members.length () > 0)
			result.put ( "members", members );
		
		return result;
		}

	/**
	 * getId and getWidth are dereferenced without a null check, so both must be non-null before
	 * writing; the empty string means "not set".
	 */
	private static JSONObject getJSONField ( CScrFieldInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 2 );
		if ( !objInfo.getId ().isEmpty () )
			result.put ( "_id", objInfo.getId () );
		
		// colspan and rowSpan are always written, although getField treats both as optional.
		result.put ( "colspan", objInfo.getColspan () );
		result.put ( "rowSpan", objInfo.getRowspan () );
		if ( objInfo.isDisabled () )
			result.put ( "disabled", true );
		
		if ( !objInfo.getWidth ().isEmpty () )
			result.put ( "width", objInfo.getWidth () );

		if ( objInfo.getForcedTitle () != null )
			result.put ( "title", objInfo.getForcedTitle () );
		
		return result;
		}

	private static JSONObject getJSONList ( CScrListInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 10 );
		if ( !objInfo.getId ().isEmpty () )
			result.put ( "_id", objInfo.getId () );
		
		if ( objInfo.getTitle () != null )
			result.put ( "title", objInfo.getTitle () );
		
		// The list type is always written, so the reader's default of 0 applies only to trees from
		// other sources.
		result.put ( "type", objInfo.getListType () );
		
		if ( objInfo.isShowInPopup () )
			result.put ( "showInPopup", true );
		
		return result;
		}

	/**
	 * width, height and rowSpan are written unconditionally; only the HTML id gets a null test and
	 * the hidden flag a truth test.
	 */
	private static JSONObject getJSONHTMLCanvas ( CScrHTMLCanvasInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 3 );
		if ( objInfo.getCxsHtmlId () != null )
			result.put ( "htmlId", objInfo.getCxsHtmlId () );
		
		result.put ( "width", objInfo.getWidth () );
		result.put ( "height", objInfo.getHeight () );
		if ( objInfo.isHiddenInEdit () )
			result.put ( "hideInEdit", true );
		
		result.put ( "rowSpan", objInfo.getRowSpan () );
		return result;
		}

	private static JSONObject getJSONRow ( CScrRowInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 4 );
		JSONArray	members = new JSONArray ();
		for ( int i = 0; i < objInfo.getComponents ().size (); i++ )
			{
			// Position i in the output follows the component's index. Widgets, nested rows and
			// nulls have no branch here, so no node is written for them.
			CScrBaseComponentInfo	componentInfo = objInfo.getComponents ().get ( i );
			if ( componentInfo instanceof CScrBlankInfo )
				members.put ( i, getJSONBlank ( ( CScrBlankInfo )componentInfo ) );
			else if ( componentInfo instanceof CScrURLButtonInfo )
				members.put ( i, getJSONURLButton ( ( CScrURLButtonInfo )componentInfo ) );
			else if ( componentInfo instanceof CScrHTMLCanvasInfo )
				members.put ( i, getJSONHTMLCanvas ( ( CScrHTMLCanvasInfo )componentInfo ) );
			else if ( componentInfo instanceof CScrFieldInfo )
				members.put ( i, getJSONField ( ( CScrFieldInfo )componentInfo ) );
			else if ( componentInfo instanceof CScrListInfo )
				members.put ( i, getJSONList ( ( CScrListInfo )componentInfo ) );

			}

		if (members.length () > 0)
			result.put ( "members", members);
		
		return result;
		}

	private static JSONObject getJSONSection ( CScrSectionInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		// Code 9 marks the linked-toolbar subclass and 6 every other section, matching the single
		// test in getSection.
		result.put ( "_type", objInfo instanceof CScrLinkedToolbarSectionInfo ? 9 : 6 );
		if (!objInfo.getTitle ().isEmpty ())
			result.put ( "title", objInfo.getTitle () );

		if (!objInfo.getTitleKey ().isEmpty ())
			result.put ( "titleKey", objInfo.getTitleKey () );

		// The reader ignores missing booleans, so only true values are written to keep the tree
		// small.
		if (objInfo.getClosedInView ())
			result.put ( "closedInView", true );

		if (objInfo.getClosedInEdit ())
			result.put ( "closedInEdit", true );

		if (objInfo.getShowInSearchOnly ())
			result.put ( "onlyShowInSearch", true );

		if ( objInfo.getHideInSearch () )
			result.put ( "hideInSearch", true );

		// A second flag, "lckCtextMenu", goes out whenever show-in-search-only is set. getSection
		// never reads it, so it does not survive a round trip into the info object.
		if (objInfo.getShowInSearchOnly ())
			result.put ( "lckCtextMenu", true );

		JSONArray	members = new JSONArray ();
		for ( int i = 0; i < objInfo.getForms ().size (); i++ )
			members.put ( i, getJSONColumn ( objInfo.getForms ().get ( i ) ) ); 
		
		if (members.length () > 0)
			result.put ( "members", members );
		
		return result;
		}

	/**
	 * The four string getters are dereferenced for isEmpty and must be non-null, while width is
	 * checked for null and left out when unset.
	 */
	private static JSONObject getJSONURLButton ( CScrURLButtonInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 7 );
		if (!objInfo.getTitle ().isEmpty ())
			result.put ( "title", objInfo.getTitle () );

		if (!objInfo.getActionID ().isEmpty ())
			result.put ( "actionID", objInfo.getActionID () );

		if (!objInfo.getUrl ().isEmpty ())
			result.put ( "url", objInfo.getUrl () );

		if (!objInfo.getUrlParams ().isEmpty ())
			result.put ( "params", objInfo.getUrlParams () );

		if (objInfo.isExecuteOnServer ())
			result.put ( "execOnServer", true );

		if (objInfo.isHiddenInEdit ())
			result.put ( "hideInEdit", true );

		if (objInfo.getWidth () != null)
			result.put ( "width", objInfo.getWidth () );

		return result;
		}

	/**
	 * Writes only the type and a non-empty id, the same two keys getWidget reads.
	 */
	private static JSONObject getJSONWidget ( CScrWidgetInfo objInfo ) throws JSONException
		{
		JSONObject	result = new JSONObject ();
		result.put ( "_type", 8 );
		if ( !objInfo.getId ().isEmpty () )
			result.put ( "_id", objInfo.getId () );

		return result;
		}
	}
