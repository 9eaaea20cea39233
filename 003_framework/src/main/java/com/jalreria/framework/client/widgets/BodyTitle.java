/*
 * A header bar for a body area: a left-aligned title label followed by a help icon and a maximize
 * icon, both hidden until callers turn them on. Clicking help opens, in a new browser window, the
 * help page for the view id last passed to setHelpForAction. Clicking maximize publishes
 * "doMaxBody" on the event bus for whoever subscribes. setBodyTitle hides help again, so
 * setHelpForAction must be called after it for a new view's help to appear.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * A simple layout containing a title, a help button and a maximize button.
 */
public class BodyTitle extends HLayout {
	private static final int BODY_TITLE_HEIGHT = 27;

	private Label bodyHeaderLabel;

	private ImgButton helpButton;
	private ImgButton maxButton;

	private String viewID;

	public BodyTitle() {

		setStyleName("cx-bodyTitle");
		setHeight(BODY_TITLE_HEIGHT);
		setMembersMargin(4);

		// The connected user's application colour overrides the style class only when it is
		// non-empty; otherwise the "cx-bodyTitle" style alone decides the background.
		if (CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP())) {
			setBackgroundColor(CxfClientUtils.getConnectedUser().getBgColorAPP());
			setBackgroundImage("dummy.png");
			setBackgroundRepeat(BackgroundRepeat.NO_REPEAT);
		}

		bodyHeaderLabel = new Label();
		bodyHeaderLabel.setStyleName("cx-bodyTitle-Label");
		bodyHeaderLabel.setAlign(Alignment.LEFT);
		bodyHeaderLabel.setOverflow(Overflow.HIDDEN);

		addMember(bodyHeaderLabel);

		helpButton = new ImgButton();
		helpButton.setWidth(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		helpButton.setHeight(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		helpButton.setShowRollOver(false);
		helpButton.setShowDown(false);
		helpButton.setSrc("toolbar/help.png");
		helpButton.setLayoutAlign(VerticalAlignment.CENTER);
		helpButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// viewID is set before the button can become visible, because only
				// setHelpForAction shows it.
				Window.open(CxfHelpSystem.getPageURL(viewID), "_blank", "");
			}
		});
		helpButton.setVisible(false);
		addMember(helpButton);

		/**
		 * Ajout d'un bouton pour maximiser le body
		 */
		maxButton = new ImgButton();
		maxButton.setWidth(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		maxButton.setHeight(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		maxButton.setShowRollOver(false);
		maxButton.setShowDown(false);
		maxButton.setSrc("icons/16/maximize.png");
		maxButton.setLayoutAlign(VerticalAlignment.CENTER);
		maxButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CxfEventBus.publish("doMaxBody");
			}
		});
		// Hidden by default; setMaxButtonVisibility is the only way to show it.
		maxButton.setVisible(false);
		addMember(maxButton);
	}

	public void setBodyTitle(String contents) {
		// Clears help on every title change, so a new view never offers the previous view's help
		// page; setHelpForAction must run afterwards to restore it.
		helpButton.setVisible(false);
		bodyHeaderLabel.setContents(contents);
	}

	public void setMaxButtonVisibility(boolean visible) {
		maxButton.setVisible(visible);
	}

	public String getBodyTitle() {
		return bodyHeaderLabel.getContents();
	}

	/**
	 * Show the help button if there's a help page for the given view
	 * 
	 * @param action
	 *            view page id
	 */
	public void setHelpForAction(String action) {
		this.viewID = action;
		// The button shows only when the help system reports a page for this id, while viewID is
		// stored either way.
		helpButton.setVisible(CxfHelpSystem.hasPage(action));
	}
}
