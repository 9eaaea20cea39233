/*
 * Builds the home page as a portal whose title greets the connected user and whose default
 * portlets are favourites and navigation history. It also holds the static steps run around login.
 * doTestReorg chooses, in order, between a data reorganisation prompt, license checks that may
 * open the license view, and a prompt to change the password. doUpgrade and doLogout call the
 * connection service and respond by publishing event-bus events or leaving the page. The Factory
 * creates the view and remembers its ID.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.portlet.FavorisPortlet;
import com.jalreria.framework.client.portlet.NavigationHistoryPortlet;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;

public class CxfAccueilView extends HLayout {
	private static final String DESCRIPTION = CxfAccueilView.class.getName();

	protected CxfPortalView portalView;

	public CxfAccueilView() {
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logDebug("init " + DESCRIPTION + "...");

		setStyleName("cx-body");

		// The user's application background colour is applied only when it is non-empty, and then
		// together with a non-repeating background image.
		if (CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP())) {
			setBackgroundColor(CxfClientUtils.getConnectedUser().getBgColorAPP());
			setBackgroundImage("dummy.png");
			setBackgroundRepeat(BackgroundRepeat.NO_REPEAT);
		}

		// The portal title is the translated welcome text filled with the user's full name, or
		// with "UNDEFINED" when no user is returned.
		portalView = new CxfPortalView(CxfTraductClient.getString("cxfAccueil.welcome", CxfClientUtils.getConnectedUser() != null ? CxfClientUtils.getConnectedUser().getCompleteName() : "UNDEFINED")) {
			@Override
			protected String doGetPortalPrefKey() {
				// Builds the preference key prefix for this portal. Module "crm" gives
				// "cxf.welcomePageDesc.crm.", and a null or empty module gives
				// "cxf.welcomePageDesc.general."; in both cases the key ends with a dot.
				StringBuilder sbKey = new StringBuilder("cxf.welcomePageDesc");
				if (CxfSharedUtils.getModule() != null && CxfSharedUtils.getModule().length() > 0)	{
					sbKey.append(".");
					sbKey.append(CxfSharedUtils.getModule());
				} else {
					sbKey.append(".general");
				}
				sbKey.append(".");
				
				return sbKey.toString();
			}

			@Override
			protected void doCreateDefaultPortlets() {
				doAppCreateDefaultPortlets(doGetPortalPrefKey());
			}
		};
		addMember(portalView);
	}

	/**
	 * Default layout hook that subclasses can override, and it receives the portal preference key.
	 * It resets to three columns, puts favourites in column 0 and history in column 2, and leaves
	 * the middle column empty.
	 */
	protected void doAppCreateDefaultPortlets(String portalPrefKey) {
		portalView.resetColumns(3);
		portalView.addPortlet(0, new FavorisPortlet());
		portalView.addPortlet(2, new NavigationHistoryPortlet());
	}

	public static void doTestReorg() {
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logDebug("cxfAccueilView.doTestReorg");

		// A pending reorganisation takes priority over everything else. Confirming runs doUpgrade,
		// while declining or closing the dialog (a null answer) publishes "logout"; the license
		// and password checks are skipped in both cases.
		if (CxfClientUtils.mustReorg()) {
			CxfClientUtils.confirm(CxfTraductClient.getString("cxfAccueil.confirmReorganisation"),
					new BooleanCallback() {
						@Override
						public void execute(Boolean value) {
							if (value != null && value)
								CxfAccueilView.doUpgrade();
							else
								CxfEventBus.publish("logout");
						}
					});
		} else {
			// check status licence
			int mustActivateStatus = CxfClientUtils.mustActivateLicense();
			int mustRenewStatus = CxfClientUtils.mustRenewLicense();

			// A negative status from either check publishes status 0 and opens the license profile
			// view. Nothing else happens after that, so no password prompt follows.
			if (mustRenewStatus < 0 || mustActivateStatus < 0) {
				// licence
				CxfEventBus.publish("appLicenseStatus", 0);
				CxfEventBus.publish("doMainAction",
						new CXMainAction("cxfProfilViewLicense", CxfTraductClient.getString("cxfProfilViewLicense")));

			} else {

				// With no negative status, positive values are published as the license status:
				// activation first, then renewal. When both are positive, the renewal value is the
				// last one sent.
				if (mustActivateStatus > 0)
					CxfEventBus.publish("appLicenseStatus", mustActivateStatus);
				else if (mustActivateStatus < 0) {
					CxfEventBus.publish("appLicenseStatus", 0);
					CxfEventBus.publish("doMainAction", new CXMainAction("cxfProfilViewLicense",
							CxfTraductClient.getString("cxfProfilViewLicense")));
					return;
				}

				if (mustRenewStatus > 0)
					CxfEventBus.publish("appLicenseStatus", mustRenewStatus);

				// A password change is offered only once the license checks have passed. Accepting
				// opens the change-password view, and any other answer publishes "goToAccueil".
				if (CxfClientUtils.mustChangePassword()) {
					CxfClientUtils.confirm(CxfTraductClient.getString("cxfAccueil.mustChangePassword"),
							new BooleanCallback() {
								@Override
								public void execute(Boolean value) {
									if (value != null && value)
										CxfEventBus.publish("doMainAction", new CXMainAction("cxfProfilChangePassword",
												CxfTraductClient.getString("cxfProfilChangePassword")));
									else
										CxfEventBus.publish("goToAccueil");
								}
							});
				}
			}
		}
	}

	public static void doLogout() {
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logDebug("cxfAccueilView.doLogout");

		CXServicesUtils.getConnectionService().logout(new CxfAsyncCallback<Void>() {
			@Override
			protected void doOnSuccess(Void result) {
				// Location.replace loads the host page base URL without adding a history entry, so
				// the back button does not return to the page shown before logout.
				String redirectURL = GWT.getHostPageBaseURL();
				Window.Location.replace(redirectURL);
			}
		});
	}

	public static void doUpgrade() {
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logDebug("cxfAccueilView.doUpgrade");

		CXServicesUtils.getConnectionService()
				.doUpgrade(new CxfAsyncCallback<Void>(CxfTraductClient.getString("cxfAccueil.reorganisationWait")) {

					@Override
					protected void doOnSuccess(Void result) {
						// Once the success message is acknowledged, "reload" is published,
						// whatever the answer.
						CxfClientUtils.say(CxfTraductClient.getString("cxfAccueil.reorganisationOK"),
								new BooleanCallback() {
									@Override
									public void execute(Boolean value) {
										CxfEventBus.publish("reload");
									}
								});
					}

					@Override
					protected void doOnFailure(Throwable caught) {
						// On failure the server's error message is shown, and "logout" is
						// published whatever the user answers.
						CxfClientUtils.confirm(caught.getMessage(), new BooleanCallback() {
							@Override
							public void execute(Boolean value) {
								CxfEventBus.publish("logout");
							}
						});
					}

				});
	}

	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CxfAccueilView view = new CxfAccueilView();
			// getID returns the ID of the most recent view built by create, and null before the
			// first call.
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
