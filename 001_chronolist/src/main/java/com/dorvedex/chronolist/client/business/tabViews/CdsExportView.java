/*
 * Tab view that starts a server-side export. It shows a warning label and a button, and the button
 * calls the table data source's export service. When that call succeeds, the view opens the
 * returned temporary file through a download URL. The nested factory builds the view for the
 * framework and remembers the id of the view it last built.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXVLayoutSpacer;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.client.business.CdsTableDS;

public class CdsExportView extends VLayout {

	/**
	 * Factory for CdsExportView
	 */
	public static class Factory implements IViewFactory {

		/**
		 * Stays null until create has run, so getID returns null before the first view exists.
		 */
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CdsExportView view = new CdsExportView(viewParams, viewAction);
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

	/**
	 * Fully qualified class name, returned by the factory as its description.
	 */
	private static final String DESCRIPTION = CdsExportView.class.getName();

	/**
	 * Delegates with null parameters. The shown constructor does not read either argument.
	 */
	public CdsExportView() {
		this(null, null);
	}

	public CdsExportView(final IViewInitialisation viewParams, final IViewAction viewAction) {
		setMembersMargin(10);
		setPadding(10);
		addMember(new CXVLayoutSpacer(5));

		// The HTML non-breaking spaces and line breaks pad the translated warning with an empty
		// line above and below.
		Label lblExport = new Label("&nbsp;<br>" + CxfTraductClient.getString("cdsExport.alert") + "<br>&nbsp;");
		lblExport.setAlign(Alignment.CENTER);
		lblExport.setStyleName("detailViewError");
		lblExport.setWidth100();
		addMember(lblExport);
		addMember(new CXVLayoutSpacer(20));

		CXButton btnExport = new CXButton(CxfTraductClient.getString("cdsExport"));
		btnExport.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				execExport();
			}
		});
		btnExport.setLayoutAlign(Alignment.CENTER);
		addMember(btnExport);
	}

	/**
	 * Procedure to do the export
	 */
	protected void execExport() {
		// Only success is handled here. The service returns the name of a temporary file, and that
		// name is turned into a download link.
		CdsTableDS.getInstance().getServiceAsync().execExport(new CxfAsyncCallback<String>() {
			@Override
			protected void doOnSuccess(String tempFileName) {
				showSuccess();
				// The "&" appends forSave=true to the query string of the URL built for the cxtemp
				// resource. Because the window name "test" is fixed, the browser reuses one named
				// window for repeated exports.
				Window.open(CxfClientUtils.getCXImgURL("cxtemp", tempFileName)+"&forSave=true", "test", "");
			}		
		});
	}
}
