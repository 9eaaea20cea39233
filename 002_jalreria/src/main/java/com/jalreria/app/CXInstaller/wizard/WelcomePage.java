/*
 * Static introductory wizard page with no input fields: it shows two localized messages, the first
 * including the application name from Messages.getAppName, and a fixed version label.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Introductory page
 * 
 */
public class WelcomePage extends CXWizardPage {

	public static final String PAGE_NAME = "Welcome"; //$NON-NLS-1$

	/** constructor **/
	public WelcomePage() {
		super(PAGE_NAME);
		// The page description is the localized welcome title with the application name filled in.
		setDescription(Messages.getString("WelcomePage.title", //$NON-NLS-1$
				Messages.getAppName()));
	}

	/**
	 * initialize page layout
	 * 
	 * @param parent
	 *            - parent composite
	 */
	public void createCXControl(Composite parent) {

		// A vertical FillLayout gives each of the three child composites an equal share of the
		// page height.
		parent.setLayout(new FillLayout(SWT.VERTICAL));

		{
			Composite compositeAppInfo = new Composite(parent, SWT.NONE);
			compositeAppInfo.setLayout(new GridLayout(1, false));

			Label lblAppInfo = new Label(compositeAppInfo, SWT.LEFT);
			lblAppInfo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
					true, 1, 1));
			lblAppInfo.setText(Messages.getString(
					"WelcomePage.other.text_1", Messages.getAppName())); //$NON-NLS-1$
		}
		{
			Composite compositeOther = new Composite(parent, SWT.NONE);
			compositeOther.setLayout(new GridLayout(1, false));

			Label lblOther = new Label(compositeOther, SWT.LEFT);
			lblOther.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
					true, 1, 1));
			lblOther.setText(Messages.getString("WelcomePage.other.text_2")); //$NON-NLS-1$
		}
		{
			Composite compositeVersion = new Composite(parent, SWT.NONE);
			compositeVersion.setLayout(new GridLayout(1, false));

			Label lblVersion = new Label(compositeVersion, SWT.LEFT);
			// Right and bottom alignment with both grab flags set pushes the version text into the
			// lower right corner of its third of the page.
			lblVersion.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true,
					true, 1, 1));
			lblVersion.setText("V1.4.7"); //$NON-NLS-1$
		}

	}
}
