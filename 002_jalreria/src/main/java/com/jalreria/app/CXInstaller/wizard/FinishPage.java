/*
 * Builds the installer's last page, which offers to create a service under an editable name, start
 * it, place a desktop shortcut and add to favorites. The public getters read checkbox state
 * straight from the widgets, so they work only after createCXControl has run. Only the service
 * name is written to the install config; modelToScreen shows the configured name, or the
 * InstallerUtils default when none is set. On Mac, service creation, the name field and favorites
 * are unticked and disabled.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.InstallerUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FinishPage extends CXWizardPage {

	public static final String PAGE_NAME = "Finish";

	private Button btnCreateTomcatService;
	private Button btnStartTomcatService;
	private Button btnCreateShortcutDesktop;
	private Button btnAddToFavorites;
	private Text textTomcatServiceName;

	public FinishPage() {
		super(PAGE_NAME);

		setDescription(Messages.getString("FinishPage.title"));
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
		// The vertical FillLayout lets the single options composite fill the page.
		container.setLayout(new FillLayout(SWT.VERTICAL));

		Composite compositeOptions = new Composite(container, SWT.NONE);
		// Two columns: the create-service box and the name field share a row, while the other
		// boxes span both columns.
		compositeOptions.setLayout(new GridLayout(2, false));

		Label lblOther = new Label(compositeOptions, SWT.NONE);
		lblOther.setCapture(true);
		lblOther.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				2, 1));
		// The application name is passed as an argument to the localized message.
		lblOther.setText(Messages
				.getString("FinishPage.other", Messages.getAppName()));

		btnCreateTomcatService = new Button(compositeOptions, SWT.CHECK);
		btnCreateTomcatService.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1));
		btnCreateTomcatService.setText(Messages
				.getString("FinishPage.btnCreateTomcatService"));

		textTomcatServiceName = new Text(compositeOptions, SWT.BORDER);
		GridData gd_textTomcatPortHTPP = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		// Width is fixed at 80 pixels, both as a minimum and as the preferred width.
		gd_textTomcatPortHTPP.minimumWidth = 80;
		gd_textTomcatPortHTPP.widthHint = 80;
		textTomcatServiceName.setLayoutData(gd_textTomcatPortHTPP);
		// Starting value; modelToScreen may replace it with the name from the install config.
		textTomcatServiceName.setText(InstallerUtils.getServiceNameToInstall());

		btnStartTomcatService = new Button(compositeOptions, SWT.CHECK);
		btnStartTomcatService.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 2, 1));
		btnStartTomcatService.setText(Messages
				.getString("FinishPage.btnStartTomcatService"));
		// Starting the service, the desktop shortcut and favorites all default to ticked.
		btnStartTomcatService.setSelection(true);

		btnCreateShortcutDesktop = new Button(compositeOptions, SWT.CHECK);
		btnCreateShortcutDesktop.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, true, false, 2, 1));
		btnCreateShortcutDesktop.setText(Messages
				.getString("FinishPage.btnCreateShortcutDesktop"));
		btnCreateShortcutDesktop.setSelection(true);

		btnAddToFavorites = new Button(compositeOptions, SWT.CHECK);
		btnAddToFavorites.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 2, 1));
		btnAddToFavorites
				.setText(Messages.getString("FinishPage.btnAddToFavorites"));
		btnAddToFavorites.setSelection(true);

		// MAC
		if (InstallerUtils.isMac()) {
			btnCreateTomcatService.setSelection(false);
			btnCreateTomcatService.setEnabled(false);
			textTomcatServiceName.setEnabled(false);
			btnAddToFavorites.setSelection(false);
			btnAddToFavorites.setEnabled(false);
		}

	}

	public boolean getCreateTomcatService() {
		return btnCreateTomcatService.getSelection();
	}

	public boolean getStartTomcatService() {
		return btnStartTomcatService.getSelection();
	}

	public boolean getShortcutOnDesktop() {
		return btnCreateShortcutDesktop.getSelection();
	}

	public boolean getAddToFavorites() {
		return btnAddToFavorites.getSelection();
	}

	@Override
	protected void modelToScreen() {
		// A null name in the config falls back to the InstallerUtils default. An empty string is
		// shown as it is.
		textTomcatServiceName
				.setText(getInstallConfig().getServiceName() == null ? InstallerUtils
						.getServiceNameToInstall() : getInstallConfig()
						.getServiceName());
	}

	@Override
	protected void screenToModel() {
		getInstallConfig().setServiceName(getTomcatServiceName());
	}

	/**
	 * Empty or whitespace-only text gives "CX". Any other text is returned untrimmed, so "  svc "
	 * keeps its spaces.
	 */
	public String getTomcatServiceName() {
		return (textTomcatServiceName.getText() == null || textTomcatServiceName
				.getText().trim().length() == 0) ? "CX"
				: textTomcatServiceName.getText();

	}
}
