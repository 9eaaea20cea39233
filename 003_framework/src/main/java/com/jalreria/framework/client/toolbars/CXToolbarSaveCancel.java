package com.jalreria.framework.client.toolbars;

import com.smartgwt.client.widgets.toolbar.ToolStripButton;

/**
 * Cet toolbar affiche un titre + les boutons sauver et annuler.
 */
public class CXToolbarSaveCancel extends CXToolbarTitle
{
	protected IToolbarSaveCancelActions actionHandler;
	
	/**
	 * Ce constructeur affiche la toolbar standard de type sauver annuler.
	 * @param title
	 * @param actionHandler
	 */
	public CXToolbarSaveCancel(IToolbarSaveCancelActions actionHandler, final String title)
	{
		// By default the save icon and label are used instead of OK.
		this(actionHandler, title, false);
	}

	/**
	 * Ce constructeur affiche la toolbar standard de type save/cancel.
	 * @param title
	 * @param actionHandler
	 */
	public CXToolbarSaveCancel(IToolbarSaveCancelActions actionHandler, final String title, boolean useOKIcon)
	{
		super(title);
		this.actionHandler=actionHandler;
		
		// The icon and the label key switch together: ok.png with button.ok, or save.png with
		// button.save.
		ToolStripButton saveButton=new CXToolbarButton(useOKIcon?"toolbar/ok.png":"toolbar/save.png", useOKIcon?"button.ok":"button.save");
		saveButton.addClickHandler(this);
		addButton(saveButton);

		ToolStripButton cancelButton=new CXToolbarButton("toolbar/cancel.png", "button.cancel");
		cancelButton.addClickHandler(this);
		addButton(cancelButton);
	}
	
	@Override
	protected void doClick(String iconName, String facetId)
	{
		super.doClick(iconName, facetId);
		// Both icons map to doSave, so the useOKIcon option does not change the action.
		if ("toolbar/save.png".equals(iconName) || "toolbar/ok.png".equals(iconName))
		{
		    actionHandler.doSave();
		}
        else if ("toolbar/cancel.png".equals(iconName))
        {
            actionHandler.doCancel();
        }
    }
}
