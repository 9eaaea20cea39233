/*
 * A Smart GWT button that auto-fits to its title, uses the title as its default tooltip and puts
 * any icon on the left; the chained constructors add an optional icon and click handler, and the
 * cx setters return the button for chaining.
 */
package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickHandler;

public class CXButton extends IButton {

	public CXButton(String title) {

		setTitle(title);
		setTooltip(title);
		setShowRollOver(true);
		setShowDisabled(true);
		setShowDown(true);
		setAutoFit(true);		
		setIconAlign("left");
	}

	public CXButton(String title, String icon) {

		this(title);
		if (icon != null) {
			this.setIcon(icon);
		}
	}

	public CXButton(String title, ClickHandler aClickHandler) {
		this(title);
		this.addClickHandler(aClickHandler);
	}

	public CXButton(String title, String icon, ClickHandler aClickHandler) {
		this(title, icon);
		this.addClickHandler(aClickHandler);
	}

	public CXButton cxSetWidth(int width) {
		// Auto-fit is turned off first so the button keeps the given width instead of resizing to
		// its title.
		this.setAutoFit(false);
		this.setWidth(width);
		return this;
	}

	public CXButton cxSetTooltip(String tooltip) {
		this.setTooltip(tooltip);
		return this;
	}

}
