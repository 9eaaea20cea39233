/*
 * Builds the installer's first page, where the user picks the install home, the JDK folder and the
 * Tomcat folder, and keeps those fields in step with the shared install config. Editing the
 * install home rewrites the JDK and Tomcat paths beneath it. That fires their own listeners, which
 * look up the versions, flag an invalid JDK and tick the new-Tomcat box. Each listener then calls
 * updateButtons, which asks canFlipToNextPage again. modelToScreen loads the config into the
 * fields, and screenToModel writes them back before reloading applications.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.InstallerUtils;
import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.AppConfigInfo;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * @brief Wizard page which is first screen on installer, representing Main
 *        Install Path
 * 
 */
public class MainInstallPage extends CXWizardPage {

	/**
	 * Page name
	 */
	public static final String PAGE_NAME = "MainInstall";

	/**
	 * Edit field for CX installation home
	 */
	private Text textCXHome;

	/**
	 * Edit field for JDK location
	 */
	private Text textJDKHome;

	/**
	 * Edit field to show JDK version
	 */
	private Text textJDKVersion;

	/**
	 * Edit field to show Tomcat location
	 */
	private Text textTomcatHOME;

	/**
	 * Edit field for Tomcat version location
	 */
	private Text textTomcatVersion;

	/**
	 * Button will be checked if new Tomcat install will be installed
	 */
	private Button btnTomcatNew;

	/**
	 * Button will be checked if we need to show Tomcat installation screen
	 */
	private Button btnShowTomcatInstallation;

	/**
	 * Constructor for MainInstallPage
	 */
	public MainInstallPage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("MainInstallPage.title"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#createCXControl(org.eclipse
	 * .swt.widgets.Composite )
	 */
	@Override
	public void createCXControl(Composite composite) {

		// Four columns per row: a label, a path field, a browse button, and a fourth cell that
		// holds either a version box or an empty filler Label, so each row adds four cells and
		// stays aligned.
		composite.setLayout(new GridLayout(4, false));

		// ///////////////////////////////////////
		// Version string
		Label lblVersion = new Label(composite, SWT.NONE);
		lblVersion.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false,
				4, 1));
		lblVersion
				.setText(Messages.getString("MainInstallPage.lblVersion.text"));

		// ///////////////////////////////////////
		// CX Home path
		Label lblCxHome = new Label(composite, SWT.NONE);
		lblCxHome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblCxHome.setText(Messages.getString("CXInstaller.lblCXHome"));

		textCXHome = new Text(composite, SWT.BORDER);
		// This listener uses textJDKHome, textTomcatHOME and btnTomcatNew, which are created
		// further down, so it relies on no text being set on this field before those widgets
		// exist.
		textCXHome.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Derives the JDK path as the home, plus the separator, plus the JDK folder name;
				// setText fires textJDKHome's own listener, so the JDK version and its error
				// message are recomputed here too.
				textJDKHome.setText(textCXHome.getText()
						+ InstallerUtils.fileSeparator
						+ InstallerUtils.getJdkDestinationFolder());

				// The same derivation for Tomcat; setting it fires textTomcatHOME's listener,
				// which refreshes the Tomcat version and repeats the check below.
				textTomcatHOME.setText(textCXHome.getText()
						+ InstallerUtils.fileSeparator
						+ InstallerUtils.getTomcatDestinationFolder());

				// An empty or missing Tomcat folder ticks the new-Tomcat box: for example, a home
				// of /opt/cx whose Tomcat subfolder does not exist yet ticks it, and an existing
				// subfolder clears it.
				if (textTomcatHOME.getText().trim().length() == 0
						|| !(new File(textTomcatHOME.getText()).exists())) {
					btnTomcatNew.setSelection(true);
				} else {
					btnTomcatNew.setSelection(false);
				}

				// This check runs after the nested JDK listener, so its result is the message left
				// on screen once the home has been edited.
				if (textCXHome.getText().trim().length() == 0)
					setErrorMessage(Messages.getString("message.errRequiredFields"));
				else 
					setErrorMessage(null);
				getWizard().getContainer().updateButtons();
			}
		});

		textCXHome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Button buttonCXHome = new Button(composite, SWT.NONE);
		buttonCXHome.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String result = SWTUtils.selectDirectory(
						textCXHome.getShell(), textCXHome.getText(),
						Messages.getString("CXInstaller.titleSelectCXHome"));
				// An empty result is treated as a cancelled dialog and leaves the field as it was;
				// a chosen folder fires the modify listener above.
				if (result.length() > 0)
					textCXHome.setText(result);
			}
		});

		buttonCXHome.setText("...");
		// Empty filler that completes the install-home row's fourth column.
		new Label(composite, SWT.NONE);

		// ///////////////////////////////////////
		// JDK Home
		Label lblJdkhome = new Label(composite, SWT.NONE);
		lblJdkhome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblJdkhome.setText(Messages.getString("CXInstaller.lblJDKHome"));

		textJDKHome = new Text(composite, SWT.BORDER);
		textJDKHome.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textJDKVersion.setText(InstallerUtils.getJdkVersion(textJDKHome
						.getText()));
				// A blank version counts as invalid only when the path differs, ignoring case,
				// from the default under the install home; for example, with the home /opt/cx, an
				// empty version at /opt/cx plus the separator plus the JDK folder name raises no
				// error.
				if (textJDKVersion.getText().trim().length() == 0
						&& !textJDKHome.getText().equalsIgnoreCase(
								textCXHome.getText()
										+ InstallerUtils.fileSeparator
										+ InstallerUtils
												.getJdkDestinationFolder()))
					setErrorMessage(Messages.getString("message.errJDKNotValid"));
				else 
					setErrorMessage(null);
				getWizard().getContainer().updateButtons();
			}
		});
		textJDKHome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Button buttonJDKHome = new Button(composite, SWT.NONE);
		buttonJDKHome.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String result = SWTUtils.selectDirectory(
						textJDKHome.getShell(), textJDKHome.getText(),
						Messages.getString("CXInstaller.titleSelectJDKHome"));
				if (result.length() > 0)
					textJDKHome.setText(result);
			}
		});
		buttonJDKHome.setText("...");

		textJDKVersion = new Text(composite, SWT.BORDER);
		// Disabled, so it only displays what getJdkVersion returned for the current JDK path.
		textJDKVersion.setEnabled(false);
		GridData gd_textJDKVersion = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		gd_textJDKVersion.minimumWidth = 60;
		gd_textJDKVersion.widthHint = 60;
		textJDKVersion.setLayoutData(gd_textJDKVersion);

		// ///////////////////////////////////////////////////
		// Tomcat Home controls
		Label lblTomcatHome = new Label(composite, SWT.NONE);
		lblTomcatHome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblTomcatHome.setText(Messages.getString("CXInstaller.lblTomcatHome"));

		textTomcatHOME = new Text(composite, SWT.BORDER);
		textTomcatHOME.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textTomcatVersion.setText(InstallerUtils
						.getTomcatVersion(textTomcatHOME.getText()));
				// The same new-Tomcat rule as in the install-home listener, applied again when the
				// Tomcat path is typed or browsed directly.
				if (textTomcatHOME.getText().trim().length() == 0
						|| !(new File(textTomcatHOME.getText()).exists())) {
					btnTomcatNew.setSelection(true);
				} else {
					btnTomcatNew.setSelection(false);
				}
				// updateButtons runs canFlipToNextPage again, which needs this version text unless
				// the new-Tomcat box is ticked.
				getWizard().getContainer().updateButtons();
			}
		});

		textTomcatHOME.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Button buttonTomcatHome = new Button(composite, SWT.NONE);
		buttonTomcatHome.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String result = SWTUtils.selectDirectory(
						textTomcatHOME.getShell(), textTomcatHOME.getText(),
						Messages.getString("CXInstaller.titleSelectTomcatHome"));
				if (result.length() > 0)
					textTomcatHOME.setText(result);
			}
		});
		buttonTomcatHome.setText("...");

		textTomcatVersion = new Text(composite, SWT.BORDER);
		textTomcatVersion.setEnabled(false);
		GridData gd_textTomcatVersion = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		gd_textTomcatVersion.minimumWidth = 60;
		gd_textTomcatVersion.widthHint = 60;
		textTomcatVersion.setLayoutData(gd_textTomcatVersion);

		// Filler in the label column, so the checkbox starts under the path fields and spans the
		// remaining three columns.
		new Label(composite, SWT.NONE);

		btnTomcatNew = new Button(composite, SWT.CHECK);
		btnTomcatNew.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1));
		btnTomcatNew.setText(Messages.getString("CXInstaller.btnTomcatNew"));

		// Ticking the box by hand changes whether canFlipToNextPage requires a Tomcat version, so
		// the buttons are refreshed; the setSelection calls made from code fire no selection
		// event.
		btnTomcatNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				getWizard().getContainer().updateButtons();
			}
		});

		new Label(composite, SWT.NONE);

		btnShowTomcatInstallation = new Button(composite, SWT.CHECK);
		btnShowTomcatInstallation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 3, 1));
		btnShowTomcatInstallation.setText(Messages.getString("MainInstallPage.btnShowTomcatInstallation.text")); 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#modelToScreen()
	 */
	@Override
	protected void modelToScreen() {
		// The install home is set first because its listener overwrites the JDK and Tomcat paths
		// with derived defaults; the next two lines then replace those with the saved values, so
		// reversing the order would lose them.
		textCXHome.setText(getInstallConfig().getCxHome());
		textJDKHome.setText(getInstallConfig().getJavaServer().getJdkHome());
		textTomcatHOME.setText(getInstallConfig().getJavaServer()
				.getTomcatHome());
		
		// A fresh AppConfigInfo supplies the default ports; if the config's ADMIN, AJP or HTTP
		// port differs from its default, the show-Tomcat box is pre-ticked.
		AppConfigInfo newConf = new AppConfigInfo();
		if(!newConf.getTomcatPortADMIN().equals(getInstallConfig().getJavaServer().getTomcatPortADMIN())
				|| !newConf.getTomcatPortAJP().equals(getInstallConfig().getJavaServer().getTomcatPortAJP())
				|| !newConf.getTomcatPortHTTP().equals(getInstallConfig().getJavaServer().getTomcatPortHTTP()))
			btnShowTomcatInstallation.setSelection(true);
		else 
			btnShowTomcatInstallation.setSelection(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#canFlipToNextPage()
	 */
	@Override
	public boolean canFlipToNextPage() {

		// CX Home should be set
		if (textCXHome.getText().trim().length() <= 0)
			return false;

		// JDK path should be set and valid
		if (textJDKHome.getText().trim().length() <= 0)
			return false;

		/*
		 * TomcatPage path shoul be set and valid or "New" button should be
		 * checked
		 */

		if (textTomcatHOME.getText().trim().length() <= 0)
			return false;
		else if (!btnTomcatNew.getSelection()
				&& textTomcatVersion.getText().trim().length() <= 0)
			return false;

		// Reached when all three paths are filled and there is either a detected Tomcat version or
		// a ticked new-Tomcat box; a JDK path is only required to be non-empty here, and its
		// validity shows through the error message.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalreria.app.CXInstaller.wizard.CXWizardPage#screenToModel()
	 */
	@Override
	protected void screenToModel() {
		getInstallConfig().setCxHome(textCXHome.getText());
		getInstallConfig().getJavaServer().setJdkHome(textJDKHome.getText());
		getInstallConfig().getJavaServer().setTomcatHome(
				textTomcatHOME.getText());
		// "new Tomcat" is kept as an empty version, which makes doInstall unpack the bundled Tomcat
		getInstallConfig().getJavaServer().setTomcatVersion(
				btnTomcatNew.getSelection() ? "" : textTomcatVersion.getText());

		// Called last, once the config already holds the new paths.
		getInstallWizard().reloadApplications();
	}
	
	/**
	 * Return TRUE if Tomcat installation screen to be displayed
	 * @return TRUE if Tomcat installation screen to be displayed
	 */
	public boolean getShowTomcatDetails() {
		// Reads the checkbox as it is now, so the result follows the user's latest choice or the
		// pre-selection made in modelToScreen.
		return btnShowTomcatInstallation.getSelection();
	}
}
