/*
 * Shows one menu page at a time in a full-size horizontal layout, switching whenever a page id is
 * published on SHOW_PAGE_EVENT. The constructor subscribes to that topic and adds a navigation
 * page as first member. showPage then refreshes that navigation page, keeps a page already shown,
 * or destroys the members and builds the page from its PageDescription factory; pages backed by a
 * menu entry become a main action instead. destroy drops the subscription.
 */
package com.jalreria.framework.client.menus.iphone;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.MenusTile;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;

public class CxfIPhoneMenuView extends HLayout {
	/**
	 * Topic whose payload is a page id; PageDescription.go publishes on it.
	 */
	public static final String SHOW_PAGE_EVENT = "SHOW_PAGE_EVENT";

	private static final String DESCRIPTION = CxfIPhoneMenuView.class.getName();

	private Subscription subscribtion;

	private CxfIPhoneMenuPage cxfIPhoneMenuPage;

	public CxfIPhoneMenuView() {
		this(null, null);
	}

	public CxfIPhoneMenuView(IViewInitialisation viewParams, IViewAction viewAction) {
		super();

		setWidth100();
		setHeight100();

		// Kept so destroy can unsubscribe; until then every publish on the topic calls showPage on
		// this view.
		subscribtion = CxfEventBus.subscribe(SHOW_PAGE_EVENT, new TopicSubscriber<String>() {
			@Override
			public void onEvent(Subscription subscription, String pageId) {
				showPage(pageId);
			}
		});

		cxfIPhoneMenuPage = new CxfIPhoneMenuPage();
		addMember(cxfIPhoneMenuPage);
		
	}

	public void setNewPageContent(Canvas view) {
		cxfIPhoneMenuPage.setNewPageContent(view);
	}
	
	public void showPage(String pageId) {
		if (getMembers() != null && getMembers().length != 0) {
			// To avoid the same page refresh
			if (getMember(0) instanceof CxfIPhoneMenuPage) {
				CxfIPhoneMenuPage menuNavigationPage = (CxfIPhoneMenuPage) getMember(0);
				menuNavigationPage.refreshNavigation(pageId, null);
				menuNavigationPage.resetSearch();
				return;
			} else if (getMember(0) instanceof AbstractMenuPage) {
				// A page already shown under the same id is kept as is, and nothing is destroyed
				// or rebuilt.
				if (((AbstractMenuPage) getMember(0)).getPageId().equals(pageId))
					return;
			}
			// Destroy all members
			for (Canvas member : getMembers()) {
				member.destroy();
			}
		}

		// Unknown ids are built and cached by getPageById from the menu description, so the
		// factory is a CxfIPhoneMenuFactory unless a static page was registered under that id.
		IPageFactory iPageFactory = PageDescription.getPageById(pageId).getFactory();
		
		if (iPageFactory instanceof CxfIPhoneMenuFactory) {
			
			CxfMenuRecord menuRecord = MenusTile.toMenuRecord(((CxfIPhoneMenuFactory) iPageFactory).getMenuDesc());
			CxfEventBus.publish("doMainAction", new CXMainAction(menuRecord.getActionID(), menuRecord.getTitle(),
					menuRecord.getParam(), menuRecord.getCriteria()));
		} else {
			addMember(iPageFactory.createPage());
		}

		// refresh breadcrumb
		cxfIPhoneMenuPage.refreshCrumb(pageId);
	}
	
	public static class Factory implements IViewFactory {
		private String id;

		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CxfIPhoneMenuView view = new CxfIPhoneMenuView(viewParams, viewAction);
			// Remembers the id of the most recently created view; getID returns null before create
			// is first called.
			id = view.getID();
			return view;
		}

		public String getID() {
			return id;
		}

		public String getDescription() {
			return DESCRIPTION;
		}
	}

	@Override
	public void destroy() {
		CxfEventBus.unsubscribe(subscribtion);
		super.destroy();
	}
}
