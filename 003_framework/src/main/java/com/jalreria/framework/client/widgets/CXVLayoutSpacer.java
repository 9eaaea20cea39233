/*
 * A vertical spacer whose default height of "*" takes the free height of its layout. The other
 * constructors set a fixed height in pixels or as a string.
 */
package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.layout.LayoutSpacer;

public class CXVLayoutSpacer extends LayoutSpacer {

	public CXVLayoutSpacer() {
		super();
		setHeight("*");
	}

	public CXVLayoutSpacer(int heigth) {
		super();
		setHeight(heigth);
	}

	public CXVLayoutSpacer(String heigth) {
		super();
		setHeight(heigth);
	}
}
