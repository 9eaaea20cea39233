/*
 * A horizontal layout built from a varargs list of members, with an optional member spacing and
 * auto height. The shorter constructors pass on false for autoHeight and 0 for the margin. The
 * Widget versions add members one by one, while the Canvas versions hand the array to setMembers.
 */
package com.jalreria.framework.client.widgets;

import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;

public class CXHLayout extends HLayout {

	public CXHLayout() {
		super();
	}

	public CXHLayout(Widget... objectsWidgets) {
		this(false, objectsWidgets);
	}

	public CXHLayout(boolean autoHeight, Widget... objectsWidgets) {
		this(autoHeight, 0, objectsWidgets);
	}

	public CXHLayout(int membersMargin, Widget... objectsWidgets) {
		this(false, membersMargin, objectsWidgets);
	}

	public CXHLayout(boolean autoHeight, int membersMargin, Widget... objectsWidgets) {
		super();
		// Members are added in the order given, and each one is placed to the right of the one
		// before.
		for (final Widget widget : objectsWidgets) {
			addMember(widget);
		}
		setMembersMargin(membersMargin);
		if (autoHeight) {
			setAutoHeight();
		}
	}

	public CXHLayout(Canvas... objectsWidgets) {
		this(false, objectsWidgets);
	}

	public CXHLayout(boolean autoHeight, Canvas... objectsWidgets) {
		this(autoHeight, 0, objectsWidgets);
	}

	public CXHLayout(int membersMargin, Canvas... objectsWidgets) {
		this(false, membersMargin, objectsWidgets);
	}

	public CXHLayout(boolean autoHeight, int membersMargin, Canvas... objectsWidgets) {
		super();
		setMembers(objectsWidgets);
		setMembersMargin(membersMargin);
		if (autoHeight) {
			setAutoHeight();
		}
	}
}
