/*
 * Hooks through which per-object code adds to the standard screens: the window, the linked-objects
 * tab and toolbar, the create form, the list context menu, the after-edit step and the general
 * statistics portal. Implementations are registered by object name in ExtensionViewFactory.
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

public interface IExtensionView {
	public void extendWindow(final Window window);
	
	public void extendLinkedObjectsTab(TabSet infoTabSet, Record theRecord);

	public void extendLinkedObjectsToolbar(CXLinkedToolbar cxLinkedToolbar, Record theRecord);
	
	public void extendCreateForm(CxfDetailViewObject detailView, SectionStack sectionStack, ValuesManager theVM, int typeEdition, Record theRecord);

	/**
	 * Unlike the other hooks this one returns a value, the context menu the list should use, so an
	 * implementation must return a menu, either the given one or a replacement.
	 */
	public CXContextMenu extendListContextMenu(ListGrid laListe, CXContextMenu contextMenu);
	
	public void extendAfterEditOK(DSRequest dsRequest, Record recordToPrint);

	public void extendStatGeneral( CxfPortalView portalView);
}
