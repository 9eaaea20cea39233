/*
 * Collects the installer's SMTP settings (host, port, user, password, sender address, SSL and
 * LOTUS flags) plus a compose-mail URL template, and stores them in the install config's mail
 * server object. Choosing a provider in the first combo copies that provider's host, port and
 * flags into the advanced fields, and choosing a compose option writes the matching URL template.
 * modelToScreen loads every field from getInstallConfig().getMailServer(), and screenToModel
 * writes them back, storing both flags as the strings "1" or "0". Edits to the user, password,
 * host, port and sender fields make the wizard recheck canFlipToNextPage, which blocks Next until
 * the port parses as an integer. The test button sends a message using the values currently on
 * screen.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.MailServer;
import com.jalreria.server.smtp.CXMailConfig;
import com.jalreria.server.smtp.CXMailSender;
import com.jalreria.server.smtp.MailMessage;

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
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * @see : CXWizardPage
 * */
public class ConfigMailPage extends CXWizardPage {

	/**
	 * Passed to the superclass constructor as this page's name.
	 */
	public static final String PAGE_NAME = "ConfigMail";

	private Text textHost;
	private Text textUser;
	private Text textPassword;
	private Text textFrom;
	private Button btnIsSSL;
	private Text textPort;
	private Button btnIsLOTUS;

	private Composite compositeAdvanced;

	private ExpandBar expandBar;

	private ExpandItem expandItemAdvanced;

	private Combo comboSmtpHosts;

	private Label lblProvider;

	private Button btnTester;

	private ExpandItem expandItemMailServer;

	private Composite compositeMailServer;
	private Label lblComposeMail;
	private Combo comboComposeMail;
	private Label lblComposeMailURL;
	private Text textComposeMailURL;

	public ConfigMailPage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("ConfigMailPage.title"));

	}

	@Override
	public void createCXControl(Composite parent) {

		// Listeners
		ModifyListener boutonsModify = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Mise à jour de l'état des boutons
				getWizard().getContainer().updateButtons();
			}
		};

		Composite container;

		container = parent;

		container.setLayout(new GridLayout(1, false));
		expandBar = new ExpandBar(container, SWT.NONE);
		expandBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		expandItemMailServer = new ExpandItem(expandBar, SWT.NONE);
		expandItemMailServer.setExpanded(true);
		expandItemMailServer.setText(Messages
				.getString("ConfigMailPage.expandItemMailServer.text"));

		compositeMailServer = new Composite(expandBar, SWT.NONE);
		expandItemMailServer.setControl(compositeMailServer);
		// An ExpandItem does not size itself to its control, so its content must fit in this fixed
		// 90-pixel height.
		expandItemMailServer.setHeight(90);
		// Four columns give three rows: provider label and combo with user label and field;
		// compose label and combo with password label and field; compose URL label with its field
		// spanning the other three columns.
		compositeMailServer.setLayout(new GridLayout(4, false));

		lblProvider = new Label(compositeMailServer, SWT.NONE);
		lblProvider.setText(Messages.getString("ConfigMailPage.lblProvider.text"));
		comboSmtpHosts = new Combo(compositeMailServer, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboSmtpHosts.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		// The combo shows provider names, and the selection listener maps the chosen name back to
		// a MailServer.
		comboSmtpHosts.setItems(MailServer.getAvailableSMTPHosts());

		comboSmtpHosts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selected item's text is looked up by name, and only that server's host, port
				// and flags are copied; user, password and sender are left as typed.
				MailServer srv = MailServer
						.getMailServerByName(comboSmtpHosts.getItem(comboSmtpHosts
								.getSelectionIndex()));
				changeMailServer(srv);
			}
		});

		Label lblUser = new Label(compositeMailServer, SWT.NONE);
		lblUser.setText(Messages.getString("ConfigMailPage.lblUser"));

		textUser = new Text(compositeMailServer, SWT.BORDER);
		textUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		textUser.addModifyListener(boutonsModify);

		lblComposeMail = new Label(compositeMailServer, SWT.NONE);
		lblComposeMail.setText(Messages.getString("ConfigMailPage.lblComposeMail"));
		// Item order is coupled by index to the listener below and to the detection in
		// modelToScreen, so reordering or adding items means changing all three.
		comboComposeMail = new Combo(compositeMailServer, SWT.READ_ONLY);
		comboComposeMail.setItems(new String[] { "System mailto",
				"Google mail web", "Yahoo mail web",
				"Hotmail web / Outlook.com" });
		comboComposeMail.select(0);
		comboComposeMail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		comboComposeMail.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each template keeps the {0} placeholder; an index with no branch leaves the URL
				// field unchanged.
				int index = comboComposeMail.getSelectionIndex();
				if (index == 0) {
					textComposeMailURL.setText("mailto:{0}");
				} else if (index == 1) {
					textComposeMailURL
							.setText("https://mail.google.com/mail/?view=cm&amp;fs=1&amp;tf=1&amp;source=mailto&amp;to={0}");
				} else if (index == 2) {
					textComposeMailURL
							.setText("http://us-mg6.mail.yahoo.com/neo/launch?.rand=1174233094&amp;action=compose&amp;To=mailto:{0}#mail");
				} else if (index == 3) {
					textComposeMailURL
							.setText("http://mail.live.com/mail/EditMessageLight.aspx?n=&amp;to={0}");
				}
			}
		});

		Label lblPassword = new Label(compositeMailServer, SWT.NONE);
		lblPassword.setText(Messages.getString("ConfigMailPage.lblPassword"));

		textPassword = new Text(compositeMailServer, SWT.BORDER | SWT.PASSWORD);
		textPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// Selecting everything on focus makes typing replace the stored password instead of
		// appending to it.
		textPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textPassword.selectAll();
			}
		});
		textPassword.addModifyListener(boutonsModify);

		lblComposeMailURL = new Label(compositeMailServer, SWT.NONE);
		lblComposeMailURL.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblComposeMailURL.setText(Messages
				.getString("ConfigMailPage.lblComposeMailURL"));
		textComposeMailURL = new Text(compositeMailServer, SWT.BORDER);
		textComposeMailURL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));
		// Matches combo index 0 so the combo and the URL agree before modelToScreen runs.
		textComposeMailURL.setText("mailto:{0}");

		expandItemAdvanced = new ExpandItem(expandBar, SWT.DROP_DOWN);
		expandItemAdvanced.setExpanded(true);
		expandItemAdvanced.setText(Messages
				.getString("ConfigMailPage.expandItemAdvanced.text"));
		expandItemAdvanced.setHeight(120);
		compositeAdvanced = new Composite(expandBar, SWT.NONE);
		expandItemAdvanced.setControl(compositeAdvanced);
		// Five equal-width columns: Host label, host field over three columns, SSL box; Port
		// label, port field, two fillers, LOTUS box; From label, sender field over four columns; a
		// filler, the test button and three fillers.
		compositeAdvanced.setLayout(new GridLayout(5, true));

		Label lblHost = new Label(compositeAdvanced, SWT.NONE);
		lblHost.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				1, 1));
		lblHost.setText(Messages.getString("ConfigMailPage.lblHost"));

		textHost = new Text(compositeAdvanced, SWT.BORDER);
		textHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				3, 1));
		textHost.addModifyListener(boutonsModify);

		btnIsSSL = new Button(compositeAdvanced, SWT.CHECK);
		btnIsSSL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		btnIsSSL.setText(Messages.getString("ConfigMailPage.lblIsSSL"));

		Label lblPort = new Label(compositeAdvanced, SWT.NONE);
		lblPort.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				1, 1));
		lblPort.setText(Messages.getString("ConfigMailPage.lblPort"));

		textPort = new Text(compositeAdvanced, SWT.BORDER);
		textPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		textPort.addModifyListener(boutonsModify);

		// These two empty labels take columns 3 and 4 so the LOTUS box lands in column 5, under
		// the SSL box.
		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);

		btnIsLOTUS = new Button(compositeAdvanced, SWT.CHECK);
		btnIsLOTUS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		btnIsLOTUS.setText(Messages.getString("ConfigMailPage.lblIsLOTUS"));

		Label lblFrom = new Label(compositeAdvanced, SWT.NONE);
		lblFrom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1,
				1));
		lblFrom.setText(Messages.getString("ConfigMailPage.lblFrom"));

		textFrom = new Text(compositeAdvanced, SWT.BORDER);
		textFrom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				4, 1));
		textFrom.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textFrom.selectAll();
			}
		});
		textFrom.addModifyListener(boutonsModify);

		// Pushes the test button into column 2; the three labels after it fill the rest of the
		// row.
		new Label(compositeAdvanced, SWT.NONE);

		btnTester = new Button(compositeAdvanced, SWT.NONE);
		GridData gd_btnTester = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		gd_btnTester.widthHint = 86;
		btnTester.setLayoutData(gd_btnTester);
		btnTester.setText(Messages.getString("ConfigMailPage.btnTester.text"));
		btnTester.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The send runs directly in the selection handler on the UI thread, so the page
				// does not respond until sendMessage returns or throws.
				testMail();

			}
		});

		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);

	}

	/**
	 * Expects a non-null server. Setting the host and port text fires their modify listeners, so
	 * the Next button is rechecked as well.
	 */
	protected void changeMailServer(MailServer mailServer) {
		textHost.setText(mailServer.getSmtpHost());
		textPort.setText(String.valueOf(mailServer.getSmtpPort()));
		btnIsSSL.setSelection(mailServer.isSSL());
		btnIsLOTUS.setSelection(mailServer.isLOTUS());
	}

	/**
	 * Builds the configuration from the widgets, not from the model, so values not yet saved by
	 * screenToModel are the ones tested. Any exception, including a bad port, is caught and its
	 * message shown; the success alert appears only if sendMessage returns normally.
	 */
	protected void testMail() {
		try {
			CXMailConfig mailConfig = new CXMailConfig();
			mailConfig.setSmtpHost(textHost.getText());
			// A port such as "25a" throws NumberFormatException here, and its message (For input
			// string: "25a") becomes the alert text.
			mailConfig.setSmtpPort(Integer.parseInt(textPort.getText()));
			mailConfig.setSmtpUser(textUser.getText());
			mailConfig.setSmtpPassword(textPassword.getText());
			mailConfig.setSmtpFrom(textFrom.getText());
			mailConfig.setSSL(btnIsSSL.getSelection());
			mailConfig.setLOTUS(btnIsLOTUS.getSelection());

			MailMessage mailMessage = new MailMessage();
			// The test message goes to the sender address itself, with "TEST" as both subject and
			// content.
			mailMessage.setTo(textFrom.getText());
			mailMessage.setSubject("TEST");
			mailMessage.setContent("TEST", true);

			CXMailSender mailSender = new CXMailSender(mailConfig);
			mailSender.sendMessage(mailMessage);

			// le mail à bien été envoyé
			SWTUtils.alert(getShell(), "OK ! Mail sent !");
		} catch (Exception e) {
			SWTUtils.alert(getShell(), e.getMessage());
		}

	}

	@Override
	protected void modelToScreen() {
		// Unlike the compose URL below, these values go to setText as they are, so the model must
		// hold non-null strings. Each setText also fires the modify listeners.
		textHost.setText(getInstallConfig().getMailServer().getSmtpHost());
		textPort.setText(String.valueOf(getInstallConfig().getMailServer().getSmtpPort()));
		textUser.setText(getInstallConfig().getMailServer().getSmtpUser());
		textPassword.setText(getInstallConfig().getMailServer().getSmtpPassword());
		textFrom.setText(getInstallConfig().getMailServer().getSmtpFrom());
		// Only the exact string "1" ticks a box; "0", "true" or null all leave it unticked, which
		// matches the "1"/"0" that screenToModel writes.
		btnIsSSL.setSelection("1".equals(getInstallConfig().getMailServer().isSmtpSSL()));
		btnIsLOTUS.setSelection("1".equals(getInstallConfig().getMailServer().isSmtpLOTUS()));
		// a missing compose URL falls back to the system mailto
		String composeMailURL = getInstallConfig().getMailServer().getSmtpComposeMailURL();
		textComposeMailURL
				.setText(composeMailURL == null ? "mailto:{0}" : composeMailURL);

		if (textComposeMailURL.getText().startsWith("mailto:")) {
			comboComposeMail.select(0);
		} else if (textComposeMailURL.getText().contains("google.com")) {
			comboComposeMail.select(1);
		}else if (textComposeMailURL.getText().contains("yahoo.com")) {
			comboComposeMail.select(2);
		}else if (textComposeMailURL.getText().contains("live.com")) {
			comboComposeMail.select(3);
		}
	}

	/**
	 * JFace asks getNextPage, and so screenToModel, for the state of Next; Next waits until the
	 * port is a number, which screenToModel reads.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// For example, "25" passes, while "", " 25" or "25a" show the required-fields error and
		// keep Next disabled before the superclass is asked.
		try {
			Integer.parseInt(textPort.getText());
		} catch (NumberFormatException e) {
			setErrorMessage(Messages.getString("message.errRequiredFields"));
			return false;
		}
		// Clears any earlier port error once the value parses.
		setErrorMessage(null);
		return super.canFlipToNextPage();
	}

	@Override
	protected void screenToModel() {
		getInstallConfig().getMailServer().setSmtpHost(textHost.getText());
		// Relies on canFlipToNextPage having accepted the port; with a non-numeric port this line
		// throws NumberFormatException.
		getInstallConfig().getMailServer().setSmtpPort(Integer.parseInt(textPort.getText()));
		getInstallConfig().getMailServer().setSmtpUser(textUser.getText());
		getInstallConfig().getMailServer().setSmtpPassword(textPassword.getText());
		getInstallConfig().getMailServer().setSmtpFrom(textFrom.getText());
		// Stored as "1"/"0" strings, matching the "1" test in modelToScreen so the flags survive a
		// round trip.
		getInstallConfig().getMailServer().setSmtpSSL(btnIsSSL.getSelection() ? "1" : "0");
		getInstallConfig().getMailServer().setSmtpLOTUS(btnIsLOTUS.getSelection() ? "1" : "0");
		getInstallConfig().getMailServer().setSmtpComposeMailURL(
				textComposeMailURL.getText());
	}

}
