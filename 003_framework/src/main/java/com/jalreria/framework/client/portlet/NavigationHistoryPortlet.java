/*
 * Portlet showing the user's navigation history as a headerless list grid, with a factory that
 * marks it as a singleton.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.grid.ListGrid;

/**
 * Portlet allowing to display the user navigation history
 *
 */
public class NavigationHistoryPortlet extends CxfPortletWin {

	public NavigationHistoryPortlet() {
		super(CxfTraductClient.getString("all.navigationHistory"));
		
		// The grid comes from the navigation history held by CxfClientUtils, with its header
		// hidden.
		ListGrid navList = CxfClientUtils.getNavigationHistory().getAsListGrid();
		navList.setShowHeader(false);
		this.mainLayout.addMember(navList);
	}

	/**
	 * Overridden to report false regardless of state.
	 */
	@Override
	protected boolean hasDuplicate() {
		return false;
	}

	public static PortletFactory<NavigationHistoryPortlet> getFactory() {
		return new PortletFactory<NavigationHistoryPortlet>() {
			@Override
			public Class<NavigationHistoryPortlet> getPortletClass() {
				return NavigationHistoryPortlet.class;
			}

			@Override
			public String getKey() {
				return "cxfPortlet.navigationPortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletNavigation.png";
			}

			@Override
			public NavigationHistoryPortlet createPortlet() {
				return new NavigationHistoryPortlet();
			}

			@Override
			public boolean isSingleton() {
				// Marked as a singleton, unlike the ListPortlet factory, which allows several
				// instances.
				return true;
			}
		};
	}
}
