/*
 * Shows the RAZ confirmation page: a warning label and two buttons titled from the "all.noyes"
 * value map, where value 1 runs raz() and value 0 publishes "goToAccueil". raz() calls the
 * server's raz service with a progress message. Only on success does it reset the shared and
 * client references, arrange an automatic admin relogin and publish "reload", in that order.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXVLayoutSpacer;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.shared.AppSharedUtils;

/**
 * Page RAZ
 * 
 */
public class CdsRAZView extends VLayout {

	/**
	 * Returned by Factory.getDescription.
	 */
	private static final String DESCRIPTION = CdsRAZView.class.getName();

	public CdsRAZView() {
		this(null, null);
	}

	/**
	 * The body reads neither parameter.
	 */
	public CdsRAZView(IViewInitialisation viewParams, IViewAction viewAction) {
		setMembersMargin(10);
		setPadding(10);

		addMember(new CXVLayoutSpacer(5));

		// The HTML breaks and non-breaking spaces pad the translated alert with a blank line above
		// and below.
		Label lblRAZ = new Label("&nbsp;<br>" + CxfTraductClient.getString("cdsRAZ.alert") + "<br>&nbsp;");
		lblRAZ.setAlign(Alignment.CENTER);
		lblRAZ.setStyleName("detailViewError");
		lblRAZ.setWidth100();

		addMember(lblRAZ);
		addMember(new CXVLayoutSpacer(20));

		CXButton btnOUI = new CXButton(CxfTraductClient.getValueMapValue(1, "all.noyes"));
		btnOUI.setAutoFit(false);
		btnOUI.setWidth(80);
		btnOUI.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				raz();
			}
		});

		CXButton btnNON = new CXButton(CxfTraductClient.getValueMapValue(0, "all.noyes"));
		btnNON.setAutoFit(false);
		btnNON.setWidth(80);
		btnNON.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				CxfEventBus.publish("goToAccueil");
			}
		});

		CXHLayout btnLayout = new CXHLayout(true, 10, btnOUI, btnNON);
		btnLayout.setAlign(Alignment.CENTER);

		addMember(btnLayout);
	}

	/**
	 * None of the reset steps run unless the server call reports success.
	 */
	protected void raz() {
		CdsTableDS.getInstance().getServiceAsync().raz(new CxfAsyncCallback<Void>(CxfTraductClient.getString("cdsRAZ") + "...") {

			@Override
			protected void doOnSuccess(Void result) {
				showSuccess();

				// réinitialisation des références applicatives
				CxfSharedUtils.resetAfterRAZ();
				// Both admin name setups run after CxfSharedUtils.resetAfterRAZ and before the
				// client reset.
				AppSharedUtils.initAdminObjectName();
				AppSharedUtils.initPrefixToObjectName();

				CxfClientUtils.resetAfterRAZ();
				// After the reset the relogin window opens for the administrator to log back in;
				// the reload event then rebuilds the application on the emptied data.
				CxfClientUtils.setRelogAutoAsAdmin();

				CxfEventBus.publish("reload");
			}
		});
	}

	/**
	 * id stays null until create runs, then holds the ID of the last view it built.
	 */
	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CdsRAZView view = new CdsRAZView(viewParams, viewAction);
			this.id = view.getID();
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
