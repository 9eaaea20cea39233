package com.jalreria.framework.client.forms;

/**
 * Items that can switch between read-only view mode and edit mode.
 */
public interface ICXItem {
	
	/**
	 * Switch item to view mode (disable edition)
	 */
	public void setInViewMode();
	
	/**
	 * Switch item to edit mode
	 */
	public void setInEditMode();
	
}
