/*
 * Shows a prompt asking whether to turn on screen reader support. It has two buttons: one switches
 * SmartGWT's screen reader mode on and the other switches it off, and each then publishes a
 * "reload" event on the event bus. The nested Factory builds this view for the framework's view
 * registry and reports its ID and class-name description.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXVLayoutSpacer;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;

public class CxfAccessibilityView extends VLayout {
	private static final String DESCRIPTION = CxfAccessibilityView.class.getName();

	public CxfAccessibilityView() {
		this(null, null);
	}

	public CxfAccessibilityView(IViewInitialisation viewParams, IViewAction viewAction) {
		setMembersMargin(10);
		setPadding(10);

		addMember(new CXVLayoutSpacer(5));

		// The translated prompt takes the application name as its argument. A line holding a
		// non-breaking space is added above and below it, so the text sits with blank space on
		// both sides inside the label.
		Label lblRAZ = new Label("&nbsp;<br>" + CxfTraductClient.getString("cxfAccessibility.activate", CxfSharedUtils.getApplicationName()) + "<br>&nbsp;");
		lblRAZ.setAlign(Alignment.LEFT);
		lblRAZ.setStyleName("detailViewError");
		lblRAZ.setWidth100();
		addMember(lblRAZ);
		addMember(new CXVLayoutSpacer(20));

		// The label is entry 1 of the "all.noyes" value map, and this button turns screen reader
		// mode on. The second button uses entry 0 and turns the mode off.
		CXButton btnOUI = new CXButton(CxfTraductClient.getValueMapValue(1, "all.noyes"));
		// Auto-fit is turned off so the fixed width of 80 applies, and both buttons keep the same
		// size whatever the length of their label.
		btnOUI.setAutoFit(false);
		btnOUI.setWidth(80);
		btnOUI.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The mode is set before "reload" is published, so any handler of that event
				// already sees the new setting.
				SC.setScreenReaderMode(true);
				CxfEventBus.publish("reload");
			}
		});

		CXButton btnNON = new CXButton(CxfTraductClient.getValueMapValue(0, "all.noyes"));
		btnNON.setAutoFit(false);
		btnNON.setWidth(80);
		btnNON.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				SC.setScreenReaderMode(false);
				CxfEventBus.publish("reload");
			}
		});

		CXHLayout btnLayout = new CXHLayout(true, 10, new Canvas[] { btnOUI, btnNON });
		btnLayout.setAlign(Alignment.CENTER);
		addMember(btnLayout);
	}

	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CxfAccessibilityView view = new CxfAccessibilityView(viewParams, viewAction);
			// getID returns the ID of the most recent view built by create, and null until create
			// has run once.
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
