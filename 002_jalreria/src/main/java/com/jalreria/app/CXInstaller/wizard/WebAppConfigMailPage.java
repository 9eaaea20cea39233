/*
 * Edits the SMTP settings of the web-app configuration being edited, plus the template used to
 * open a compose window, and can send a test mail built from what is on screen. modelToScreen
 * fills the widgets from the edited config, and falls back to the install-wide mail server when no
 * host is set. screenToModel writes the widgets back, then calls initFrom with the edited config
 * on the install config's entry of the same name. Text edits refresh the wizard buttons so
 * canFlipToNextPage re-checks the port. Picking a provider preset or a compose choice only
 * rewrites fields, which stay editable.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.ConfigMailServerInfo;
import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;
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

public class WebAppConfigMailPage extends CXWizardPage {

	public static final String PAGE_NAME = "WebAppConfigMail";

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

	public WebAppConfigMailPage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("ConfigMailPage.title"));
	}

	@Override
	public void createCXControl(final Composite composite) {
		// Added to the user, password, host, port and sender fields. Each edit asks the container
		// to refresh its buttons, which makes JFace call canFlipToNextPage again, so the Next
		// state follows the port field as it is typed.
		ModifyListener boutonsModify = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		};

		composite.setLayout(new GridLayout(1, false));

		expandBar = new ExpandBar(composite, SWT.NONE);
		expandBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The top section has four columns, so widgets pair up as label and control in each row:
		// provider and user, then compose choice and password, then the compose URL, whose field
		// spans the last three cells.
		expandItemMailServer = new ExpandItem(expandBar, SWT.NONE);
		expandItemMailServer.setExpanded(true);
		expandItemMailServer.setText(Messages.getString("ConfigMailPage.expandItemMailServer.text"));

		compositeMailServer = new Composite(expandBar, SWT.NONE);
		expandItemMailServer.setControl(compositeMailServer);
		// The section height is fixed at 90 pixels rather than measured from its content, so added
		// rows would need a larger value.
		expandItemMailServer.setHeight(90);
		compositeMailServer.setLayout(new GridLayout(4, false));

		lblProvider = new Label(compositeMailServer, SWT.NONE);
		lblProvider.setText(Messages.getString("ConfigMailPage.lblProvider.text"));

		comboSmtpHosts = new Combo(compositeMailServer, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboSmtpHosts.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboSmtpHosts.setItems(MailServer.getAvailableSMTPHosts());
		// The listener maps the chosen item's name back to its MailServer preset and hands it to
		// changeMailServer.
		comboSmtpHosts.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				changeMailServer(MailServer.getMailServerByName(comboSmtpHosts.getItem(comboSmtpHosts.getSelectionIndex())));
			}
		});

		Label lblUser = new Label(compositeMailServer, SWT.NONE);
		lblUser.setText(Messages.getString("ConfigMailPage.lblUser"));

		textUser = new Text(compositeMailServer, SWT.BORDER);
		textUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textUser.addModifyListener(boutonsModify);

		lblComposeMail = new Label(compositeMailServer, SWT.NONE);
		lblComposeMail.setText(Messages.getString("ConfigMailPage.lblComposeMail"));

		comboComposeMail = new Combo(compositeMailServer, SWT.READ_ONLY);
		// Item order matters: the listener below and modelToScreen both rely on index 0 being the
		// system mailto and indexes 1 to 3 being the three web compose templates.
		comboComposeMail.setItems(new String[] { "System mailto", "Google mail web", "Yahoo mail web", "Hotmail web / Outlook.com" });
		comboComposeMail.select(0);
		comboComposeMail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboComposeMail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each branch overwrites the URL field with a template whose {0} slot sits where
				// the recipient address goes. The field stays editable, so a user can replace the
				// template by hand.
				int index = comboComposeMail.getSelectionIndex();
				if (index == 0) {
					textComposeMailURL.setText("mailto:{0}");
				} else if (index == 1) {
					textComposeMailURL.setText("https://mail.google.com/mail/?view=cm&amp;fs=1&amp;tf=1&amp;source=mailto&amp;to={0}");
				} else if (index == 2) {
					textComposeMailURL.setText("http://us-mg6.mail.yahoo.com/neo/launch?.rand=1174233094&amp;action=compose&amp;To=mailto:{0}#mail");
				} else if (index == 3) {
					textComposeMailURL.setText("http://mail.live.com/mail/EditMessageLight.aspx?n=&amp;to={0}");
				}
			}
		});

		Label lblPassword = new Label(compositeMailServer, SWT.NONE);
		lblPassword.setText(Messages.getString("ConfigMailPage.lblPassword"));

		textPassword = new Text(compositeMailServer, SWT.BORDER | SWT.PASSWORD);
		textPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				// Selecting everything on focus lets typing replace a loaded password instead of
				// appending to it.
				textPassword.selectAll();
			}
		});
		textPassword.addModifyListener(boutonsModify);

		lblComposeMailURL = new Label(compositeMailServer, SWT.NONE);
		lblComposeMailURL.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblComposeMailURL.setText(Messages.getString("ConfigMailPage.lblComposeMailURL"));

		textComposeMailURL = new Text(compositeMailServer, SWT.BORDER);
		textComposeMailURL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Matches the index 0 selection made above, so a fresh page shows the same choice and
		// template.
		textComposeMailURL.setText("mailto:{0}");

		expandItemAdvanced = new ExpandItem(expandBar, SWT.DROP_DOWN);
		expandItemAdvanced.setExpanded(true);
		expandItemAdvanced.setText(Messages.getString("ConfigMailPage.expandItemAdvanced.text"));
		expandItemAdvanced.setHeight(120);

		compositeAdvanced = new Composite(expandBar, SWT.NONE);
		expandItemAdvanced.setControl(compositeAdvanced);
		// Five equal columns. The host label, the host field spanning three cells and the SSL box
		// make up row one. The port row needs two fillers to total five, the sender field spans
		// four, and the last row holds a filler, the test button and three fillers.
		compositeAdvanced.setLayout(new GridLayout(5, true));

		Label lblHost = new Label(compositeAdvanced, SWT.NONE);
		lblHost.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblHost.setText(Messages.getString("ConfigMailPage.lblHost"));

		textHost = new Text(compositeAdvanced, SWT.BORDER);
		textHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		textHost.addModifyListener(boutonsModify);

		btnIsSSL = new Button(compositeAdvanced, SWT.CHECK);
		btnIsSSL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnIsSSL.setText(Messages.getString("ConfigMailPage.lblIsSSL"));

		Label lblPort = new Label(compositeAdvanced, SWT.NONE);
		lblPort.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblPort.setText(Messages.getString("ConfigMailPage.lblPort"));

		textPort = new Text(compositeAdvanced, SWT.BORDER);
		textPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		textPort.addModifyListener(boutonsModify);

		// These two fillers push the Lotus checkbox into the fifth column, directly under the SSL
		// checkbox.
		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);

		btnIsLOTUS = new Button(compositeAdvanced, SWT.CHECK);
		btnIsLOTUS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnIsLOTUS.setText(Messages.getString("ConfigMailPage.lblIsLOTUS"));

		Label lblFrom = new Label(compositeAdvanced, SWT.NONE);
		lblFrom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblFrom.setText(Messages.getString("ConfigMailPage.lblFrom"));

		textFrom = new Text(compositeAdvanced, SWT.BORDER);
		textFrom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		textFrom.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				textFrom.selectAll();
			}
		});

		textFrom.addModifyListener(boutonsModify);

		// This filler puts the test button in the second column, under the port field. The three
		// fillers after it complete the row.
		new Label(compositeAdvanced, SWT.NONE);

		btnTester = new Button(compositeAdvanced, SWT.NONE);
		GridData gd_btnTester = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnTester.widthHint = 86;
		btnTester.setLayoutData(gd_btnTester);
		btnTester.setText(Messages.getString("ConfigMailPage.btnTester.text"));
		btnTester.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				testMail();
			}
		});
		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);
		new Label(compositeAdvanced, SWT.NONE);

	}

	/**
	 * Copies only the connection part of a preset: host, port, and the SSL and Lotus flags. User,
	 * password and sender are left as typed.
	 */
	protected void changeMailServer(final MailServer mailServer) {
		textHost.setText(mailServer.getSmtpHost());
		textPort.setText(String.valueOf(mailServer.getSmtpPort()));
		btnIsSSL.setSelection(mailServer.isSSL());
		btnIsLOTUS.setSelection(mailServer.isLOTUS());
	}

	/**
	 * Builds a fresh mail config directly from the widgets rather than from the model, so unsaved
	 * edits are what get tested. The test message is sent to the sender address itself. Any
	 * exception, including NumberFormatException from a non-numeric port, is caught and its
	 * message is shown in an alert instead of the success text.
	 */
	protected void testMail() {
		try {
			CXMailConfig mailConfig = new CXMailConfig();
			mailConfig.setSmtpHost(textHost.getText());
			mailConfig.setSmtpPort(Integer.parseInt(textPort.getText()));
			mailConfig.setSmtpUser(textUser.getText());
			mailConfig.setSmtpPassword(textPassword.getText());
			mailConfig.setSmtpFrom(textFrom.getText());
			mailConfig.setSSL(btnIsSSL.getSelection());
			mailConfig.setLOTUS(btnIsLOTUS.getSelection());
			MailMessage mailMessage = new MailMessage();
			mailMessage.setTo(textFrom.getText());
			mailMessage.setSubject("TEST");
			mailMessage.setContent("TEST", true);
			CXMailSender cxMailSender = new CXMailSender(mailConfig);
			cxMailSender.sendMessage(mailMessage);
			SWTUtils.alert(getShell(), "OK ! Mail sent !");
		} catch (Exception e) {
			SWTUtils.alert(getShell(), e.getMessage());
		}
	}

	@Override
	protected void modelToScreen() {
		ConfigMailServerInfo mailServer = getCurrentEditWebAppConfig().getMailServer();
		// A host that is null or only whitespace counts as unset. The install-wide mail server
		// then supplies every field below, not only the host.
		if (mailServer.getSmtpHost() == null || mailServer.getSmtpHost().trim().length() == 0) {
			mailServer = getInstallConfig().getMailServer();
		}
		textHost.setText(mailServer.getSmtpHost());
		textPort.setText(String.valueOf(mailServer.getSmtpPort()));
		textUser.setText(mailServer.getSmtpUser());
		textPassword.setText(mailServer.getSmtpPassword());
		textFrom.setText(mailServer.getSmtpFrom());
		// The model keeps these flags as strings. Only "1" ticks a checkbox, so "0", null or any
		// other value leaves it clear.
		btnIsSSL.setSelection("1".equals(mailServer.isSmtpSSL()));
		btnIsLOTUS.setSelection("1".equals(mailServer.isSmtpLOTUS()));
		// default to the system mailto when no compose URL is configured
		textComposeMailURL.setText(mailServer.getSmtpComposeMailURL() != null ? mailServer.getSmtpComposeMailURL() : "mailto:{0}");
		// Chooses the combo entry from the URL itself. A mailto prefix is tested first, then the
		// host part each template contains. For example, a URL containing "google.com" selects
		// index 1. A URL matching none of these leaves the combo on its previous selection.
		if (textComposeMailURL.getText().startsWith("mailto:")) {
			comboComposeMail.select(0);
		} else if (textComposeMailURL.getText().contains("google.com")) {
			comboComposeMail.select(1);
		} else if (textComposeMailURL.getText().contains("yahoo.com")) {
			comboComposeMail.select(2);
		} else if (textComposeMailURL.getText().contains("live.com")) {
			comboComposeMail.select(3);
		}
		// Prefixes the config name so the title shows which web app is being edited.
		setDescription(getCurrentEditWebAppConfig().getName() + " : " + Messages.getString("ConfigMailPage.title"));
	}

	/**
	 * JFace asks getNextPage, and so screenToModel, for the state of Next; Next waits until the
	 * port is a number, which screenToModel reads.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Only the port is validated here. A failed parse shows the required-fields message, and a
		// number clears it and leaves the rest of the decision to the superclass.
		try {
			Integer.parseInt(textPort.getText());
		} catch (NumberFormatException e) {
			setErrorMessage(Messages.getString("message.errRequiredFields"));
			return false;
		}
		setErrorMessage(null);
		return super.canFlipToNextPage();
	}

	@Override
	protected void screenToModel() {
		// Writes into the edited config's own mail server even when modelToScreen showed the
		// install-wide fallback, so those shown values become this web app's values.
		getCurrentEditWebAppConfig().getMailServer().setSmtpHost(textHost.getText());
		getCurrentEditWebAppConfig().getMailServer().setSmtpPort(Integer.parseInt(textPort.getText()));
		getCurrentEditWebAppConfig().getMailServer().setSmtpUser(textUser.getText());
		getCurrentEditWebAppConfig().getMailServer().setSmtpPassword(textPassword.getText());
		getCurrentEditWebAppConfig().getMailServer().setSmtpFrom(textFrom.getText());
		// Stored back as "1" or "0", the strings modelToScreen compares against.
		getCurrentEditWebAppConfig().getMailServer().setSmtpSSL(btnIsSSL.getSelection() ? "1" : "0");
		getCurrentEditWebAppConfig().getMailServer().setSmtpLOTUS(btnIsLOTUS.getSelection() ? "1" : "0");
		getCurrentEditWebAppConfig().getMailServer().setSmtpComposeMailURL(textComposeMailURL.getText());
		// Looks up the install config's entry by the edited config's name and calls initFrom on it
		// with the edited config.
		ConfigWebAppInfo realConfig = getInstallConfig().getConfig(getCurrentEditWebAppConfig().getName());
		realConfig.initFrom(getCurrentEditWebAppConfig());
	}
}
