/*
 * Base non-modal window whose HTML pane fills an 800 by 600 frame, with a translated default title
 * when the given title is null. The constructor creates the pane before calling doInitFenetre so
 * that overrides can configure it. It adds the pane afterwards and then shows the window.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

public class WinHTMLBase extends CxfWindow {
protected HTMLPane pane;

public WinHTMLBase() {
	this(null);
}

public WinHTMLBase(final String title) {
	super();
	setWidth(800);
	setHeight(600);
	setShowHeader(true);
	setShowEdges(true);
	setCanDragResize(true);
	setShowResizeBar(true);
	setShowCloseButton(true);
	setShowMinimizeButton(false);
	setShowMaximizeButton(false);
	setIsModal(false);
	setDismissOnEscape(false);
	setDismissOnOutsideClick(false);
	setTitle(title == null ? CxfTraductClient.getString("all.view") : title);

	pane = new HTMLPane();
	pane.setWidth100();
	pane.setHeight100();

	doInitFenetre();

	addItem(pane);

	addCloseClickHandler(new CloseClickHandler() {
		public void onCloseClick(CloseClickEvent event) {
			destroy();
		}
	});
	show();
}

protected void doInitFenetre() {
	// By default the pane loads the wait image from the module base URL as a page until a subclass
	// sets other content.
	pane.setContentsType(ContentsType.PAGE);
	pane.setContentsURL(GWT.getModuleBaseURL() + "images/wait.gif");
}
}
