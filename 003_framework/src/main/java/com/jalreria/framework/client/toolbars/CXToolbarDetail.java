/*
 * Builds the toolbar of a detail view and turns clicks on its buttons and config-menu items into
 * calls on an IToolbarDetailActions handler. The constructor reads the IDetailViewInit flags to
 * decide which buttons exist, and gives each one a widget ID made of an action prefix plus a
 * cleaned object ID. Menu selections are routed back into doClick using the item's icon path or
 * alert ID. doClick is therefore the single dispatcher for both buttons and menu items, keyed on
 * icon paths. Alert generators for the object are fetched during construction and attached as a
 * submenu when the data returns, and destroy releases the config menu.
 */
package com.jalreria.framework.client.toolbars;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAlertGeneratorDS;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;
import com.smartgwt.client.widgets.toolbar.ToolStripSeparator;

/**
 * Cette classe est une toolbar standard pour les vues de DETAIL.<br>
 * Elle repose sur les standards graphiques de l'appli.
 */
public class CXToolbarDetail extends CXToolbarTitle
{
	/**
	 * Receives every action, and also supplies the object name used for the alert-generator fetch
	 * and for choosing the delete confirmation message.
	 */
	IToolbarDetailActions actionHandler;
	
	// boutons présents sur la toolbar
	ToolStripButton newButton;
	ToolStripButton duplicateButton;
	ToolStripButton updateButton;
	ToolStripButton deleteButton;
	ToolStripButton listeButton;
	ToolStripButton searchButton;
	ToolStripButton docJointsButton;
	ToolStripButton organisationButton;
	ToolStripButton statistiqueButton;
    ToolStripButton favoriButton;
    ToolStripButton printButton;
    ToolStripButton printCanvasButton;
	
    // menu de config de la toolbar (impression, favori, alertes...)
    private CXContextMenu configContextMenu;
	
    
    /**
     * Ce constructeur crée la toolbar standard + un titre.
     * @param actionHandler gestionnaire des actions des boutons
     * @param title titre de la toolbar
     */
	public CXToolbarDetail(final String objID, final IToolbarDetailActions actionHandler, final String title, 
			boolean showOrganisation, final boolean showStatistique, boolean showCustomAttributes, boolean showSendEmail,
			IDetailViewInit initHandler)
	{
		super(title);
		this.actionHandler=actionHandler;
		// Hyphens are swapped for underscores before the ID is used as a widget ID suffix, so
		// "my-obj" gives "my_obj" and the new button gets the ID "newmy_obj".
		String actualObjID=objID.replace('-', '_');
		if (initHandler.getShowInPopup())
		{
			// In a popup a random positive suffix is appended, so two popups showing the same
			// object do not produce the same button IDs.
			actualObjID+="_"+CxfClientUtils.generatePositiveId();
		}
		
		// Set by any button of the list/create/update/delete group, so exactly one separator
		// follows that group, and none is added when the group is empty.
		boolean bShowSeparator=false;
		
		// toutes les actions standard d'un dossier (droits CRUD non gérés à ce niveau)
		if (initHandler.getFormShowListe() && !initHandler.getShowInPopup()) // on n'affiche pas en popup
		{
			// The list button is only offered outside popups; the search button below is created
			// under the same condition.
			listeButton=new CXToolbarButton("toolbar/liste.png", "all.liste");
			listeButton.addClickHandler(this);
			listeButton.setID("liste"+actualObjID);
			addButton(listeButton);
			bShowSeparator=true;
		}
		if (initHandler.getFormShowCreate())
		{
			newButton=new CXToolbarButton("toolbar/new.png", "button.new");
			newButton.addClickHandler(this);
			newButton.setID("new"+actualObjID);
			addButton(newButton);
			
            // Duplicate has no flag of its own: it appears whenever creation is allowed.
            duplicateButton=new CXToolbarButton("toolbar/duplicate.png", "button.duplicate");
            duplicateButton.addClickHandler(this);
            duplicateButton.setID("duplicate"+actualObjID);
            addButton(duplicateButton);
			bShowSeparator=true;
		}
		if (initHandler.getFormShowUpdate())
		{
			updateButton=new CXToolbarButton("toolbar/editForm.png", "button.update");
			updateButton.addClickHandler(this);
			updateButton.setID("update"+actualObjID);
			addButton(updateButton);
			bShowSeparator=true;
		}
		if (initHandler.getFormShowDelete())
		{
			deleteButton=new CXToolbarButton("toolbar/delete.png", "button.delete");
			deleteButton.addClickHandler(this);
			deleteButton.setID("delete"+actualObjID);
			addButton(deleteButton);
			bShowSeparator=true;
		}
		// Closes the list/create/update/delete group with a single separator.
		if (bShowSeparator) addSeparator();

		if (initHandler.getFormShowListe() && !initHandler.getShowInPopup())
		{
			// Search gets its own trailing separator because it is separate from the CRUD group.
			searchButton=new CXToolbarButton("toolbar/search.png", "button.search");
			searchButton.addClickHandler(this);
			searchButton.setID("search"+actualObjID);
			addButton(searchButton);
			addSeparator();
		}
		// ces 2 boutons sont toujours affichés dans un détail
        docJointsButton=new CXToolbarButton("toolbar/docJoints.png", "button.docJoints");
        docJointsButton.addClickHandler(this);
        docJointsButton.setID("docJoints"+actualObjID);
        addButton(docJointsButton);
        
        printButton=new CXToolbarButton("toolbar/print.png", "button.print");
        printButton.addClickHandler(this);
        printButton.setID("print"+actualObjID);
        addButton(printButton);
        addSeparator();
	    
        // Kept only in a local variable, so unlike the other buttons it cannot be disabled or
        // hidden through this class.
        ToolStripButton refreshButton=new CXToolbarButton("toolbar/refresh.png", "button.refresh");
        refreshButton.setID("refresh"+actualObjID);
        refreshButton.addClickHandler(this);
        addButton(refreshButton);
        addSeparator();
        
		// Organisation and statistics are shown only outside popups. When at least one of them is
		// shown, they are closed by one shared separator.
		if (!initHandler.getShowInPopup()) if (showOrganisation || showStatistique)
		{
			if (showOrganisation)
			{
				organisationButton=new CXToolbarButton("toolbar/organisation.png", "button.organisation");
				organisationButton.addClickHandler(this);
				organisationButton.setID("organisation"+actualObjID);
				addButton(organisationButton);
			}
			if (showStatistique)
			{
				statistiqueButton=new CXToolbarButton("toolbar/stat.png", "button.stat");
				statistiqueButton.addClickHandler(this);
				statistiqueButton.setID("statistique"+actualObjID);
				addButton(statistiqueButton);
			}
			addSeparator();
		}
		
	    // Member count taken before the fill, passed to doExtendToolbarButtons so subclasses can
	    // insert buttons on the left side of the stretch.
	    int posBeforeFill=getMembers().length;
	    addFill();
		    
		// menu config de la toolbar
		configContextMenu=new CXContextMenu(new CXContextMenuCallbackAdapter()
		{
            @Override
			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem)
			{
            	// Items that carry an icon are forwarded by their icon path. The same doClick
            	// branches therefore serve both toolbar buttons and menu entries.
            	if ("TOOLBAR_BUTTON_PRINT_CANVAS".equals(menuID))
            	{
                    doClick(menuItem.getIcon(), null);
            	}
                else if ("TOOLBAR_BUTTON_FAVORI".equals(menuID))
                {
                    doClick(menuItem.getIcon(), null);
                }
                else if ("TOOLBAR_BUTTON_ALERTES".equals(menuID))
                {
                    doClick(menuItem.getIcon(), null);
                }
            	else if ("TOOLBAR_BUTTON_CUSTOM_ATTRIBUTES".equals(menuID))
                {
                    doClick(menuItem.getIcon(), null);
                }
            	else if ("TOOLBAR_BUTTON_SEND_EMAIL".equals(menuID))
                {
                    doClick(menuItem.getIcon(), null);
                }
                else if (menuID!=null && menuID.startsWith("ALERT."))
                {
                	// Alert-generator items are added without an icon, so the menu ID itself, such
                	// as "ALERT.12", is forwarded and later parsed by doClick.
                	doClick(menuID, null); // le menuID contient l'id du générateur d'alerte
                }
            }
		});
		
		// The canvas print action exists only as a menu item; it has no toolbar button.
		configContextMenu.addMenuItem("TOOLBAR_BUTTON_PRINT_CANVAS", CxfTraductClient.getString("button.printCanvas"), "toolbar/printCanvas.png");
		
		// Favourites are offered only outside popups; the alerts entry below is always present.
		if (!initHandler.getShowInPopup()) configContextMenu.addMenuItem("TOOLBAR_BUTTON_FAVORI", CxfTraductClient.getString("button.favori"), "toolbar/favori.png");
		
		if (showCustomAttributes)
		{
			configContextMenu.addMenuItem("TOOLBAR_BUTTON_CUSTOM_ATTRIBUTES", CxfTraductClient.getString("button.customAttributes"), "toolbar/customAttributes.png");
		}
		if (showSendEmail)
		{
			configContextMenu.addMenuItem("TOOLBAR_BUTTON_SEND_EMAIL", CxfTraductClient.getValueMapValue(0, "cxsAlert.actionType"), "icons/16/email.png");
		}
		configContextMenu.addMenuItem("TOOLBAR_BUTTON_ALERTES", CxfTraductClient.getString("cxsAlert.titreListe"), "toolbar/alerte.png");
		
		ToolStripMenuButton tbConfigMenuButton=new ToolStripMenuButton();
		// The config button shows only an image, square and sized to the standard button height.
		tbConfigMenuButton.setTitle(Canvas.imgHTML("toolbar/config.png", CxfLookConstants.TOOLBAR_BUTTON_HEIGHT, CxfLookConstants.TOOLBAR_BUTTON_HEIGHT));
		tbConfigMenuButton.setShowDisabledIcon(false);
		tbConfigMenuButton.setMenu(configContextMenu);
		addMenuButton(tbConfigMenuButton);
		
		// générateurs d'alertes de l'objet, ajoutés en sous-menu du menu config
		CxsAlertGeneratorDS.getInstance().fetchData(new AdvancedCriteria(OperatorId.AND,
			new AdvancedCriteria[] 
			{ 
				new AdvancedCriteria("cxsAlg_objectName", OperatorId.EQUALS, actionHandler.getObjectName()),
				new AdvancedCriteria("cxsAlg_when", OperatorId.EQUALS, Integer.valueOf(3))
			}
		), new CxfDSCallback()
		{
			@Override
			protected void doOnReturnData(Record[] result)
			{
				// Runs when the generators matching this object's name and cxsAlg_when 3 arrive.
				// The submenu reuses the config menu's callback so its "ALERT.<id>" entries reach
				// the ALERT branch above. An empty result still attaches an empty submenu.
				CXContextMenu alertSousMenu=new CXContextMenu(configContextMenu.getMenuCallback());
				for (int i=0; i<result.length; i++)
				{
		            Record record=result[i];
		            // Entries are added without an icon, so the menu callback forwards the
		            // "ALERT.<id>" ID itself rather than an icon path.
		            alertSousMenu.addMenuItem("ALERT."+record.getAttribute("cxsAlg_id"), record.getAttribute("cxsAlg_name"));
				}
                configContextMenu.addSubMenu("cxsAlert.titreListe", alertSousMenu);
			}
		});                                                                         

		// extend me
		doExtendToolbarButtons(posBeforeFill);
	}

	/**
	 * Cette méthode permet d'ajouter des boutons sur cette toolbar. Par defaut, aucun, il faut faire un subclass.
	 * @param positionBeforeFill Position avant le fill pour les anciennes barres standards qui ne s'etiraient pas.
	 * Par defaut la toolbar est etirée (scaling horizontal). Donc s'il faut ajouter un bouton après le fill, il faut
	 * l'ajouter manuellement avec <code>addMember(Canvas, position)</code> en précisant "positionBeforeFill+1" comme position.
	 */
	protected void doExtendToolbarButtons(int positionBeforeFill)
	{
	}
	
	/**
	 * Permet d'ajouter un separator verticale dans la barre.
	 * @param position position où ajouter le séparator.
	 */
	@Override
	public void addSeparator(int position)
	{
		// Inserts a new separator at the given member index instead of appending it at the end.
		addMember(new ToolStripSeparator(), position);
	}
	
	@Override
	protected void doClick(String iconName, String facetId)
	{
		// The parent runs first, then the icon path selects at most one handler call.
		super.doClick(iconName, facetId);
        
		if ("toolbar/new.png".equals(iconName))
		{
			actionHandler.doToolbarCreate();
		}
		else if ("toolbar/duplicate.png".equals(iconName))
        {
            actionHandler.doToolbarDuplicate();
        }
		else if ("toolbar/editForm.png".equals(iconName))
		{
			actionHandler.doToolbarUpdate();
		}
		else if ("toolbar/delete.png".equals(iconName))
		{
			// Uses an object-specific message when the key "<objectName>.confirmDelete" exists
			// (for example "client.confirmDelete"), otherwise the shared "all.confirmDelete".
			String questionKey=CxfTraductClient.existsKey(actionHandler.getObjectName()+".confirmDelete")?actionHandler.getObjectName()+".confirmDelete":"all.confirmDelete";
			CxfClientUtils.confirm(CxfTraductClient.getString(questionKey), new BooleanCallback()
			{
				@Override
				public void execute(Boolean value)
				{
					// Deletion runs only on an explicit yes; a false or null answer, such as a
					// dismissed dialog, does nothing.
					if (value!=null && value.booleanValue())
					{
						actionHandler.doToolbarDelete();
					}
				}
			});
		}
		else if ("toolbar/liste.png".equals(iconName))
		{
			actionHandler.doToolbarListe();
		}
		else if ("toolbar/search.png".equals(iconName))
		{
			actionHandler.doToolbarSearch();
		}
		else if ("toolbar/docJoints.png".equals(iconName))
		{
			 actionHandler.doToolbarDocJoints();
		}
		else if ("toolbar/organisation.png".equals(iconName))
		{
			actionHandler.doToolbarOrganisation();
		}
		else if ("toolbar/stat.png".equals(iconName))
		{
			actionHandler.doToolbarStatistique();
		}
        else if ("toolbar/favori.png".equals(iconName))
        {
            actionHandler.doToolbarFavori();
        }
        else if ("toolbar/print.png".equals(iconName))
        {
        	actionHandler.doToolbarPrint();
        }
        else if ("toolbar/printCanvas.png".equals(iconName))
        {
        	actionHandler.doToolbarPrintCanvas();
        }
        else if ("toolbar/refresh.png".equals(iconName))
        {
        	actionHandler.doToolbarRefresh();
        }
        else if ("toolbar/customAttributes.png".equals(iconName))
        {
        	actionHandler.doToolbarCustomAttributes();
        }
        else if ("icons/16/email.png".equals(iconName))
        {
        	actionHandler.doToolbarSendEmail();
        }
        else if ("toolbar/alerte.png".equals(iconName))
        {
        	actionHandler.doToolbarAlertes();
        }
        else if (iconName!=null && iconName.startsWith("ALERT."))
        {
        	// Strips the "ALERT." prefix and parses the rest, so "ALERT.12" passes generator 12; a
        	// non-numeric suffix makes Integer.valueOf throw NumberFormatException.
        	Integer alertGeneratorId=Integer.valueOf(iconName.substring("ALERT.".length()));
        	actionHandler.doToolbarAlertGenerator(alertGeneratorId);
        }
	}

    /**
     * Cette méthode désactive la création.
     */
	public void disableCreate()
	{
		// Each button exists only when its flag allowed it, hence the null check. Create is
		// disabled (still visible), whereas disableDuplicate hides its button.
		if (newButton!=null) newButton.disable();
	}
    /**
     * Cette méthode masque la duplication.
     */
    public void disableDuplicate()
    {
        if (duplicateButton!=null) duplicateButton.hide();
    }
    /**
	 * Cette méthode désactive la modification.
	 */
	public void disableUpdate()
	{
		if (updateButton!=null) updateButton.disable();
	}
    /**
     * Cette méthode désactive la suppression.
     */
	public void disableDelete()
	{
		if (deleteButton!=null) deleteButton.disable();
	}
	/**
	 * Cette méthode masque les boutons nouveau, dupliquer, supprimer, liste et recherche (mode création seule).
	 */
	public void hideForCreateOnly()
	{
		// Leaves update, documents, print, refresh and the config menu untouched, so an open
		// record can still be edited and saved.
		if (newButton!=null) newButton.hide();
		if (duplicateButton!=null) duplicateButton.hide();
		if (deleteButton!=null) deleteButton.hide();
		if (listeButton!=null) listeButton.hide();
		if (searchButton!=null) searchButton.hide();
	}

	@Override
	public void destroy()
	{
		if (configContextMenu!=null)
		{
			// The menu is released here and the field cleared, so a second destroy skips it and
			// getAdvancedActionsMenu returns null afterwards.
			configContextMenu.destroy();
			configContextMenu=null;
		}
		super.destroy();
	}
	
	/**
	 * Cette méthode retourne le menu contextuel des "actions avancées" du détail (impression, favori,
	 * attributs personnalisés, envoi d'email, alertes).
	 * @return le menu contextuel.
	 */
	public CXContextMenu getAdvancedActionsMenu()
	{
		// Returns the same menu the toolbar uses, so items added by a caller are dispatched
		// through the constructor's callback; returns null after destroy.
		return configContextMenu;
	}
	
}
