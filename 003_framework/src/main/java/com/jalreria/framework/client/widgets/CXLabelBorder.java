/*
 * A label with 5-pixel edges that auto-fits its text. The cxSet methods return this so calls can
 * be chained, as in new CXLabelBorder(t).cxSetWidth("50%").cxSetPadding(4).
 */
package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.Label;

public class CXLabelBorder extends Label {

	public CXLabelBorder(String title) {
		super(title);

		setShowEdges(true);
		setEdgeSize(5);
		setAutoFit(true);
	}
	
	public CXLabelBorder cxSetWidth(String width) {
		super.setWidth(width);
		return this;
	}
	
	public CXLabelBorder cxSetShowEdges(boolean showEdges) {
		super.setShowEdges(showEdges);
		return this;
	}
	
	public CXLabelBorder cxSetPadding(int padding) {
		super.setPadding(padding);
		return this;
	}
}
