package com.jalreria.framework.client.toolbars;

/**
 * Actions of the toolbar
 * 
 */
public interface IToolbarSaveCancelFavoriteActions extends IToolbarSaveCancelActions {
	/**
	 * Action of click on the favorite button
	 */
	public void doAddToFavorites();


}
