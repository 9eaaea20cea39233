/*
 * Shows the licence text in a read-only scrolling box and keeps Next disabled until the "read"
 * checkbox is ticked. Ticking or unticking the box makes the wizard refresh its buttons, so
 * canFlipToNextPage is asked again. If LICENCE.txt cannot be read, the error is logged and the
 * page still appears with an empty box.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.InstallerUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * @see : CXWizardPage
 * */
public class LicencePage extends CXWizardPage {

	public static final String PAGE_NAME = "Licence";
	private static final Logger logger = Logger.getLogger(LicencePage.class);

	private Text txtTest;
	private Button btnRead;

	/**
	 * Create the wizard.
	 */
	public LicencePage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("LicencePage.title"));

	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createCXControl(Composite parent) {

		Composite container;

		container = parent;
		container.setLayout(new FillLayout(SWT.VERTICAL));

		Composite compositeForm = new Composite(container, SWT.NONE);
		compositeForm.setLayout(new GridLayout(1, false));

		// The empty default is kept when reading fails, so the Text widget never receives null.
		String licenceContent = "";
		try {
			// The path is the current directory plus "/LICENCE.txt", and the file is decoded as
			// UTF-8.
			licenceContent = InstallerUtils.getFileContentAsString(InstallerUtils.getCurrentDir()
							+ "/LICENCE.txt", "UTF-8");
		} catch (Exception e) {
			logger.error("Error reading licence.txt : " + e.getMessage());
		}

		txtTest = new Text(compositeForm, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI | SWT.DRAG);
		GridData gd_txtTest = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);

		txtTest.setLayoutData(gd_txtTest);
		txtTest.setText(licenceContent);
		txtTest.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		txtTest.setEditable(false);

		btnRead = new Button(compositeForm, SWT.CHECK);
		btnRead.setText(Messages.getString("LicencePage.btnRead"));
		// Starts unticked, so Next is disabled when the page first shows.
		btnRead.setSelection(false);
		btnRead.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Mise à jour de l'état des boutons
				getWizard().getContainer().updateButtons();

			}
		});

	}

	/**
	 * Retourne vrai si on peut passer à la page suivante
	 * 
	 * @return vrai / faux
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Returns only the checkbox state and does not call the superclass, so none of the
		// superclass's conditions are considered here.
		return btnRead.getSelection();
	}
}
