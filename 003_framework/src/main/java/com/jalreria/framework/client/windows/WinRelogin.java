/*
 * Shows a modal "Session timeout" window that asks for the user name and password again and logs
 * the user back in without reloading the application. Enter in the user field moves focus to the
 * password field. Enter in the password field, or the logon button, calls clickToLogin.
 * clickToLogin validates the form and passes the values to the static reLogin, which posts them to
 * the container login endpoint. Only a successful login runs the callback that destroys the
 * window, so after a failure the same instance stays open; showLogin clears and re-shows it.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.rpc.RPCCallback;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.rpc.RPCRequest;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * ReLogin when connection lost
 */
public class WinRelogin extends CxfWindow {

	/**
	 * Shared by the constructor's key handlers, clickToLogin and showLogin; the values are read
	 * back by the item names "j_username" and "j_password".
	 */
	private DynamicForm formLogin;
	

	/**
	 * Constructor
	 */
	public WinRelogin() {
		super();
		setAutoCenter(true);
		setTitle("Session timeout");
		setShowCloseButton(false);
		setShowMinimizeButton(false);
		setShowMaximizeButton(false);
		setWidth(340);
		// Modal with a mask, so the rest of the application can't be used until a login succeeds
		// and the window is destroyed.
		setIsModal(true);
		setShowModalMask(true);
		setHeight(170);
		
		formLogin = new CXDynamicForm();
		formLogin.setWidth(200);
		formLogin.setNumCols(2);
		// Enter does not save the form; the key handlers below decide what Enter does in each
		// field.
		formLogin.setSaveOnEnter(false);
		
		StaticTextItem welcomeItem = new StaticTextItem("welcome");
		welcomeItem.setShowTitle(false);
		welcomeItem.setColSpan(2);
		welcomeItem.setAlign(Alignment.CENTER);
		welcomeItem.setDefaultValue("&nbsp;<br>" + CxfTraductClient.getString("cxfAccueil.notConnected") + "<br>&nbsp");

		CXTextItem userField = new CXTextItem("j_username", CxfTraductClient.getString("cxfAccueil.logonUser"), true);
		userField.setRequired(true);
		// Enter here only moves to the password field, so a half-filled form is never sent from
		// the user field.
		userField.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent keyPressEvent) {
				if (keyPressEvent.getKeyName().equals("Enter")) {
					formLogin.focusInItem("j_password");
				}
			}
		});
		CXPasswordItem pwdField = new CXPasswordItem("j_password", CxfTraductClient.getString("cxfAccueil.logonPassword"));
		// Selecting on focus means a retry after a failed login replaces the old password instead
		// of appending to it.
		pwdField.setSelectOnFocus(true);
		pwdField.setRequired(true);
		// Enter in the password field logs in, the same as clicking the logon button.
		pwdField.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent keyPressEvent) {
				if ("Enter".equalsIgnoreCase(keyPressEvent.getKeyName())) {
					clickToLogin();
				}
			}
		});
		CXButtonItem buttonLogon = new CXButtonItem("logon", CxfTraductClient.getString("button.logon"));
		buttonLogon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				clickToLogin();
			}
		});
		buttonLogon.setColSpan(2);
		buttonLogon.setAlign(Alignment.CENTER);
		
		// With two columns, the welcome text and the button span both columns, while the user and
		// password items each take a title cell and a field cell.
		formLogin.setFields(new FormItem[] { welcomeItem, userField, pwdField, buttonLogon });
		formLogin.setAlign(Alignment.CENTER);
		formLogin.setLayoutAlign(Alignment.CENTER);

		addItem(formLogin);
	}
	
	/**
	 * Click on login
	 */
	public void clickToLogin() {
		// Both fields are required, so an empty value stops here before any request is sent.
		if (!formLogin.validate()) return;
		// Inside the anonymous callback, "this" would be the callback itself, so the window is
		// captured first.
		final Window self = this;
		reLogin(formLogin.getValueAsString("j_username"), formLogin.getValueAsString("j_password"), new IVoidCallback() {
			@Override
			public void execute() {
				// The window is destroyed only after a successful login; after a failure it stays
				// open for another try.
				self.destroy();
			}
		});
	}
	
	/**
	 * Reset form
	 */
	public void showLogin() {
		// Clears the credentials from an earlier attempt before the window is shown again.
		formLogin.clearValues();
		formLogin.focusInItem("j_username");
		redraw();
		show();
	}
	
	/**
	 * Login again
	 */
	public static void reLogin(final String user, final String pwd, final IVoidCallback callback) {
		// first, cancel current xhr queue
		RPCManager.cancelQueue();
		// now submit the credentials to do the login:
		RPCRequest request = new RPCRequest();
		// The request carries credentials and is sent as plain HTTP to "j_security_check", the
		// standard Java EE form-login target, with the two parameters posted as form fields.
		request.setContainsCredentials(true);
		request.setActionURL("j_security_check");
		request.setUseSimpleHttp(true);
		// No "loading" prompt is shown while the login is sent.
		request.setShowPrompt(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("j_username", user);
		params.put("j_password", pwd);
		request.setParams(params);
        RPCManager.sendRequest(request, new RPCCallback() {
            public void execute(RPCResponse response, Object rawData, RPCRequest request) {
                // String.valueOf turns a null body into "null", so the startsWith check below
                // cannot throw and treats it as a failure.
                String data = String.valueOf(rawData);
                // Only a response that starts with "//OK" counts as success. Anything else warns
                // the user; with no callback (no window to try again in) it also reloads the host
                // page, which drops the client state.
                if (!data.startsWith("//OK")) {
                    SC.warn("Invalid username and/or password, please try again");
                    if (callback == null) {
                        String redirectURL = GWT.getHostPageBaseURL();
                        com.google.gwt.user.client.Window.Location.replace(redirectURL);
                    }
                } else {
                	// Runs before the deferred "reload" publish, so whatever clearAll empties is
                	// already empty when reload listeners run.
                	CXServicesUtils.clearAll();
                	// Deferred, so "reload" is published only after this handler returns, which is
                	// after the callback has run.
                	Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                		public void execute() {
                			CxfEventBus.publish("reload");
                		}
                	});
                    // reLogin is static and may be called with no window; a null callback then
                    // simply skips this step.
                    if (callback != null) {
                    	callback.execute();
                    }
                }
            }
        });
	}

}
