/*
 * Holds, per page id, a page factory, icon and title key in a lazily created static map. It turns
 * a click on a button or a form item into a SHOW_PAGE_EVENT carrying that id. Entries come from
 * registerStaticPages or are built and cached on first lookup from a menu description.
 */
package com.jalreria.framework.client.menus.iphone;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PageDescription implements Serializable, ClickHandler,
		com.smartgwt.client.widgets.form.fields.events.ClickHandler {

	private static final long serialVersionUID = 1L;

	private static Map<String, PageDescription> instancesMap;

	private IPageFactory factory;

	private String image;

	private String title;

	/**
	 * Registers a page under its factory's page id.
	 * 
	 * @param aStaticPage
	 */
	public static void registerStaticPages(PageDescription aStaticPage) {
		// Overwrites any entry already stored under the same id.
		getInstancesMap().put(aStaticPage.getFactory().getPageId(), aStaticPage);
	}

	public static PageDescription getPageById(String pageID) {
		if (!getInstancesMap().containsKey(pageID)) {
			// A miss builds the description from the menu description for that id and caches it,
			// so later lookups return the same instance.
			PageDescription pageDescription = new PageDescription(AbstractMenuPage.getMenuDesc(pageID));
			getInstancesMap().put(pageID, pageDescription);
			return pageDescription;
		} else {
			return getInstancesMap().get(pageID);
		}
	}
	
	public static PageDescription getPageForMenu(XMLMenuDesc menuDesc) {
		// Keyed by the menu description's id; an existing entry wins even if it was built from
		// another menu description.
		PageDescription pageDescription = getInstancesMap().get(menuDesc.getId());
		if (pageDescription == null) {
			pageDescription = new PageDescription(menuDesc);
			getInstancesMap().put(menuDesc.getId(), pageDescription);
		}
		return pageDescription;
	}
	public PageDescription() {
		
	}
	private PageDescription(final XMLMenuDesc node) {
		super();
		this.factory = new CxfIPhoneMenuFactory(node);
		this.image = node.getIcon();
		this.title = node.getTitleKey();
	}

	public IPageFactory getFactory() {
		return factory;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void go() {
		// Sends the factory's page id, which CxfIPhoneMenuView picks up and shows.
		CxfEventBus.publish(CxfIPhoneMenuView.SHOW_PAGE_EVENT, getFactory().getPageId());
	}

	public void onClick(ClickEvent event) {
		go();
	}

	public void onClick(com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
		go();
	}

	public static Map<String, PageDescription> getInstancesMap() {
		instancesMap = (instancesMap == null ? new HashMap<String, PageDescription>()
				: instancesMap);
		return instancesMap;
	}

}
