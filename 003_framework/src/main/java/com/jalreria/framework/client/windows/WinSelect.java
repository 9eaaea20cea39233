/*
 * Provides a base window for picking something, built on WinShow, with select (ok) and cancel
 * image buttons placed in the header. doInitFenetre adds both buttons and routes their clicks to
 * one onClick handler. onClick tells the buttons apart by their image path. Subclasses override
 * canSelect, doSelect and doCancel; by default both actions just destroy the window.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

/**
 * Window base for selection
 */
public class WinSelect extends WinShow implements ClickHandler {

	/**
	 * buttons
	 */
	protected ImgButton selectImg, cancelImg;
	
	/**
	 * Constructor
	 */
	public WinSelect(final Object p_source) {
		super(p_source);
	}
	
	/**
	 * Constructor
	 */
	public WinSelect(final Object p_source, final int p_width, final int p_height) {
		super(p_source, p_width, p_height);
	}

	/**
	 * Init window
	 */
	protected void doInitFenetre() {
		// WinShow's own initialisation runs first; the header controls set below then take its
		// place.
		super.doInitFenetre();
        //
        // Select button
        //
        selectImg = new ImgButton();
        selectImg.setShowDown(false);
        selectImg.setShowRollOver(false);
        selectImg.setSrc("toolbar/ok.png");
        selectImg.setPrompt(CxfTraductClient.getString("all.select"));
        selectImg.setHeight(CxfLookConstants.ICONS_WIDTH);
        selectImg.setWidth(CxfLookConstants.ICONS_WIDTH);
        selectImg.addClickHandler(this);
        //
        // Cancel button
        //
        cancelImg = new ImgButton();
        cancelImg.setShowDown(false);
        cancelImg.setShowRollOver(false);
        cancelImg.setSrc("toolbar/cancel.png");
        cancelImg.setPrompt(CxfTraductClient.getString("button.cancel"));
        cancelImg.setHeight(CxfLookConstants.ICONS_WIDTH);
        cancelImg.setWidth(CxfLookConstants.ICONS_WIDTH);
        cancelImg.addClickHandler(this);
        //
        // Initialize window
        //
		setTitle(CxfTraductClient.getString("all.selection"));
		// The header shows the title, select, cancel, a 10-pixel spacer, then maximize and close.
		setHeaderControls(new Object[] { HeaderControls.HEADER_LABEL, selectImg, cancelImg, new CXHLayoutSpacer(10), HeaderControls.MAXIMIZE_BUTTON, HeaderControls.CLOSE_BUTTON });
		setShowCloseButton(false);	
	}
	
	/**
	 * Method to override
	 * Close the window
	 */
	protected void doCancel() {
		destroy();
	}

	/**
	 * Method to override
	 * Validate the selection
	 */
	protected void doSelect() {
		destroy();
	}
	
	/**
	 * Method to override
	 * Can select ?
	 */
	protected boolean canSelect() {
		return true;
	}
	
	/**
	 * Listener on the click on a button
	 */
	public void onClick(final ClickEvent p_event) {
		if (p_event.getSource() instanceof ImgButton) {
			// The buttons are told apart only by their image path, so any change to a setSrc value
			// above must also be made here.
			if ("toolbar/cancel.png".equalsIgnoreCase(((ImgButton)p_event.getSource()).getSrc())) {
				doCancel();
			}	else if ("toolbar/ok.png".equalsIgnoreCase(((ImgButton)p_event.getSource()).getSrc())) {
				// A subclass can refuse the selection here; the window then stays open and
				// doSelect is not called.
				if (!canSelect()) return;
				doSelect();
			}
		}
	}
	
	/**
	 * Destroy window
	 */
	public void destroyWindow() {
		destroy();
	}
	
	/**
	 * Hide buttons
	 */
	public void hideSelectButtons() {
		selectImg.hide();
		cancelImg.hide();
		// Once both buttons are hidden, the close button comes back so the window can still be
		// closed.
		setShowCloseButton(true);
	}
}
