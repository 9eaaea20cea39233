/*
 * Placeholder form component of type 5 that draws as a white box with a centered bold "Span" label
 * and adds no settings of its own; getNewEmptyObject returns a fresh span with the same mode.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.google.gwt.json.client.JSONObject;

public class DynamicFormSpanField extends DynamicFormComponent {

	public DynamicFormSpanField(int mode) {
		super(mode);
	}

	public DynamicFormSpanField(int mode, JSONObject jsonObject) {
		super(mode, jsonObject);
	}

	@Override
	public int getComponentType() {
		return 5;
	}

	@Override
	protected DynamicFormComponent getNewEmptyObject() {
		return new DynamicFormSpanField(mode);
	}

	@Override
	protected void updateLook() {
		super.updateLook();
		setBackgroundColor("#ffffff");
	}

	@Override
	protected void updateContent() {
		setContents("<div style=\"color:#555;text-align:center;font-weight:bold;\">Span</div>");
	}
}
