package com.jalreria.framework.client.windows;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.events.HasResizedHandlers;
import com.smartgwt.client.widgets.events.MinimizeClickEvent;
import com.smartgwt.client.widgets.events.MinimizeClickHandler;
import com.smartgwt.client.widgets.events.ResizedEvent;
import com.smartgwt.client.widgets.layout.Layout;

/**
 * Maximize a widget in it's parent, with a minimize button
 */
public class WinMaximize extends CxfWindow implements MinimizeClickHandler  {

	/**
	 * Instance
	 */
	private static WinMaximize theInstance;
	
	/**
	 * Old container
	 */
	private Canvas oldParent;
	
	/**
	 * Child
	 */
	private Canvas theChild;
	
	private Integer childWidth;
	private Integer childHeight;
	
	/**
	 * Show the window, hiding the previous one
	 */
	public static void showWindow(final Canvas p_theChild) {
		// Only one maximized window exists at a time; the previous one is destroyed before the new
		// one takes the child.
		hideWindow();
		theInstance = new WinMaximize(p_theChild);
	}
	
	/**
	 * Hide the current window
	 */
	public static void hideWindow() {
		if (theInstance != null)
			theInstance.destroy();
		theInstance = null;
	}
	
	/**
	 * Constructor
	 */
	private WinMaximize(final Canvas p_theChild) {
		super();
		//
		// Prepare parents
		//
		this.oldParent = p_theChild.getParentCanvas();
		this.theChild = p_theChild;
		//
		// Window properties
		//
		setWidth100();
		setHeight100();
		setTitle(" ");
		setShowHeader(true);
		setShowEdges(true);
		setShowCloseButton(false);
		setShowMinimizeButton(true);
		setShowMaximizeButton(false);
		setIsModal(true);
		addMinimizeClickHandler(this);
		setDismissOnEscape(true);
		// Escape restores the child, as the minimize button does
		addCloseClickHandler(new CloseClickHandler() {
			public void onCloseClick(CloseClickEvent event) {
				onMinimizeClick(null);
			}
		});
		//
		// Initialize
		//
		addItem(p_theChild);
		//
		// Resize the child
		//
		if (p_theChild instanceof HasResizedHandlers) {
			// The original size is saved only for resizable children, and it is put back on
			// restore.
			childWidth = p_theChild.getWidth();
			childHeight = p_theChild.getHeight();
			// Fired so the child re-lays itself out at the window's full size.
			ResizedEvent.fire((HasResizedHandlers)p_theChild, null);
		}
		//
		// Show the window
		//
		show();
	}
	
	/**
	 * Restore the child
	 */
	public void onMinimizeClick(MinimizeClickEvent event) {
		//
		// Add the child back in its parent
		// 
		if (oldParent instanceof Layout) {
			((Layout)oldParent).addMember(theChild);
		} else {
			// A plain Canvas parent takes the child back with addChild; a Layout needs addMember
			// so it is placed among its members.
			oldParent.addChild(theChild);
		}
		//
		// If our item is an IMaximize
		//
		if (theChild instanceof IMaximize) {
			((IMaximize)theChild).onRestore();
		}
		//
		// Resize our item
		//
		if (theChild instanceof HasResizedHandlers) {
			// The child is resized before the resize event, so handlers see the restored size.
			theChild.setWidth(childWidth);
			theChild.setHeight(childHeight);
			ResizedEvent.fire((HasResizedHandlers)theChild, null);
		}
		//
		// Destroy the window
		//
		destroy();
	}

}
