package com.jalreria.framework.client.widgets;

import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;

/**
 * Present an object between two flexible spacers so that it is centered
 * horizontally in the provided space.
 *
 */
public class CXVCenter extends HLayout {

	public CXVCenter() {
		super();
	}

	public CXVCenter(Widget obj) {
		super();

		// Two star-width spacers split the free space equally, which centres obj horizontally.
		LayoutSpacer fillEast = new LayoutSpacer();
		fillEast.setWidth("*");
		LayoutSpacer fillWest = new LayoutSpacer();
		fillWest.setWidth("*");

		addMember(fillEast);
		addMember(obj);
		addMember(fillWest);
	}

	public CXVCenter(int height, Widget obj) {
		this(obj);
		setHeight(height);
	}
}
