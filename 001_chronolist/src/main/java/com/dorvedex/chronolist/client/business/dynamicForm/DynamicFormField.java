/*
 * A form component of type 3 bound to a data property, with a display label, an optional data
 * type, row and column spans and a size. Its values travel through getProperties and setProperties
 * for the properties window, and through getFromJson for saved layouts. After each change,
 * updateContent refreshes the shown label. A properties entry joins the base delete entry in the
 * context menu only when a data type is known. Fields are matched by property rather than copied:
 * duplicate yields null for them, and columns move the existing instance instead.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.Map;

public class DynamicFormField extends DynamicFormComponent {

	//=============================================================================================
	//========================================= CONSTANTS =========================================
	//=============================================================================================

	private static final String MENUID_PROPERTIES = "properties";
	
	//=============================================================================================
	//========================================= MEMBERS ===========================================
	//=============================================================================================

	private String label;
	private String property; // the address and the def label could be different...
	/**
	 * Like label and property, these have no initializers, so values decoded by getFromJson while
	 * the base constructor runs survive; an explicit "= null" would reset them once super returns.
	 */
	private Integer dataType;
	private Integer rowSpan;
	private Integer colSpan;
	private Integer fieldWidth;
	private Integer fieldHeight;
	
	//=============================================================================================
	//======================================== CONSTRUCTORS =======================================
	//=============================================================================================

	public DynamicFormField(int mode, String label, String property, Integer dataType) {
		// The base constructor has already run updateContent with no label; it runs again at the
		// end once the label is set.
		super(mode);

		setLabel(label);
		setProperty(property);
		
		// Without a data type there is no properties entry in the context menu.
		if (dataType != null) {
			setDataType(dataType);
			addContextMenuOption(DynamicFormField.MENUID_PROPERTIES, CxfTraductClient.getString("all.properties"));
			}
		
		this.updateContent();
		} // constructor

	public DynamicFormField(int mode, JSONObject jsonObject) {
		// getFromJson runs inside the base constructor, so dataType is already decoded when it is
		// checked below.
		super(mode, jsonObject);

		if (dataType != null)
			addContextMenuOption(DynamicFormField.MENUID_PROPERTIES, CxfTraductClient.getString("all.properties"));
		} // constructor
	
	//=============================================================================================
	//======================================= HOLDER ==============================================
	//=============================================================================================

	public DynamicFormComponent getNewEmptyObject() { return null; }
	
	@SuppressWarnings("boxing")
	@Override
	protected Map<String, Object> getProperties() {
		// Label and property are always put, even when null, in which case getJSONObject leaves
		// them out; the optional values are put only when set.
		Map<String, Object> properties = super.getProperties();
		properties.put("jsonTitleId", label);
		properties.put("jsonProperty", property);
		
		if (dataType != null) properties.put("jsonDataType", dataType);
		if (colSpan != null) properties.put("colSpan", colSpan);
		if (rowSpan != null) properties.put("rowSpan", rowSpan);
		if (fieldWidth != null) properties.put("width", fieldWidth);
		if (fieldHeight != null) properties.put("height", fieldHeight);
		
		return properties;
		} // getProperties
	
	@SuppressWarnings("boxing")
	@Override
	protected void setProperties(Map<String, Object> properties) {
		// Only non-null entries overwrite, so keys missing from the map keep their current values;
		// values are cast to String or Integer and must have those types.
		if (properties == null) return;
		super.setProperties(properties);
		if (properties.get("jsonTitleId") != null)		this.label = (String)properties.get("jsonTitleId");
		if (properties.get("jsonProperty") != null)		this.property = (String)properties.get("jsonProperty");
		if (properties.get("jsonDataType") != null)		this.dataType = (Integer)properties.get("jsonDataType");
		if (properties.get("colSpan") != null)			this.colSpan = (Integer)properties.get("colSpan");
		if (properties.get("rowSpan") != null)			this.rowSpan = (Integer)properties.get("rowSpan");
		if (properties.get("width") != null)			this.fieldWidth = (Integer)properties.get("width");
		if (properties.get("height") != null)			this.fieldHeight = (Integer)properties.get("height");
		} // setProperties
	
		//=============================================================================================
		//===================================== JSON DECODING =========================================
		//=============================================================================================
		
		@Override
		public DynamicFormComponent getFromJson(JSONObject jsonObject) {
			
			super.getFromJson(jsonObject);
			
			// A missing title or property becomes an empty string, not null; a present value must
			// be a JSON string.
			this.setLabel(jsonObject.containsKey("jsonTitleId") ? jsonObject.get("jsonTitleId").isString().stringValue() : "");
			this.setProperty(jsonObject.containsKey("jsonProperty") ? jsonObject.get("jsonProperty").isString().stringValue() : "");
			// The int cast drops the fraction, e.g. a width of 120.7 becomes 120; absent optional
			// keys keep their current values.
			if (jsonObject.containsKey("jsonDataType"))this.setDataType((int)jsonObject.get("jsonDataType").isNumber().doubleValue());
			if (jsonObject.containsKey("colSpan"))this.setColSpan((int)jsonObject.get("colSpan").isNumber().doubleValue());
			if (jsonObject.containsKey("rowSpan"))this.setRowSpan((int)jsonObject.get("rowSpan").isNumber().doubleValue());
			if (jsonObject.containsKey("width"))this.setFieldWidth((int)jsonObject.get("width").isNumber().doubleValue());
			if (jsonObject.containsKey("height"))this.setFieldHeight((int)jsonObject.get("height").isNumber().doubleValue());
			this.updateContent();
			return this;
			} // getFromJson
	
	//=============================================================================================
	//======================================= UPDATERS ============================================
	//=============================================================================================

	@Override
	protected  void updateLook() {
		super.updateLook();
		setBackgroundColor("#eaeaea");
	} // updateLook

	@Override
	protected void updateContent() {
		// Shows the label as plain contents, or nothing while it is unset.
		setContents(getLabel() == null ? "" : getLabel());
		}

	@Override
	public int getComponentType() { return 3; }
	
	//=============================================================================================
	//======================================== HANDLERS ===========================================
	//=============================================================================================
	
	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
        // Opens the properties window on a fresh map of the current values; the callback applies
        // the edited map and refreshes the label.
        if (DynamicFormField.MENUID_PROPERTIES.equals(menuID)) {
    		new WinPropertiesField(CxfTraductClient.getString("all.properties") + " " + label, this.getMode(), getProperties(),
    				new IMapCallback() { @Override public void execute(Map<String, Object> values) {
									    			DynamicFormField.this.setProperties(values);
						        					DynamicFormField.this.updateContent();
						        					} } );
        	} // if
        else super.doContextMenuSelected(menuID, menuTitle, menuItem);
		} // doContextMenuSelected

	//=============================================================================================
	//================================= MISCELLANEOUS METHODS =========================================
	//=============================================================================================

	@Override
    protected boolean doIsEquals(Object obj) {
        // Two fields are equal when their property strings are both null or equal; the label plays
        // no part, so extractField finds the stack's copy of a decoded field by property alone.
        if (!(obj instanceof DynamicFormField)) return false;
        
        String p1 = this.getProperty();
        String p2 = ((DynamicFormField)obj).getProperty();
        
        if ((p1 == null) && (p2 != null) || (p1 != null) && (p1 == null)) return false;
        if ((p1 != p2) && (!p1.equals(p2))) return false;
        return true;
		} // doIsEquals
	
	//=============================================================================================
	//==================================== GETTERS & SETTERS ======================================
	//=============================================================================================

	public String getProperty() {
        return property;
		} // getProperty

	public String getLabel() {
		return label;
		}

	public void setLabel(String label) {
		this.label = label;
		}

	public void setProperty(String property) {
		this.property = property;
		}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
		}

	public Integer getDataType() {
		return dataType;
		} // getDataType

	public Integer getRowSpan() {
		return rowSpan;
		} // getRowSpan

	public void setRowSpan(Integer rowSpan) {
		this.rowSpan = rowSpan;
		}

	public Integer getColSpan() {
		return colSpan;
		} // getColSpan

	public void setColSpan(Integer colSpan) {
		this.colSpan = colSpan;
		}

	public Integer getFieldWidth() {
		return fieldWidth;
		} // getFieldWidth

	public void setFieldWidth(Integer width) {
		this.fieldWidth = width;
		}

	public Integer getFieldHeight() {
		return fieldHeight;
		} // getFieldHeight

	public void setFieldHeight(Integer height) {
		this.fieldHeight = height;
		}
	
} // DynamicFormField
