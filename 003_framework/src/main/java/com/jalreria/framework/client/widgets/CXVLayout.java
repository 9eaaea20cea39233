package com.jalreria.framework.client.widgets;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * Stack two objects on top of one another. Usually one will be taller than the
 * other and will govern the overall layout, but not necessarily.
 */

public class CXVLayout extends VLayout {

	public CXVLayout() {
		super();
	}

	public CXVLayout(int height, Widget obj1, Widget obj2) {
		super();
		setHeight(height);
		addMember(obj1);
		addMember(obj2);
	}

	public CXVLayout(Widget obj1, Widget obj2) {
		super();
		addMember(obj1);
		addMember(obj2);
	}

	public CXVLayout(Canvas... objectsWidgets) {
		super();
		setMembers(objectsWidgets);
	}

	// The actual destruction is deferred to the next event loop.
	@Override
	public void destroy() {
		// Destruction is deferred so that code still running in the current event can finish using
		// this layout.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				realDestroy();
			}
		});
	}

	/**
	 * Destroys immediately, without the deferral.
	 */
	public void realDestroy() {
		super.destroy();
	}
}
