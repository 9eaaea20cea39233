/*
 * Exposes a menu descriptor as a page factory whose page ID is the descriptor's ID. getMenuDesc
 * returns the same node that was passed in.
 */
package com.jalreria.framework.client.menus.iphone;

import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.widgets.layout.Layout;

public class CxfIPhoneMenuFactory implements IPageFactory {
	
	private final static long serialVersionUID = 1L;
	
	private final XMLMenuDesc node;

	public CxfIPhoneMenuFactory(XMLMenuDesc node) {
		this.node = node;
	}

	@Override
	public String getPageId() {
		return node.getId();
	}

	@Override
	public Layout createPage() {
		return null;
	}
	
	public XMLMenuDesc getMenuDesc() {
		return node;
	}
 
}
