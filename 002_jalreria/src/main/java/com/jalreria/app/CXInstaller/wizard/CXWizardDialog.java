/*
 * Wizard dialog that lets installer code turn off the Cancel button and finish the wizard without
 * the user pressing Finish.
 */
package com.jalreria.app.CXInstaller.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class CXWizardDialog  extends WizardDialog {

	/**
	 * Create the wizard dialog.
	 */
	public CXWizardDialog(Shell parentShell, IWizard newWizard) 
	{
		super(parentShell, newWizard);
	}

	public void disableCancel() 
	{
	    // Meant to run once the button bar exists; before that getButton has no Cancel button to
	    // return.
	    getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
	}
	
	/**
	 * Exposes the protected finishPressed so code can run the same finish path as the Finish
	 * button.
	 */
	public void doFinish() { finishPressed(); }
}
