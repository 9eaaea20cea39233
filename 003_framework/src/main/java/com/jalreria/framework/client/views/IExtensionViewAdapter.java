/*
 * No-op IExtensionView. Every hook does nothing, so a subclass overrides only the screens it
 * extends.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.tab.TabSet;

public class IExtensionViewAdapter implements IExtensionView {
	@Override
	public void extendLinkedObjectsTab(TabSet infoTabSet, Record theRecord) {
	}

	@Override
	public void extendLinkedObjectsToolbar(CXLinkedToolbar cxLinkedToolbar, Record theRecord) {
	}

	@Override
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int typeEdition, Record theRecord) {
	}

	@Override
	public CXContextMenu extendListContextMenu(ListGrid laListe, CXContextMenu contextMenu) {
		// Returns the given menu unchanged, so the list keeps its default menu unless a subclass
		// overrides this method.
		return contextMenu;
	}

	@Override
	public void extendAfterEditOK(DSRequest dsRequest, Record recordToPrint) {
	}

	@Override
	public void extendWindow(final Window window) {
	}

	@Override
	public void extendStatGeneral(CxfPortalView portalView) {
	}
}
