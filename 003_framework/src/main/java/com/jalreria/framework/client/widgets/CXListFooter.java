package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.toolbar.ToolStrip;

/**
 * Footer for listgrid to add buttons and information. Contains a toolstrip with a height of 24 and with 100% width
 *
 */

public class CXListFooter extends ToolStrip {
	public CXListFooter() {
		super();
		// Footer toolstrip, full width and 24 pixels high.
		setWidth100();
		setHeight(24);
	}
}
