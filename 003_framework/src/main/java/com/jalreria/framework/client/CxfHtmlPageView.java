/*
 * Shows a page whose URL comes from the "url" open parameter of the view's initialisation, filling
 * the whole view. The nested Factory builds the view and remembers its ID.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HTMLPane;
import com.smartgwt.client.widgets.layout.VLayout;

public class CxfHtmlPageView extends VLayout {
	private static final String DESCRIPTION = CxfHtmlPageView.class.getName();

	public CxfHtmlPageView() {
		this(null, null);
	}

	public CxfHtmlPageView(IViewInitialisation viewParams, IViewAction viewAction) {
		setMembersMargin(10);
		setPadding(10);

		String url = viewParams.getOpenParameters().getParam("url");

		HTMLPane pane = new HTMLPane();
		pane = new HTMLPane();
		pane.setWidth100();
		pane.setHeight100();
		// With contents type PAGE, SmartGWT loads the URL as a separate page in an iframe instead
		// of inserting its HTML into this view.
		pane.setContentsType(ContentsType.PAGE);
		pane.setContentsURL(url);
		addMember(pane);

	}

	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CxfHtmlPageView view = new CxfHtmlPageView(viewParams, viewAction);
			// getID returns the ID of the most recent view built by create, and null before any
			// call.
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

}
