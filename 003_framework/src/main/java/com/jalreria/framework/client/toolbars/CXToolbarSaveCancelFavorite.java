package com.jalreria.framework.client.toolbars;

import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Toolbar for a detailed focused on a single instance of an object in edition mode.
 * 
 * Adds a favorite button to the save / cancel toolbar.
 * 
 */
public class CXToolbarSaveCancelFavorite extends CXToolbarSaveCancel {

	/**
	 * 
	 * Toolbar for a detailed focused on a single instance of an object in edition mode.
	 * 
	 * @param actionHandler = Handler for events
	 * @param title = title of the toolbar
	 */
	public CXToolbarSaveCancelFavorite(IToolbarSaveCancelFavoriteActions actionHandler, String title) {
		this(actionHandler, title, false);
	}
	
	/**
	 * 
	 * Toolbar for a detailed focused on a single instance of an object in edition mode.
	 * 
	 * @param actionHandler = Handler for events
	 * @param title = title of the toolbar
	 * @param useOKIcon = use an icon for OK icon
	 */
	public CXToolbarSaveCancelFavorite(IToolbarSaveCancelFavoriteActions actionHandler, String title, boolean useOKIcon) {
		// The superclass keeps its own handler; the field is reassigned here so doClick can cast
		// it to the favorite interface.
		super(actionHandler, title, useOKIcon);
		this.actionHandler = actionHandler;

		addSpacer(50);
		// doClick recognises this button only by its icon name, so the path must stay identical to
		// the one compared there.
		ToolStripButton favoriteButton =  new CXToolbarButton("toolbar/favori.png", "button.favori");
		favoriteButton.addClickHandler(this);
		addButton(favoriteButton);
	}


    /**
     * Action of a click on a button
     * Redefined to handle the favorite one
     * 
     * @param iconName
     * @param facetId
     */
    @Override
    protected void doClick(String iconName, String facetId) {

    	// Save and cancel are handled first; the favorite check only adds an action for this one
    	// icon.
    	super.doClick(iconName, facetId);
    	
		if ("toolbar/favori.png".equals(iconName)) {
			// Favorite
			((IToolbarSaveCancelFavoriteActions)actionHandler).doAddToFavorites();
		}
	
		
	}
}
