package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Groups a toolbar and a card layout, stacked vertically.
 *
 */
public class CXLinkedToolbar extends CXVLayout {
	private final ToolStrip toolBar;
	private final CXCardLayout cardLayout;

	/**
	 * The constructor initializes the set of linked controls.
	 *
	 * @param toolBar
	 *            The toolbar, containing toolstrip buttons, which control
	 *            selecting the active card layout panel.
	 *
	 * @param cardLayout
	 *            A cardLayout which manages objects and panels that are to be
	 *            logically linked. Each toolstrip button should be associated
	 *            with the specific layout panel.
	 */
	public CXLinkedToolbar(final ToolStrip toolBar,
			final CXCardLayout cardLayout) {
		// The toolbar sits above the card layout.
		super(toolBar, cardLayout);
		this.toolBar = toolBar;
		this.cardLayout = cardLayout;
	}

	public ToolStrip getToolBar() {
		return toolBar;
	}

	public CXCardLayout getCardLayout() {
		return cardLayout;
	}

	// /////////////////////////////////////////////////////////////
	//
	// Utilitarian static methods.
	//
	// /////////////////////////////////////////////////////////////

	public static ToolStripButton createButton(final String titleKey,
			final String facetId, final ClickHandler clickHandler) {
		final ToolStripButton newButton = new ToolStripButton();
		newButton.setTitle(CxfTraductClient.getString(titleKey));
		newButton.setFacetId(facetId);
		newButton.setShowDisabledIcon(false);
		// Every button uses the same radio group, so only one button is selected at a time across
		// all linked toolbars.
		newButton.setActionType(SelectionType.RADIO);
		newButton.setRadioGroup("linkedObjects");
		newButton.addClickHandler(clickHandler);
		return newButton;
	}

}
