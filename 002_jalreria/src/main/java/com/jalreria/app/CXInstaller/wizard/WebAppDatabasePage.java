/*
 * Edits the JDBC settings of the web-app configuration being edited: database name, driver, URL,
 * user and password. The driver combo shows display names from DBJdbcInfo while the model stores
 * driver keys, so modelToScreen converts with getDriverName and screenToModel converts back with
 * getDriverKey. Choosing a driver, or ticking the embedded-database box, fills the name and URL
 * with per-driver defaults, and the box also locks those fields. Next is allowed only when all
 * five values are non-blank.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.DBJdbcInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WebAppDatabasePage extends CXWizardPage {

	public static final String PAGE_NAME = "Database";

	private Text textDBName;
	private Text textDBURL;
	private Text textDBUser;
	private Text textDBPassword;
	private Combo comboDBDriver;
	private Button btnUseEmbeddedDatabase;
	private Label lblNewLabel;
	private Label lblPasswordDesc;

	public WebAppDatabasePage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("DatabasePage.title"));
	}

	@Override
	public void createCXControl(final Composite composite) {
		composite.setLayout(new GridLayout(2, false));
		// Added to the name, URL, user and password fields, so every edit makes the container
		// re-run canFlipToNextPage.
		ModifyListener boutonsModify = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		};

		// The grid has two columns. This empty label fills the label column so the checkbox lines
		// up with the fields, and the same filler precedes the hint label and the password note.
		new Label(composite, SWT.NONE);
		btnUseEmbeddedDatabase = new Button(composite, SWT.CHECK);
		btnUseEmbeddedDatabase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				changeEmbeddedSelection();
			}
		});
		btnUseEmbeddedDatabase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnUseEmbeddedDatabase.setText(Messages.getString("DatabasePage.btnUseEmbeddedDatabase"));

		new Label(composite, SWT.NONE);
		lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText(Messages.getString("DatabasePage.lblNewLabel.text"));

		Label lblDatabase = new Label(composite, SWT.NONE);
		lblDatabase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDatabase.setText(Messages.getString("CXInstaller.lblDBName"));

		textDBName = new Text(composite, SWT.BORDER);
		textDBName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDBName.addModifyListener(boutonsModify);

		Label lblDriver = new Label(composite, SWT.NONE);
		lblDriver.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDriver.setText(Messages.getString("CXInstaller.lblDBDriver"));

		comboDBDriver = new Combo(composite, SWT.READ_ONLY);
		comboDBDriver.setItems(new String[0]);
		comboDBDriver.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Works on the key of the chosen display name. H2 and JavaDB get a fixed database
				// name and a file URL under the config home's databases folder. Other drivers get
				// the URL template DBJdbcInfo returns for the name and keep the typed database
				// name.
				String driverKey = DBJdbcInfo.getDriverKey(comboDBDriver.getText());
				if ("H2".equalsIgnoreCase(driverKey)) {
					textDBName.setText("h2Database");
					textDBURL.setText("jdbc:h2:file:" + getCurrentEditWebAppConfig().getConfigHome() + "/databases/h2Database;IGNORECASE=TRUE");
					// The user is swapped only while it still holds the other engine's usual
					// default, so a custom user survives. For example, "root" becomes "sa" when H2
					// is picked, while "admin" stays.
					if ("root".equalsIgnoreCase(textDBUser.getText())) {
						textDBUser.setText("sa");
					}
				} else if ("JavaDB".equalsIgnoreCase(driverKey)) {
					textDBName.setText("cxDatabase");
					textDBURL.setText("jdbc:derby:" + getCurrentEditWebAppConfig().getConfigHome()
							+ "/databases/cxDatabase;create=true;upgrade=true;collation=TERRITORY_BASED:PRIMARY");
					if ("sa".equalsIgnoreCase(textDBUser.getText())) {
						textDBUser.setText("root");
					}
				} else {
					// A non-embedded driver gets the template URL, and "sa" left over from H2 is
					// turned back into "root".
					textDBURL.setText(DBJdbcInfo.getDriverURLForName(comboDBDriver.getText()));
					if ("sa".equalsIgnoreCase(textDBUser.getText())) {
						textDBUser.setText("root");
					}
				}
			}
		});

		comboDBDriver.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboDBDriver.select(0);

		Label lblUrl = new Label(composite, SWT.NONE);
		lblUrl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUrl.setText(Messages.getString("CXInstaller.lblDBURL"));

		textDBURL = new Text(composite, SWT.BORDER);
		textDBURL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDBURL.addModifyListener(boutonsModify);

		Label lblUserName = new Label(composite, SWT.NONE);
		lblUserName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUserName.setText(Messages.getString("CXInstaller.lblDBUser"));

		textDBUser = new Text(composite, SWT.BORDER);
		textDBUser.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				textDBUser.selectAll();
			}
		});
		textDBUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDBUser.addModifyListener(boutonsModify);

		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText(Messages.getString("CXInstaller.lblDBPassword"));

		textDBPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		textDBPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				textDBPassword.selectAll();
			}
		});
		textDBPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDBPassword.addModifyListener(boutonsModify);

		// Fills the combo with driver display names. modelToScreen later selects one by setting
		// the text that matches the stored driver.
		comboDBDriver.setItems(DBJdbcInfo.getAllDrivers());

		new Label(composite, SWT.NONE);

		lblPasswordDesc = new Label(composite, SWT.NONE);
		lblPasswordDesc.setText(Messages.getString("DatabasePage.lblPasswordDesc"));
	}

	@Override
	public boolean canFlipToNextPage() {
		// A value made only of spaces counts as empty, and the password is required like the other
		// four.
		if (textDBName.getText().trim().length() > 0 && comboDBDriver.getText().trim().length() > 0 && textDBURL.getText().trim().length() > 0
				&& textDBUser.getText().trim().length() > 0 && textDBPassword.getText().trim().length() > 0) {
			setErrorMessage(null);
			return true;
		}
		setErrorMessage(Messages.getString("message.errRequiredFields"));
		return false;
	}

	/**
	 * The checkbox locks name, driver and URL, never user or password. Ticking it forces the same
	 * H2 defaults the driver listener uses. Unticking only unlocks the fields, so the H2 values
	 * stay until changed.
	 */
	private void changeEmbeddedSelection() {
		textDBName.setEnabled(!btnUseEmbeddedDatabase.getSelection());
		comboDBDriver.setEnabled(!btnUseEmbeddedDatabase.getSelection());
		textDBURL.setEnabled(!btnUseEmbeddedDatabase.getSelection());

		if (btnUseEmbeddedDatabase.getSelection()) {

			textDBName.setText("h2Database");

			// Sets the combo by display text, the same form the selection listener and
			// screenToModel read back.
			comboDBDriver.setText(DBJdbcInfo.getDriverName("H2"));

			textDBURL.setText("jdbc:h2:file:" + getCurrentEditWebAppConfig().getConfigHome() + "/databases/h2Database;IGNORECASE=TRUE");

			if ("root".equalsIgnoreCase(textDBUser.getText())) {
				textDBUser.setText("sa");
			}

		}
	}

	@Override
	protected void modelToScreen() {
		textDBName.setText(getCurrentEditWebAppConfig().getDbInfo().getName());
		comboDBDriver.setText(DBJdbcInfo.getDriverName(getCurrentEditWebAppConfig().getDbInfo().getDriver()));
		textDBURL.setText(getCurrentEditWebAppConfig().getDbInfo().getUrl());
		textDBUser.setText(getCurrentEditWebAppConfig().getDbInfo().getUser());
		textDBPassword.setText(getCurrentEditWebAppConfig().getDbInfo().getPassword());

		// The box is ticked exactly when the stored driver is H2. changeEmbeddedSelection then
		// runs and, for H2, replaces the name and URL just loaded with the default h2Database
		// values under the config home.
		btnUseEmbeddedDatabase.setSelection(DBJdbcInfo.getDriverName("H2").equals(comboDBDriver.getText()));
		changeEmbeddedSelection();

		// The title is formatted with the config name so it shows which web app is being edited.
		setDescription(Messages.getString("DatabasePage.title", getCurrentEditWebAppConfig().getName()));
	}

	@Override
	protected void screenToModel() {
		getCurrentEditWebAppConfig().getDbInfo().setName(textDBName.getText());
		// Converts the display name back to the key form that modelToScreen passes to
		// getDriverName.
		getCurrentEditWebAppConfig().getDbInfo().setDriver(DBJdbcInfo.getDriverKey(comboDBDriver.getText()));
		getCurrentEditWebAppConfig().getDbInfo().setUrl(textDBURL.getText());
		getCurrentEditWebAppConfig().getDbInfo().setUser(textDBUser.getText());
		getCurrentEditWebAppConfig().getDbInfo().setPassword(textDBPassword.getText());
	}
}
