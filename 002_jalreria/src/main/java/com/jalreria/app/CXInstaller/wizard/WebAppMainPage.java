/*
 * Wizard page that shows one web application configuration for editing: its name and old and new
 * versions are read-only, while the configuration directory, session timeout and LDAP role can be
 * edited. createCXControl builds the controls, modelToScreen fills them from the configuration
 * returned by getCurrentEditWebAppConfig, and screenToModel copies the editable ones back. Every
 * text field shares one modify listener that asks the wizard container to refresh its buttons.
 * That refresh reads canFlipToNextPage, so Next is enabled only while the directory and the
 * timeout are both non-empty.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The main page of the Web App wizard
 * 
 */
public class WebAppMainPage extends CXWizardPage {

	/**
	 * Name handed to the superclass constructor as this page's name.
	 */
	public static final String PAGE_NAME = "WebApp";

	// /////////////////////////////////////////////////////////////////////////
	// user interface
	// /////////////////////////////////////////////////////////////////////////

	private Text textConfigDir;

	private Text textSessionTimeout;

	private Text textRoleLDAP;

	private Text textAppName;

	/**
	 * Read-only, like textAppName and textNewVersion: modelToScreen fills it and screenToModel
	 * never writes it back.
	 */
	private Text textOldVersion;

	private Text textNewVersion;

	// /////////////////////////////////////////////////////////////////////////
	// constructor
	// /////////////////////////////////////////////////////////////////////////

	public WebAppMainPage() {
		super(PAGE_NAME);
		// The description falls back to an empty name when no configuration is being edited yet;
		// modelToScreen sets it again after filling the fields.
		setDescription(Messages.getString("WebAppPage.title",
				getCurrentEditWebAppConfig() == null ? "" //$NON-NLS-1$
						: getCurrentEditWebAppConfig().getName()));
	}

	/**
	 * initialize page layout
	 * 
	 * @param composite
	 *            - parent composite
	 */
	@Override
	public void createCXControl(Composite composite) {
		// Each row has three cells: a right-aligned label, the field, and a third cell holding
		// either a filler label or the browse button.
		composite.setLayout(new GridLayout(3, false));
		
		// accepts digits only, without a leading zero
		final VerifyListener integerVerify = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent event) {
				// event.text holds only the inserted characters, so a deletion arrives empty,
				// skips the loop and is allowed.
				String text = event.text;
				for(int i=0;i<text.length();i++){
					 char ch = text.charAt(i);
					 if (  ('0' > ch) || (ch > '9') ) {
						   event.doit = false;
						   return;
					 }
					 // A zero is refused only when it is the first inserted character and lands at
					 // position 0: typing 0 into an empty field or pasting "05" at the start is
					 // rejected, while pasting "105" or typing 0 after an existing 1 is accepted.
					 if ((('0' == ch) && (event.start==0)) && (i==0)) {
						 event.doit = false;
						 return;
					 }
					}
			}
		};

		final ModifyListener boutonsModify = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Refreshing the buttons makes the container query canFlipToNextPage again, so
				// Next follows each keystroke.
				getWizard().getContainer().updateButtons();
			}
		};

		Label lblAppName = new Label(composite, SWT.NONE);
		lblAppName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblAppName.setText(Messages
				.getString("AllConfigsPage.tblclmnWebAppName.text")); //$NON-NLS-1$

		textAppName = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		textAppName.addModifyListener(boutonsModify);
		textAppName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// The empty label fills the third column so the next label starts a new row.
		new Label(composite, SWT.NONE);

		Label lblOldVersion = new Label(composite, SWT.NONE);
		lblOldVersion.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblOldVersion.setText(Messages
				.getString("AllConfigsPage.tblclmnOldVersion.text")); //$NON-NLS-1$

		textOldVersion = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		textOldVersion.addModifyListener(boutonsModify);
		GridData gridDataOldVersion = new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		// The hint sets the preferred width to 150 and the minimum keeps the field from shrinking
		// below it.
		gridDataOldVersion.minimumWidth = 150;
		gridDataOldVersion.widthHint = 150;
		textOldVersion.setLayoutData(gridDataOldVersion);
		new Label(composite, SWT.NONE);

		Label lblNewVersion = new Label(composite, SWT.NONE);
		lblNewVersion.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblNewVersion.setText(Messages
				.getString("AllConfigsPage.tblclmnNewVersion.text")); //$NON-NLS-1$

		textNewVersion = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		textNewVersion.addModifyListener(boutonsModify);
		GridData gridDataNewVersion = new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		gridDataNewVersion.minimumWidth = 150;
		gridDataNewVersion.widthHint = 150;
		textNewVersion.setLayoutData(gridDataNewVersion);
		new Label(composite, SWT.NONE);

		Label lblCxHome = new Label(composite, SWT.NONE);
		lblCxHome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblCxHome.setText("CONFIG HOME");

		textConfigDir = new Text(composite, SWT.BORDER);
		textConfigDir.addModifyListener(boutonsModify);
		textConfigDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Button buttonCXHome = new Button(composite, SWT.NONE);
		buttonCXHome.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String newDir = SWTUtils.selectDirectory(
						textConfigDir.getShell(), textConfigDir.getText(),
						Messages.getString("CXInstaller.titleSelectCXHome")); //$NON-NLS-1$
				// An empty result from the directory dialog leaves the current path unchanged.
				if (newDir.length() > 0) {
					textConfigDir.setText(newDir);
				}
			}
		});
		buttonCXHome.setText("..."); //$NON-NLS-1$

		Label lblSessionTimeout = new Label(composite, SWT.NONE);
		lblSessionTimeout.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblSessionTimeout
				.setText(Messages.getString("CXInstaller.lblSessionTimeout")); //$NON-NLS-1$

		textSessionTimeout = new Text(composite, SWT.BORDER);
		GridData gd_textAppSessionTimeout = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_textAppSessionTimeout.minimumWidth = 150;
		gd_textAppSessionTimeout.widthHint = 150;
		textSessionTimeout.setLayoutData(gd_textAppSessionTimeout);
		textSessionTimeout.addVerifyListener(integerVerify);
		textSessionTimeout.addModifyListener(boutonsModify);
		// Four digit-only characters cap the timeout at 9999.
		textSessionTimeout.setTextLimit(4);
		new Label(composite, SWT.NONE);

		Label lblRoleLDAP = new Label(composite, SWT.NONE);
		lblRoleLDAP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblRoleLDAP.setText(Messages.getString("CXInstaller.lblRoleLDAP")); //$NON-NLS-1$

		textRoleLDAP = new Text(composite, SWT.BORDER);
		GridData gd_textRoleLDAP = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_textRoleLDAP.minimumWidth = 150;
		gd_textRoleLDAP.widthHint = 150;
		textRoleLDAP.setLayoutData(gd_textRoleLDAP);
		textRoleLDAP.addModifyListener(boutonsModify);
		// At most 30 characters; no character filter is attached to this field.
		textRoleLDAP.setTextLimit(30);
		new Label(composite, SWT.NONE);

	}

	// /////////////////////////////////////////////////////////////////////////
	// screen/model marshalling
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * check if the 'next' button can be pressed
	 * 
	 * @return true if the 'next' button can be pressed, false otherwise
	 */
	@Override
	public boolean canFlipToNextPage() {
		// the 'next' button can be pressed only if users selects a configuration
		// directory and enters a session timeout
		if ((textConfigDir.getText().trim().length() > 0)
				&& (textSessionTimeout.getText().trim().length() > 0)) {
			// trim() makes a directory made only of spaces count as empty; the LDAP role is not
			// required.
			return true;
		} else {
			return false;
		}

	}

	/**
	 * populate screen fields with data from the model
	 */
	@Override
	protected void modelToScreen() {
		// The three read-only fields are set here only; screenToModel leaves them out.
		textAppName.setText(getCurrentEditWebAppConfig().getName());
		textOldVersion.setText(getCurrentEditWebAppConfig().getOldVersion());
		textNewVersion.setText(getCurrentEditWebAppConfig().getNewVersion());

		// fill screen fields
		textConfigDir.setText(getCurrentEditWebAppConfig().getConfigHome());
		// The timeout is kept as a string in the model and shown as is.
		textSessionTimeout.setText(getCurrentEditWebAppConfig()
				.getSessionTimeout());
		textRoleLDAP.setText(getCurrentEditWebAppConfig().getRoleLDAP());

		// Recomputed so the description names the configuration now being shown.
		setDescription(Messages.getString("WebAppPage.title",
				getCurrentEditWebAppConfig() == null ? "" //$NON-NLS-1$
						: getCurrentEditWebAppConfig().getName()));

	}

	/**
	 * save data from the screen fields into the model
	 */
	@Override
	protected void screenToModel() {

		// set values read from screen fields into the model object (WebAppConfig
		// instance)
		getCurrentEditWebAppConfig().setConfigHome(textConfigDir.getText());
		// The timeout is stored as the typed digit text, not parsed to a number.
		getCurrentEditWebAppConfig().setSessionTimeout(
				textSessionTimeout.getText());
		getCurrentEditWebAppConfig().setRoleLDAP(textRoleLDAP.getText());

	}

}
