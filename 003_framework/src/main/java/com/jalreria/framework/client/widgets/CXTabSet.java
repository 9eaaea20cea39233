/*
 * A tab set with tabs along the top, a pane background taken from the connected user's colour or
 * white, and an optional maximize button in the tab bar. A click hides the button and passes this
 * tab set to WinMaximize.showWindow, and the IMaximize callbacks hide or show the button again.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.windows.IMaximize;
import com.jalreria.framework.client.windows.WinMaximize;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.types.TabBarControls;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.tab.TabSet;

/**
 * TabSet with the tab bar on top, the pane background taken from the connected
 * user's settings and an optional maximize button.
 *
 */
public class CXTabSet extends TabSet implements ClickHandler, IMaximize {
	/**
	 * Null when the tab set is built with canMaximise false, yet onClick, onMaximize and onRestore
	 * all use it.
	 */
	ImgButton maxButton;

	/**
	 * Creates a tab set with the maximize button.
	 */
	public CXTabSet() {
		this(true);
	}

	public CXTabSet(boolean canMaximise) {
		super();

		setTabBarPosition(Side.TOP);
		Canvas paneContainerProperties = new Canvas();
		paneContainerProperties.setBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP()) ? CxfClientUtils.getConnectedUser()
                .getBgColorAPP() : "white");
		setPaneContainerProperties(paneContainerProperties);

		if (canMaximise) {
			maxButton = new ImgButton();
			// The button is as wide and as high as the tab bar is thick, so it fits the bar.
			maxButton.setWidth(getTabBarThickness());
			maxButton.setHeight(getTabBarThickness());
			maxButton.setShowDown(false);
			maxButton.setShowRollOver(false);
			maxButton.setSrc("icons/16/maximize.png");
			maxButton.setTooltip( "Maximize");
			maxButton.addClickHandler(this);

			// Keeps the scroller and picker controls and puts the button after them.
			setTabBarControls(TabBarControls.TAB_SCROLLER,
					TabBarControls.TAB_PICKER, maxButton);
		}
	}

	@Override
	public void onClick(ClickEvent event) {
		maxButton.hide();
		WinMaximize.showWindow(this);
	}

	@Override
	public void onMaximize() {
		maxButton.hide();

	}

	@Override
	public void onRestore() {
		maxButton.show();

	}
}
