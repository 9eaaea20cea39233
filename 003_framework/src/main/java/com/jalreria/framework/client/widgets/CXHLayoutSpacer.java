/*
 * A horizontal spacer whose default width of "*" takes the free width of its layout. The other
 * constructors set a fixed width.
 */
package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.layout.LayoutSpacer;

public class CXHLayoutSpacer extends LayoutSpacer {

	public CXHLayoutSpacer() {
		super();
		setWidth("*");
	}

	public CXHLayoutSpacer(int width) {
		super();
		setWidth(width);
	}

	public CXHLayoutSpacer(String width) {
		super();
		setWidth(width);
	}
}
