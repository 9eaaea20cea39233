/*
 * Extends the simple detail toolbar with an optional download button, added after all inherited
 * buttons and routed to an empty doClickDownload hook.
 */
package com.jalreria.framework.client.toolbars;

import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Cette toolbar simple est celle des editions, avec un bouton de téléchargement optionnel.
 */
public class CXToolbarPrint extends CXToolbarDetailSimple
{
	public CXToolbarPrint(boolean showCreate, 
						  boolean showDuplicate, 
						  boolean showUpdate, 
						  boolean showDelete, 
						  boolean showFilter, 
						  boolean showPrint, 
						  boolean showRefresh, 
						  boolean showDownload)
	{
		super(showCreate, showDuplicate, showUpdate, showDelete, showFilter, showPrint, showRefresh);
		
		if (showDownload)
		{
			// Reuses the export icon path as the dispatch key, which the parent's doClick does not
			// match.
			ToolStripButton downloadButton=new CXToolbarButton("toolbar/export.png", "button.download");
			downloadButton.addClickHandler(this);
			addButton(downloadButton);
			addSeparator();
		}
	}

	@Override
	protected void doClick(String iconName, String facetId)
	{
		// Parent dispatch runs first and ignores the export icon, so only the download hook reacts
		// to it.
		super.doClick(iconName, facetId);

		if ("toolbar/export.png".equals(iconName))
		{
			doClickDownload();
		}
	}
	
	/**
	 * Empty by default; subclasses override it.
	 */
	protected void doClickDownload()
	{
	}
}
