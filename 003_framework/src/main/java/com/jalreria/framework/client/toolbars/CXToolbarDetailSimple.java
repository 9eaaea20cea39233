/*
 * Builds a detail toolbar without a handler interface: boolean flags choose which buttons appear,
 * and clicks are routed by icon path to empty protected hooks that subclasses override. Buttons of
 * the create/duplicate/update/delete group share one trailing separator, while filter, print and
 * refresh each get their own. Deletion asks for confirmation with the shared message before
 * calling its hook.
 */
package com.jalreria.framework.client.toolbars;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Cette classe est une toolbar simple pour un détail.<br>
 * Elle repose sur les standards graphiques de l'appli.
 */
public class CXToolbarDetailSimple extends CXToolbarTitle
{
    // boutons présents sur la toolbar
    ToolStripButton newButton;
    ToolStripButton duplicateButton;
    ToolStripButton updateButton;
    ToolStripButton deleteButton;
    ToolStripButton filtreButton;
	ToolStripButton printButton;
	ToolStripButton refreshButton;
	ToolStripButton exportButton;


	/**
	 * Ce constructeur crée la toolbar simple avec les boutons demandés.
	 */
	public CXToolbarDetailSimple(boolean showCreate, boolean showDuplicate, boolean showUpdate, boolean showDelete, boolean showFilter, boolean showPrint, boolean showRefresh)
	{
		// No title is passed to the parent toolbar.
		super(null);
		// Becomes true as soon as any CRUD button is added, so the group separator appears only
		// when the group is not empty.
		boolean bShowSeparator=false;

		if (showCreate)
		{
			CXToolbarButton newButton=new CXToolbarButton("toolbar/new.png", "button.new");
			newButton.addClickHandler(this);
			addButton(newButton);
			bShowSeparator=true;
		}
		if (showDuplicate)
		{
			CXToolbarButton duplicateButton=new CXToolbarButton("toolbar/duplicate.png", "button.duplicate");
			duplicateButton.addClickHandler(this);
			addButton(duplicateButton);
			bShowSeparator=true;
		}
		if (showUpdate)
		{
			CXToolbarButton updateButton=new CXToolbarButton("toolbar/editForm.png", "button.update");
			updateButton.addClickHandler(this);
			addButton(updateButton);
			bShowSeparator=true;
		}
		if (showDelete)
		{
			CXToolbarButton deleteButton=new CXToolbarButton("toolbar/delete.png", "button.delete");
			deleteButton.addClickHandler(this);
			addButton(deleteButton);
			bShowSeparator=true;
		}
		if (bShowSeparator) addSeparator();

		if (showFilter)
 		{
			CXToolbarButton filtreButton=new CXToolbarButton("toolbar/simpleFilter.png", "button.showHideSimpleFilter");
			// A checkbox action type makes the filter button toggle between a pressed and a
			// released state, matching its show/hide role.
			filtreButton.setActionType(SelectionType.CHECKBOX);
			filtreButton.addClickHandler(this);
			addButton(filtreButton);
			addSeparator();
		}

		if (showPrint)
		{
			CXToolbarButton printButton=new CXToolbarButton("toolbar/print.png", "button.print");
			printButton.addClickHandler(this);
			addButton(printButton);
			addSeparator();
		}

		if (showRefresh)
		{
			CXToolbarButton refreshButton=new CXToolbarButton("toolbar/refresh.png", "button.refresh");
			refreshButton.addClickHandler(this);
			addButton(refreshButton);
			addSeparator();
		}
	}

	@Override
	protected void doClick(String iconName, String facetId)
	{
		// The parent handling runs first; the icon path then selects at most one hook.
		super.doClick(iconName, facetId);

		if ("toolbar/new.png".equals(iconName))
		{
			doClickCreate();
		}
		else if ("toolbar/duplicate.png".equals(iconName))
        {
			doClickDuplicate();
        }
		else if ("toolbar/editForm.png".equals(iconName))
		{
            doClickUpdate();
		}
		else if ("toolbar/delete.png".equals(iconName))
		{
			// Always the generic message; unlike the full detail toolbar, there is no object name
			// to build a specific key from.
			String questionKey="all.confirmDelete";
			CxfClientUtils.confirm(CxfTraductClient.getString(questionKey), new BooleanCallback()
			{
				@Override
				public void execute(Boolean value)
				{
					// The delete hook runs only on an explicit yes; a false or null answer does
					// nothing.
					if (value!=null && value.booleanValue())
					{
						doClickDelete();
					}
				}
			});
		}
		else if ("toolbar/simpleFilter.png".equals(iconName))
		{
			doClickFilter();
		}
        else if ("toolbar/print.png".equals(iconName))
        {
        	doClickPrint();
        }
        else if ("toolbar/refresh.png".equals(iconName))
        {
        	doClickRefresh();
        }
	}


	/**
	 * The hooks below do nothing by default; a subclass overrides the ones whose buttons it
	 * enables.
	 */
	protected void doClickCreate()
	{
	}
	protected void doClickDuplicate()
	{
	}
    protected void doClickUpdate()
    {
    }
    protected void doClickDelete()
    {
    }
    protected void doClickFilter()
    {
    }
    protected void doClickPrint()
    {
    }
    protected void doClickRefresh()
    {
    }
}
