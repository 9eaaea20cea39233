package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;
import com.jalreria.app.CXInstaller.model.InstallConfigInfo;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class CXWizardPage extends WizardPage
{
	public CXWizardPage( String pageName )
	{
		super( pageName );

		String appName = Messages.getAppName();
		setTitle( appName );
	}

	@Override
	public void createControl( Composite parent )
	{
        // Each subclass gets its own container, already registered as the page control before
        // createCXControl runs.
        Composite container = new Composite( parent, SWT.NONE );
		setControl( container );

		createCXControl( container );
	}

	abstract public void createCXControl( Composite container );

	/**
	 * get the installation wizard object
	 */
	protected InstallWizard getInstallWizard()
	{
	    InstallWizard result = (InstallWizard) getWizard();
	    return result;
	}

	/**
	 * get the (global) installation configuration object
	 */
	protected InstallConfigInfo getInstallConfig() {
		// Every page shares this single config object, so edits on one page are visible to the
		// others.
		return getInstallWizard().getAppInfo();
	}
	
	/**
	 * get currently edited WebApp configuration
	 * (used to choose actual parameters in the different wizard pages, for the edited web app)
	 */
	protected ConfigWebAppInfo getCurrentEditWebAppConfig() {
		// Guards calls made before the page is added to a wizard.
		if (getWizard() == null)
			return null;
	    return getInstallWizard().getCurrentEditWebAppConfig();
	}
	
    // override that to push page model data back to the InstallConfigInfo object
	protected void screenToModel() {
	}

    // override that to get page model data from the InstallConfigInfo object
	protected void modelToScreen() {
	}

	// go to a specific page
	protected void goToPage(String pageName) {
	   // store page data in model
	   screenToModel();
	   
	   // go to page
	   IWizardPage gotoPage = getWizard().getPage(pageName);
	   // The target page must be a CXWizardPage, or the cast below throws ClassCastException; the
	   // current page's data is saved before switching and the target is refreshed after.
	   getWizard().getContainer().showPage(gotoPage);
	      
	   // get data from model
	   ((CXWizardPage)gotoPage).modelToScreen();     
	}
	
    /**
     * Note that JFace may call getNextPage just to update the buttons, so screenToModel and
     * modelToScreen can run without any navigation.
     */
    @Override
    public IWizardPage getNextPage() {
       // store page data in model
       screenToModel();
       
       // move to next page
       IWizardPage nextPage = super.getNextPage();
       
       // get data from model
       if (nextPage != null)
          ((CXWizardPage)nextPage).modelToScreen();
       return nextPage;
    }
  
}
