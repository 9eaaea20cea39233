/*
 * Base for every form editor component: a dashed-border label that can be dragged in mode 0. It
 * serializes itself through a property map, and its context menu's delete entry returns it to its
 * column's field stack or destroys it. getFromJsonStatic reads a JSON object, picks the concrete
 * class from its version and type code, and builds it; getProperties and getJSONObject write the
 * reverse. Subclasses supply the type code, look, content, equality and an empty instance for
 * duplicate, which copies properties into it. Types 0, 1, 2 and 5 count as duplicable and are
 * copied or destroyed rather than moved between columns.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.business.dynamicForm.IJSONCodec;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.IContextMenuCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.types.DragAppearance;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.HashMap;
import java.util.Map;

/*
	**JSON field structure**
	
	jsonStandardNumber : N (1 in version 1)
	jsonComponentType : N 
	  0 = Blank
	  1 = HTML
	  2 = URLButton
	  3 = Field
	  4 = List
	  5 = Span
	  
	IN ALL THE SUBCLASSES OF THIS ONE, THE "jsonComponentType" SHOULD BE DEFINED AND RAPRESENTED ALWAYS EQUAL!
  
 */

public abstract class DynamicFormComponent extends Label implements IJSONCodec, IContextMenuCallback {

	//=============================================================================================
	//========================================= MEMBERS ===========================================
	//=============================================================================================

	private static final String MENUID_DELETE = "delete";
	/**
	 * Read by subclasses and by doContextMenuSelected; setMode updates it together with the drag
	 * flags.
	 */
	protected int mode;
	/**
	 * Remembered so addContextMenuOption does not attach the menu to a component whose menu was
	 * disabled.
	 */
	private boolean isMenuDisabled;
	/**
	 * Owned by this component; destroy releases it.
	 */
	private CXContextMenu cxContextMenu;
	
	//=============================================================================================
	//======================================== CONSTRUCTORS =======================================
	//=============================================================================================

	public DynamicFormComponent(int mode) {
		super();

		setMode(mode);
		this.setHeight(30);

		// cxContextMenu is still null here, so this only records the enabled flag; the menu is
		// attached when the first option is added.
		setMenuDisabled(false);
		// updateLook and updateContent are overridable and run before any subclass constructor
		// body, so overrides must cope with unset subclass fields; DynamicFormField, for one,
		// shows an empty label while its label is still null.
		this.updateLook();
		this.updateContent();
	    this.setPadding(6);
		
		cxContextMenu = new CXContextMenu(this);
		// Only mode 0 gets the delete entry, and adding it is what attaches the menu.
		if (mode == 0) addContextMenuOption(MENUID_DELETE, CxfTraductClient.getString("all.delete"));
		
		} // constructor

	public DynamicFormComponent(int mode, JSONObject jsonObject) {
		this(mode);
		// Decoding runs after the base setup, so subclass getFromJson overrides work on a ready
		// widget with its context menu in place.
		if (jsonObject != null)
			getFromJson(jsonObject);
		} // constructor

	//=============================================================================================
	//===================================== EQUALS METHODS ========================================
	//=============================================================================================
	
	protected boolean doIsEquals(Object obj) { return true; }
	@Override
	public boolean equals(Object obj) {
		// Components with the same type code are equal unless doIsEquals narrows it: two blank
		// components are equal, while DynamicFormField also compares the bound property.
		if (obj == null) return false;
		if (!(obj instanceof DynamicFormComponent)) return false;
		if (this.getComponentType() != ((DynamicFormComponent)obj).getComponentType()) return false;
		return doIsEquals(obj);
		} // equals
	
	//=============================================================================================
	//=================================== UPDATERS ===========================================
	//=============================================================================================
	
	protected void updateLook() { this.setBorder("1px dashed darkgray"); }
	protected void updateContent() {  }
	
	public void setMode(int mode) {
		this.mode = mode;
		// only mode 0 allows dragging and dropping
		this.setCanDragReposition(mode == 0);
		this.setCanDrop(mode == 0);
		// The widget itself moves while dragged, not an outline.
		this.setDragAppearance(DragAppearance.TARGET);
		} // setMode
	
	public int getMode() { return mode; }
	
	//=============================================================================================
	//======================================= JSON DECODING =======================================
	//=============================================================================================
	
	public static DynamicFormComponent getFromJsonStatic(int mode, JSONObject jsonObject) {
		// Objects without "jsonStandardNumber" are read as version 0, the flag-based layout.
		int version = 0;
		if (jsonObject.containsKey("jsonStandardNumber"))
			version = (int)jsonObject.get("jsonStandardNumber").isNumber().doubleValue();
		
		// Falls back to a plain field when nothing picks another type. E.g. {"jsonIsList":"1"}
		// with no version gives type 4 and a DynamicFormList, while
		// {"jsonStandardNumber":1,"jsonComponentType":5} gives a span.
		int componentType = 3; //field & default
		switch (version) {
		case 0:
			if (jsonObject.containsKey("jsonIsBlank")) componentType = 0;
			else {
				if (jsonObject.containsKey("jsonIsList")) {
					// jsonIsList counts when it is either the JSON boolean true or the string "1";
					// any other value keeps type 3.
					if (jsonObject.get("jsonIsList").isBoolean() != null && 
							jsonObject.get("jsonIsList").isBoolean().booleanValue()) componentType = 4; // list	
					if (jsonObject.get("jsonIsList").isString() != null &&
							"1".equals(jsonObject.get("jsonIsList").isString().stringValue())) componentType = 4; // list
					} // if
				} // else
			break;

		case 1:
			// Version 1 requires "jsonComponentType" to be present and numeric.
			componentType = (int)jsonObject.get("jsonComponentType").isNumber().doubleValue();
			break;
			} // switch
		
		DynamicFormComponent result = null;
		switch (componentType) {
			case 0:
				result = new DynamicFormBlankField(mode, jsonObject);
				break;
				
			case 1:
				result = new DynamicFormHTMLCanvas(mode, jsonObject);
				break;

			case 2:
				result = new DynamicFormURLButton(mode, jsonObject);
				break;

			case 3:
				result = new DynamicFormField(mode, jsonObject);
				break;

			case 4:
				result = new DynamicFormList(mode, jsonObject);
				break;

			case 5:
				result = new DynamicFormSpanField(mode, jsonObject);
				break;
				
		} // switch
		
		// Look and content are refreshed again now that the decoded values are in place.
		result.updateLook();
		result.updateContent();
		return result;
		} // getFromJsonStatic
	
	//=============================================================================================
	//============================ IJSONCodec IMPLEMENTATION ===================================
	//=============================================================================================
	
	@Override
	public DynamicFormComponent getFromJson(JSONObject jsonObject) { return this; }
	
	// blank, span, HTML canvas and URL button components are duplicable
	boolean isDuplicableComponent() {
		if (	this.getComponentType() == 0
			|| 	this.getComponentType() == 5
			||  this.getComponentType() == 1
			||  this.getComponentType() == 2
			) return true;
		else return false;
		} // isDuplicableComponent

	public boolean isBlank() { 
		if (this.getComponentType() == 0) return true;
		else return false;
		}	
	public boolean isSpan() { 
		if (this.getComponentType() == 5) return true;
		else return false;
		}
	public boolean isList() { 
		if (this.getComponentType() == 4) return true;
		else return false;
		}
	public boolean isField() { 
		if (this.getComponentType() == 3) return true;
		else return false;
		}	
	public boolean isURLButton() { 
		if (this.getComponentType() == 2) return true;
		else return false;
		}
	
	public boolean isHTMLCanvas() { 
		if (this.getComponentType() == 1) return true;
		else return false;
		}
	
	//=============================================================================================
	//============================ JSON CODEC IMPLEMENTATION ======================================
	//=============================================================================================

	public JSONValue getJSONObject() {
		
		// Flattens getProperties into JSON, keeping only String, Integer and Boolean values; a
		// null entry, such as a field with no label, is left out entirely.
		JSONObject result = new JSONObject();

		Map<String, Object> properties = this.getProperties();
		for(String property: properties.keySet()) {
			Object propValue = properties.get(property);
			if (propValue instanceof String) result.put(property, new JSONString((String)propValue));
				else
					if (propValue instanceof Integer) result.put(property, new JSONNumber((Integer)propValue));
				else
					if (propValue instanceof Boolean) result.put(property, JSONBoolean.getInstance((Boolean)propValue));
			} // for
		
		return result;
		} // getJSONObject
	
	//=============================================================================================
	//======================================== HOLDER =============================================
	//=============================================================================================

	protected Map<String, Object> getProperties() {
		
		Map<String, Object> properties = new HashMap<String, Object>();

		// Tagging output as version 1 lets getFromJsonStatic read the type code directly on the
		// way back.
		properties.put("jsonStandardNumber", new Integer("1"));
		properties.put("jsonComponentType", new Integer(this.getComponentType()));
		
		return properties;
		} // getProperties
	
	protected void setProperties(Map<String, Object> properties) {
		if (properties != null) {
			
			}
		} // setProperties
	
	/**
	 * Subclasses return a blank instance for duplicate, or null when they cannot be copied.
	 */
	protected abstract DynamicFormComponent getNewEmptyObject();
	
	public DynamicFormComponent duplicate() {
		// Properties are copied onto the new instance and only its content is refreshed, since its
		// look comes from its own constructor. A null empty object makes duplicate return null.
		DynamicFormComponent newObj = getNewEmptyObject();
		if (newObj == null) return null;
		
		newObj.setProperties(this.getProperties());
		newObj.updateContent();
		return newObj;
		} // duplicate

	//=============================================================================================
	//======================================= CONTEXT MENU ========================================
	//=============================================================================================
	
	protected void addContextMenuOption(String menuID, String menuTitle) {
        // Re-applied for each option, so adding an option attaches the menu unless it was
        // disabled.
        setContextMenu(isMenuDisabled ? null : cxContextMenu);
        cxContextMenu.addMenuItem(menuID, menuTitle);
		} // addContextMenuOption
	
	public void setMenuDisabled(boolean isMenuDisabled) {
        this.isMenuDisabled = isMenuDisabled;
        // Disabling detaches the menu but keeps its items, so re-enabling restores them.
        this.setContextMenu(isMenuDisabled ? null : cxContextMenu);
		} // setMenuDisabled
		
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
	        if (MENUID_DELETE.equals(menuID)) {
	             // Deletion works only in mode 0, matching the constructor that adds the entry
	             // only there.
	             if (mode != 0) return;
	             // The parent must be read before removeFromParent and must be a
	             // DynamicFormColumn, since its field stack is used below.
	             DynamicFormColumn parentElement = (DynamicFormColumn)this.getParentCanvas();
	             this.removeFromParent();
	             
	             // Duplicable components are discarded; other fields go back to the column's field
	             // stack for reuse.
	             if (this.isDuplicableComponent()) this.markForDestroy();
	             else parentElement.getFieldStack().addMember(this);
	        }
			} // doContextMenuSelected
	
	//=============================================================================================
	//================================= MISCELLANEOUS METODHS =====================================
	//=============================================================================================
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		Map<String, Object> properties = getProperties();
		
		// Writes the class name, the property count and one "key value" line per property, in the
		// map's iteration order.
		sb.append(this.getClassName() + "\n" + " PROPERTIES: " + properties.size() + "\n");
		
		for(String property: properties.keySet()) {
			sb.append(property);
			sb.append(" ");
			sb.append(properties.get(property));
			sb.append("\n");
			} // for
		sb.append("\n");
		return sb.toString();
		} // toString

	@Override
	public void destroy() {
	  	// Releases the context menu first and nulls it, so a second destroy does not touch it
	  	// again.
	  	if (cxContextMenu != null) { cxContextMenu.destroy(); cxContextMenu = null; }
	  	super.destroy();
	  	} // destroy
	
	//=============================================================================================
	//========================================= FIELDS ============================================
	//=============================================================================================

	public boolean isMenuDisabled() { return false; }

} // DynamicFormComponent
