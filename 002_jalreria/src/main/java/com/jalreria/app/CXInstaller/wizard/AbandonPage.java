/*
 * Wizard page shown when the installation is abandoned: two wrapping labels stacked vertically,
 * the first with the application name inserted into a localized message.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.i18n.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AbandonPage extends CXWizardPage {

	public final static String PAGE_NAME = "Abandon";

	public AbandonPage() 
	{
		super(PAGE_NAME);
		setDescription(Messages.getString("AbandonPage.title"));
    }

	@Override
	public void createCXControl(Composite container) 
	{
		container.setLayout(new FillLayout(SWT.VERTICAL));

	    Label lblText = new Label(container, SWT.WRAP);
	    String appName = Messages.getAppName();
		lblText.setText(Messages.getString("AbandonPage.other.text", appName));

	    lblText = new Label(container, SWT.WRAP);
	    lblText.setText(Messages.getString("AbandonPage.other.text_2"));		
	}	
	
	@Override
	public IWizardPage getPreviousPage() 
	{
	    // Returning null leaves the wizard no page to go back to, so the user cannot return from
	    // this page.
	    return null;
	}
}
