/*
 * Builds a menu page layout and reports the id it is registered under.
 */
package com.jalreria.framework.client.menus.iphone;

import com.smartgwt.client.widgets.layout.Layout;

import java.io.Serializable;

public interface IPageFactory extends Serializable {

	public abstract String getPageId();

	Layout createPage();
}
