package com.jalreria.framework.client.toolbars;

/**
 * Actions of the toolbar
 * 
 *
 */
public interface IToolbarDetailActions {
	
	/**
	 * Give the object name handled by the toolbar
	 * @return
	 */
	public String getObjectName();
	
	/**
	 * Action "Create" 
	 */
	public void doToolbarCreate();

	/**
	 * Action "Duplicate" 
	 */
	public void doToolbarDuplicate();

	/**
	 * Action "Update" 
	 */
	public void doToolbarUpdate();

	/**
	 * Action "Delete" 
	 */
	public void doToolbarDelete();

    
	/**
	 * Action "List" 
	 */
    public void doToolbarListe();

    
	/**
	 * Action "Search" 
	 */
	public void doToolbarSearch();

    
	/**
	 * Action "Doc joint" 
	 */
    public void doToolbarDocJoints();
    
    
	/**
	 * Action "Organization" 
	 */
    public void doToolbarOrganisation();
    
	/**
	 * Action "Statistic" 
	 */
    public void doToolbarStatistique();

	/**
	 * Action "Favorite" 
	 */
	public void doToolbarFavori();

	/**
	 * Action "Print" 
	 */
	public void doToolbarPrint();

	/**
	 * Action "Print on a canvas" 
	 */
	public void doToolbarPrintCanvas();

	/**
	 * Action "Refresh" 
	 */
    public void doToolbarRefresh();

    /**
     * Action "Manage alerts" 
     */
    public void doToolbarAlertes();

    /**
     * Action "Launch alert generators" 
     */
	void doToolbarAlertGenerator(Integer alertGeneratorId);
	
    /**
     * Action "Custom attributes" 
     */
    public void doToolbarCustomAttributes();

    /**
     * Action "Send an email" 
     */
    public void doToolbarSendEmail();

}
