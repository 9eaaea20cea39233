/*
 * Builds the basket toolbar and forwards its buttons to an IToolbarPanierActions handler, matching
 * clicks by icon path. Between the button groups a label shows the number of lines, set through
 * setNbLines. Export opens a format menu that is built on first use, kept for later clicks, and
 * passes the chosen format to the handler. destroy releases that menu.
 */
package com.jalreria.framework.client.toolbars;

import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Cette classe est la toolbar du panier (suppression, vidage, rafraîchissement, export et modification par lot).
 */
public class CXToolbarPanier extends CXToolbar
{
	IToolbarPanierActions actionHandler;
	/**
	 * Null until the first export click; built lazily and reused afterwards.
	 */
	private CXContextMenu exportContextMenu;
    private Label titleLabel;

	/**
	 * Ce constructeur affiche la toolbar panier.
	 * @param actionHandler
	 */
	public CXToolbarPanier(IToolbarPanierActions actionHandler)
	{
		this.actionHandler=actionHandler;
		
		ToolStripButton deleteButton=new CXToolbarButton("toolbar/panierDelete.png", "button.panierDelete");
		deleteButton.addClickHandler(this);
		addButton(deleteButton);

		ToolStripButton razButton=new CXToolbarButton("toolbar/panierEmpty.png", "button.panierEmpty");
		razButton.addClickHandler(this);
		addButton(razButton);
		
		addSeparator();
		
        // The label starts empty and does not wrap, with its width following its text.
        titleLabel=new Label("");
        titleLabel.setWrap(false);
        titleLabel.setAutoWidth();
        addMember(titleLabel);
      	addSeparator();
      	
		ToolStripButton refreshButton=new CXToolbarButton("toolbar/refresh.png", "button.refresh");
		refreshButton.addClickHandler(this);
		addButton(refreshButton);
		
		ToolStripButton exportButton=new CXToolbarButton("toolbar/export.png", "button.export");
		exportButton.addClickHandler(this);
		addButton(exportButton);
		
		addSeparator();
		
		ToolStripButton updateLOTButton=new CXToolbarButton("toolbar/editLOT.png", "button.updateLOT");
		updateLOTButton.addClickHandler(this);
		addButton(updateLOTButton);
	}
	
	@Override
	protected void doClick(String iconName, String facetId)
	{
		super.doClick(iconName, facetId);
		if ("toolbar/panierDelete.png".equals(iconName))
		{
		    actionHandler.doDelete();
		}
        else if ("toolbar/panierEmpty.png".equals(iconName))
        {
            actionHandler.doEmpty();
        }
        else if ("toolbar/editLOT.png".equals(iconName))
        {
            actionHandler.doUpdateLOT();
        }
        else if ("toolbar/refresh.png".equals(iconName))
        {
        	actionHandler.doRefresh();        	
        }
        else if ("toolbar/export.png".equals(iconName))
        {
    		// The menu is built only once, so repeated export clicks reuse it rather than creating
    		// a new one each time.
    		if (exportContextMenu==null)
    		{
    			CXContextMenuCallbackAdapter exportMenuCallback=new CXContextMenuCallbackAdapter()
    			{
                    @Override
    				public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem)
    				{
    					// The menu ID is the format itself, "xls" or "xlsx", passed as is to the
    					// handler.
    					actionHandler.doExport(menuID);
    				}
    			};
    			exportContextMenu=new CXContextMenu(exportMenuCallback);
    			exportContextMenu.addMenuItem("xls", "xls");
    			exportContextMenu.addMenuItem("xlsx", "xlsx");
    		}
    		exportContextMenu.showContextMenu(); 
        }
   }

    /**
     * Zero or a negative count clears the label. Otherwise the translated "parListe.noLines" text
     * is shown with the count as its parameter, so 5 is passed as "5".
     */
    public void setNbLines(int nbLines)
    {
        if (nbLines<=0)
        {
        	titleLabel.setContents("");
        }
        else
        {
        	titleLabel.setContents(CxfTraductClient.getString("parListe.noLines", String.valueOf(nbLines)));
        }
    }

	@Override
	public void destroy()
	{
		// Releases the export menu only if it was ever built, and clears the field so a second
		// destroy skips it.
		if (exportContextMenu!=null)
		{
			exportContextMenu.destroy();
			exportContextMenu=null;
		}

		super.destroy();
	}
}
