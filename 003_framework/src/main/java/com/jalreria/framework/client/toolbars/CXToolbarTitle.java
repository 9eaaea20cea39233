package com.jalreria.framework.client.toolbars;

import com.smartgwt.client.widgets.Label;

/**
 * Toolbar just to print a title
 * 
 */
public class CXToolbarTitle extends CXToolbar {

	private Label titleLabel;
	
	/**
	 * 
	 * Toolbar just to print a title
	 * 
	 * @param title = if null, we don't draw anything
	 */
	public CXToolbarTitle(String title) {
		// A null title leaves the toolbar empty and titleLabel null.
		if (title!=null) {
			titleLabel = new Label(title);
			titleLabel.setWrap(false);
			addMember(titleLabel);
		}
	}

	
	/**
	 * Set the title to use
	 * @param title
	 */
	@Override
	public void setTitle(String title) {
		// When built with a null title no label exists, so later titles are silently ignored.
		if (titleLabel!=null) {
			titleLabel.setContents(title);
		}
	}

}
