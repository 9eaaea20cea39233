/*
 * Wizard page listing every web app config from the shared install config in a checkbox table with
 * name, old version and new version columns. A check mark is copied into the config's checked flag
 * and makes the wizard recheck the buttons. canFlipToNextPage then allows Next only when at least
 * one config is checked and no config needing an upgrade lacks a database password. Edit stores
 * the selected config in the wizard and opens the WebApp page; Delete removes it after
 * confirmation. Data reaches the table through modelToScreen, which the base page calls when this
 * page is shown.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AllConfigsPage extends CXWizardPage {

	public final static String PAGE_NAME = "AllConfigs";

	private Table table;

	private CheckboxTableViewer tableViewer;
	
	private static final Logger logger = Logger.getLogger(AllConfigsPage.class);
			
	/**
	 * Create the wizard page.
	 */
	public AllConfigsPage() {
		super(PAGE_NAME);
		setDescription(Messages.getString("AllConfigsPage.title"));
	}

	/**
	 * Create contents of the wizard page.
	 */
	@Override
    public void createCXControl(Composite container) {
		container.setLayout(new FillLayout(SWT.VERTICAL));


		Composite compositeForm = new Composite(container, SWT.NONE);
		compositeForm.setLayout(new GridLayout(1, false));

		ToolBar toolBar = new ToolBar(compositeForm, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		ToolItem tltmEdit = new ToolItem(toolBar, SWT.NONE);
		tltmEdit.setText(Messages.getString("AllConfigsPage.tltmEdit.text"));
		tltmEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			  doClickEdit();
			}
		});
		
		ToolItem tltmDelete = new ToolItem(toolBar, SWT.NONE);
		tltmDelete.setText(Messages.getString("AllConfigsPage.tltmDelete.text"));
		tltmDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			  doClickDelete();
			}
		});

		// ArrayContentProvider lets the config collection itself be the table input, one row per
		// element.
		tableViewer = CheckboxTableViewer.newCheckList(compositeForm, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Writing the check into the model keeps canFlipToNextPage, which reads the model and not
		// the table, in step with the screen.
		tableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				ConfigWebAppInfo p = (ConfigWebAppInfo) event.getElement();
				p.setChecked(event.getChecked());
				// updateButtons makes the container call canFlipToNextPage again, so Next turns on
				// or off as soon as a box changes.
				getWizard().getContainer().updateButtons();
			}
		});

		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewerColumn columnName = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnWebAppName = columnName.getColumn();
		tblclmnWebAppName.setWidth(200);
		tblclmnWebAppName.setText(Messages.getString("AllConfigsPage.tblclmnWebAppName.text"));
		// Each column's label provider casts the row element to ConfigWebAppInfo and shows one
		// field of it.
		columnName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ConfigWebAppInfo p = (ConfigWebAppInfo) element;
				return p.getName();
			}
		});

		TableViewerColumn columnOldVersion = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnOldVersion = columnOldVersion.getColumn();
		tblclmnOldVersion.setWidth(100);
		tblclmnOldVersion.setText(Messages.getString("AllConfigsPage.tblclmnOldVersion.text"));
		columnOldVersion.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ConfigWebAppInfo p = (ConfigWebAppInfo) element;
				return p.getOldVersion();
			}
		});

		TableViewerColumn columnNewVersion = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewVersion = columnNewVersion.getColumn();
		tblclmnNewVersion.setWidth(100);
		tblclmnNewVersion.setText(Messages.getString("AllConfigsPage.tblclmnNewVersion.text"));
		columnNewVersion.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ConfigWebAppInfo p = (ConfigWebAppInfo) element;
				return p.getNewVersion();
			}
		});

    }

	/**
	 * Rows allow multiple selection, but only the first selected config is removed per click.
	 */
	protected void doClickDelete() {
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		if (selection == null)
			return;

		ConfigWebAppInfo selWebApp = (ConfigWebAppInfo) selection.getFirstElement();
		if (selWebApp == null)
			return;

		if (SWTUtils.confirm(getShell(), Messages.getString("message.confirmDeleteConfig", selWebApp.getName()))) {
			logger.info("[AllConfigsPage] delete config " + selWebApp.getName());
			// The config is removed from the shared model; setting the input again redraws the
			// table from that collection.
			getInstallConfig().getConfigs().remove(selWebApp);
			tableViewer.setInput(getInstallConfig().getConfigs());
		}

	}

	/**
	 * The wizard's current-edit config tells the WebApp page which config to fill in; goToPage
	 * saves this page, shows WebApp and loads it from the model.
	 */
	protected void doClickEdit() {
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		if (selection == null)
			return;

		ConfigWebAppInfo selWebApp = (ConfigWebAppInfo) selection.getFirstElement();
		if (selWebApp == null)
			return;

		getInstallWizard().setCurrentEditWebAppConfig(selWebApp);
		
		goToPage("WebApp");
	}

	/**
	 * An empty table blocks Next before the model is read, and no error message is set in that
	 * case.
	 */
	@Override
    public boolean canFlipToNextPage() {

		if (table.getItemCount() == 0 )
			return false;

		boolean areConfigsSelected = false;
		// The upgrade check runs on every config, checked or not. Example: old version 1.0, new
		// version 1.1 and an empty password gives the error and false even if that row is
		// unchecked.
		for (ConfigWebAppInfo webAppConfig : getInstallConfig().getConfigs()) {
			if (webAppConfig.isChecked()) {
				areConfigsSelected = true;
			}
			
			// check for web apps configuration upgrade process
			if (webAppConfig.getNewVersion() != null && !webAppConfig.getNewVersion().equals(webAppConfig.getOldVersion())) {
				// an upgrade needs the database password
				if (webAppConfig.getDbInfo().getPassword() == null || webAppConfig.getDbInfo().getPassword().isEmpty()) {
     				setErrorMessage(Messages.getString("message.errWebAppDBWithoutPassword",webAppConfig.getName()));
     				return false;
				}
			}
			
		}

      	// The error message is cleared only when the result is true, so a message from an earlier
      	// failed check stays shown until then.
      	if (!areConfigsSelected) {
      		setErrorMessage(Messages.getString("message.errNoWebAppSelected"));
      		return false;
      	} else {
      		setErrorMessage(null);
      		return true;
      	}

	}

    @Override
    protected void modelToScreen() {

		// Clearing the selection means Edit and Delete do nothing until the user picks a row
		// again.
		tableViewer.setInput(getInstallConfig().getConfigs());
		tableViewer.setSelection(null, true);
    }

	@Override
	public IWizardPage getPreviousPage() {
	    // Back always leads to the ConfigMail page, whatever order the pages were visited in.
	    return getWizard().getPage("ConfigMail");
	}
}
