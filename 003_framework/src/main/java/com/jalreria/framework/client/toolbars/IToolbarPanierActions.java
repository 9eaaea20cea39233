package com.jalreria.framework.client.toolbars;

/**
 * Actions of the toolbar
 * 
 *
 */
public interface IToolbarPanierActions {
	
	/**
	 * Action "delete selected elements" 
	 */
	public void doDelete();

	/**
	 * Action "empty the list" 
	 */
	public void doEmpty();

	/**
	 * Action "update the LOT" 
	 */
	public void doUpdateLOT();

	/**
	 * Action "refresh the list" 
	 */
	public void doRefresh();

	/**
	 * Action "Export the list" 
	 */
	public void doExport(String entryConf);
}
