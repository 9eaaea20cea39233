package com.jalreria.framework.client.toolbars;

/**
 * Actions of the toolbar
 * 
 */
public interface IToolbarSaveCancelActions {

	/**
	 * Action of click on the save button
	 */
	public void doSave();

	/**
	 * Action of click on the cancel button
	 */
	public void doCancel();
}
