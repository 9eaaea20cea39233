/*
 * Tab view that uploads a file and imports it on the server. Choosing a file starts the upload at
 * once and records two names in the form: the original file name and the server's temporary file
 * name. The import button sends only the temporary name to the data source's import service. On
 * success, the view resets cached client and shared state, logs in again as admin, and publishes a
 * reload event.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXUploadItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXVLayoutSpacer;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.shared.AppSharedUtils;

public class CdsImportView extends VLayout {

	/**
	 * Factory for CdsImportView
	 */
	public static class Factory implements IViewFactory {

		/**
		 * Holds the id of the last view built by create. It is null until the first view exists.
		 */
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CdsImportView view = new CdsImportView(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	private static final String DESCRIPTION = CdsImportView.class.getName();

	/**
	 * Shared by the constructor, the upload callbacks and execImport. The callbacks write the file
	 * names into it, and execImport reads them back.
	 */
	private CXDynamicForm form;

	public CdsImportView() {
		this(null, null);
	}

	public CdsImportView(final IViewInitialisation viewParams, final IViewAction viewAction) {
		setMembersMargin(10);
		setPadding(10);
		addMember(new CXVLayoutSpacer(5));

		Label lblImport = new Label("&nbsp;<br>" + CxfTraductClient.getString("cdsImport.alert") + "<br>&nbsp;");
		lblImport.setAlign(Alignment.CENTER);
		lblImport.setStyleName("detailViewError");
		lblImport.setWidth100();
		addMember(lblImport);
		addMember(new CXVLayoutSpacer(20));		

		form = new CXDynamicForm();
		form.setNumCols(2);
		form.setPadding(5);
		form.setWidth(370);
		// The upload item is named cxtemp, the same resource name the export view uses for
		// temporary files. Its two overrides copy the names reported during upload into the static
		// text fields.
		CXUploadItem cxUploadItem = new CXUploadItem("cxtemp", null, false, 200, 25) { 
			protected void startUploadFileName(String fileName) {
				// Runs when an upload starts, so the title shows the chosen name even before the
				// upload has finished.
				form.setValue("cxsDoc_title", fileName);
			}
			protected void uploadedFileName(String fileName) {
				// The temporary name arrives only once the upload completes. It is the value that
				// execImport checks and sends.
				form.setValue("cxsDoc_filename", fileName);
			}
		};
		// Spanning both columns puts the upload control on a row of its own below the two name
		// fields.
		cxUploadItem.setColSpan(2);
		// The file is submitted as soon as it is selected, so there is no separate upload button.
		cxUploadItem.setAutoSubmit(true);
		form.setFields(new FormItem[] {
				new CXStaticTextItem("cxsDoc_title", CxfTraductClient.getString("all.fileName")),
				new CXStaticTextItem("cxsDoc_filename", "Temp " + CxfTraductClient.getString("all.fileName")),
				cxUploadItem
		});
		form.setLayoutAlign(Alignment.CENTER);
		addMember(form); 

		CXButton btnImport = new CXButton(CxfTraductClient.getString("cdsImport"));
		btnImport.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				execImport();
			}
		});
		btnImport.setLayoutAlign(Alignment.CENTER);
		addMember(btnImport);
	}

	/**
	 * Procedure to do the import
	 */
	protected void execImport() {
		// Only the completed-upload callback sets this value. If an upload has started but not
		// finished, the title is filled but this is still null, so the user is asked to select a
		// file.
		if (form.getValue("cxsDoc_filename") == null) {
			CxfClientUtils.say(CxfTraductClient.getString("all.selectAFile"));
			return;
		}
		// The string passed to the callback is the translated import label followed by "...".
		CdsTableDS.getInstance().getServiceAsync().execImport(form.getValueAsString("cxsDoc_filename"), 
				new CxfAsyncCallback<Void>(CxfTraductClient.getString("cdsImport") + "...") {
			@Override
			protected void doOnSuccess(Void result) {
				// These steps run only after the server reports that the import succeeded. They
				// clear shared and client caches and rebuild the application's object-name tables.
				// They then switch to automatic admin relogin and finally publish "reload" so that
				// subscribers refresh.
				showSuccess();
				CxfSharedUtils.resetAfterRAZ();
				AppSharedUtils.initAdminObjectName();
				AppSharedUtils.initPrefixToObjectName();
				CxfClientUtils.resetAfterRAZ();
				CxfClientUtils.setRelogAutoAsAdmin();
				CxfEventBus.publish("reload");
			}		
		});		
	}
}
