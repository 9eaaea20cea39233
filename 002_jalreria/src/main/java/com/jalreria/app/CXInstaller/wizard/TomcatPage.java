/*
 * Builds the Tomcat settings page: a read-only Tomcat home and version, plus three port fields for
 * ADMIN, HTTP and AJP. A shared verify listener limits each port field to digits with no leading
 * zero. A shared modify listener makes the wizard run canFlipToNextPage again, which requires all
 * three ports and sets or clears the page error. modelToScreen fills the home and the ports from
 * the shared config, while screenToModel writes back only the ports, since the home cannot be
 * edited here.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * @brief Wizard page implementation for Tomcat settings entering (tab name = "Tomcat")
 *
 */
public class TomcatPage extends CXWizardPage {

	/**
	 * Wizard page name 
	 */
	public static final String PAGE_NAME = "Tomcat"; // NON-NLS-1
	
	/**
	 * Edit field for Tomcat location
	 */
	private Text textTomcatHOME;
	
	/**
	 * Edit field for Tomcat version 
	 */
	private Text textTomcatVersion;
	
	/**
	 * Edit field for HTTP port number
	 */
	private Text textTomcatPortHTTP;
	
	/**
	 * Edit field for Admin part number
	 */
	private Text textTomcatPortADMIN;
	
	/**
	 * Edit field for AJP port number
	 */
	private Text textTomcatPortAJP;

	/**
	 * lblVersion
	 */
	private Label lblVersion;

	/**
	 * TomcatPage Constructor
	 */
	public TomcatPage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("TomcatPage.title"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#createCXControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	public void createCXControl(Composite composite) {
		// Four columns: each row holds a label and a field, followed by either a second label and
		// field or two empty fillers; the home field spans the last three columns.
		composite.setLayout(new GridLayout(4, false));

		// Checks each inserted chunk before it reaches a port field; a deletion carries empty
		// text, skips the loop and is allowed.
		final VerifyListener integerVerify = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				String text = event.text;
				for (int i = 0; i < text.length(); i++) {
					char ch = text.charAt(i);
					// One non-digit rejects the whole insertion, so pasting 80a0 inserts nothing.
					if ('0' > ch || ch > '9' ) {
						event.doit = false;
						return;
					}
					// A zero is refused only as the first inserted character at position 0: typing
					// 0 into an empty field, or pasting 0800 there, fails, while typing 8 and then
					// 0 gives 80.
					if ('0' == ch && event.start == 0 && i == 0) {
						event.doit = false;
						return;
					}
				}
			}
		};

		// Each port edit makes the wizard call canFlipToNextPage, which refreshes the error
		// message and the Next button.
		final ModifyListener boutonsModify = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		};

		// ///////////////////////////////////////////////////
		// Tomcat Home controls
		Label lblTomcatHome = new Label(composite, SWT.NONE);
		lblTomcatHome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblTomcatHome.setText(Messages.getString("CXInstaller.lblTomcatHome"));

		textTomcatHOME = new Text(composite, SWT.BORDER);
		// Disabled; the path is chosen on the main install page and is only displayed here.
		textTomcatHOME.setEnabled(false);

		textTomcatHOME.setLayoutData(new GridData(4, SWT.CENTER, true,
				false, 3, 1));

		// /////////////////////////////////////////////////////
		// Tomcat port controls
		Label lblTomcatPortADMIN = new Label(composite, SWT.NONE);
		lblTomcatPortADMIN.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblTomcatPortADMIN.setText(Messages
				.getString("CXInstaller.lblTomcatPortADMIN"));

		textTomcatPortADMIN = new Text(composite, SWT.BORDER);
		GridData gd_textTomcatPortADMIN = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_textTomcatPortADMIN.minimumWidth = 60;
		gd_textTomcatPortADMIN.widthHint = 60;
		textTomcatPortADMIN.setLayoutData(gd_textTomcatPortADMIN);
		textTomcatPortADMIN.addVerifyListener(integerVerify);
		textTomcatPortADMIN.addModifyListener(boutonsModify);
		// At most four digits, so an entered port never exceeds 9999.
		textTomcatPortADMIN.setTextLimit(4);

		// ///////////////////////////////////////
		// Version string
		lblVersion = new Label(composite, SWT.NONE);
		lblVersion
				.setText(Messages.getString("TomcatPage.lblVersion.text"));
		lblVersion.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		textTomcatVersion = new Text(composite, SWT.BORDER);
		textTomcatVersion.setEnabled(false);
		GridData gd_textTomcatVersion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_textTomcatVersion.minimumWidth = 60;
		gd_textTomcatVersion.widthHint = 60;
		textTomcatVersion.setLayoutData(gd_textTomcatVersion);

		Label lblTomcatPortHTTP = new Label(composite, SWT.NONE);
		lblTomcatPortHTTP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblTomcatPortHTTP.setText(Messages
				.getString("CXInstaller.lblTomcatPortHTTP"));

		textTomcatPortHTTP = new Text(composite, SWT.BORDER);
		GridData gd_textTomcatPortHTPP = new GridData(SWT.LEFT, SWT.CENTER, false, false , 1, 1);
		gd_textTomcatPortHTPP.minimumWidth = 60;
		gd_textTomcatPortHTPP.widthHint = 60;
		textTomcatPortHTTP.setLayoutData(gd_textTomcatPortHTPP);
		textTomcatPortHTTP.addVerifyListener(integerVerify);
		textTomcatPortHTTP.addModifyListener(boutonsModify);
		textTomcatPortHTTP.setTextLimit(4);

		// Two fillers complete the four cells of the HTTP row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label lblTomcatPortAJP = new Label(composite, SWT.NONE);
		lblTomcatPortAJP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblTomcatPortAJP.setText(Messages
				.getString("CXInstaller.lblTomcatPortAJP"));

		textTomcatPortAJP = new Text(composite, SWT.BORDER);
		GridData gd_textTomcatPortAJP = new GridData(SWT.LEFT, SWT.CENTER, false, false , 1, 1);
		gd_textTomcatPortAJP.minimumWidth = 60;
		gd_textTomcatPortAJP.widthHint = 60;
		textTomcatPortAJP.setLayoutData(gd_textTomcatPortAJP);
		textTomcatPortAJP.addVerifyListener(integerVerify);
		textTomcatPortAJP.addModifyListener(boutonsModify);
		textTomcatPortAJP.setTextLimit(4);

		// Two fillers complete the four cells of the AJP row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#canFlipToNextPage()
	 */
	@Override
	public boolean canFlipToNextPage() {
		// An empty port blocks Next and shows the required-fields message; because this runs on
		// every edit, the message clears as soon as all three ports are filled.
		if (textTomcatPortADMIN.getText().trim().length() <= 0
				|| textTomcatPortAJP.getText().trim().length() <= 0
				|| textTomcatPortHTTP.getText().trim().length() <= 0) {
			setErrorMessage(Messages.getString("message.errRequiredFields"));
			return false;
		} else
			setErrorMessage(null);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#modelToScreen()
	 */
	@Override
	protected void modelToScreen() {
		// The home is loaded for display only; screenToModel does not write it back.
		textTomcatHOME.setText(getInstallConfig().getJavaServer()
				.getTomcatHome());
		textTomcatPortADMIN.setText(getInstallConfig().getJavaServer()
				.getTomcatPortADMIN());
		textTomcatPortAJP.setText(getInstallConfig().getJavaServer()
				.getTomcatPortAJP());
		textTomcatPortHTTP.setText(getInstallConfig().getJavaServer()
				.getTomcatPortHTTP());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#screenToModel()
	 */
	@Override
	protected void screenToModel() {
		// Ports are stored as the raw field strings, which the verifier has already limited to
		// digits typed into the fields.
		getInstallConfig().getJavaServer().setTomcatPortADMIN(
				textTomcatPortADMIN.getText());
		getInstallConfig().getJavaServer().setTomcatPortAJP(
				textTomcatPortAJP.getText());
		getInstallConfig().getJavaServer().setTomcatPortHTTP(
				textTomcatPortHTTP.getText());
	}
}
