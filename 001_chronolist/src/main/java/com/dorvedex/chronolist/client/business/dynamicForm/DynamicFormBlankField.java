/*
 * A placeholder component of type 0 that shows a centred bold "Blank" text in a white,
 * dashed-border box. It can be duplicated and carries no data beyond the base type properties.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.google.gwt.json.client.JSONObject;

public class DynamicFormBlankField extends DynamicFormComponent {

	public DynamicFormBlankField(int mode) {
		super(mode);
		} // constructor

	public DynamicFormBlankField(int mode, JSONObject jsonObject) {
		super(mode, jsonObject);
		} // constructor
	
	//==========================================================================================================
	//==========================================================================================================
	
	public int getComponentType() { return 0; }

	/**
	 * Gives duplicate() a fresh blank in the same mode to copy the properties into.
	 */
	protected DynamicFormComponent getNewEmptyObject() { return new DynamicFormBlankField(mode); }

	@Override
	protected  void updateLook() {
		super.updateLook();
		setBackgroundColor("#ffffff");
	} // updateLook

	@Override
	protected  void updateContent() {
		setContents("<div style=\"color:#555;text-align:center;font-weight:bold;\">Blank</div>");
	} // updateContent

	
} // DynamicFormBlankField
