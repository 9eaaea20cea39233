/*
 * Shows a modal logon dialog that collects a user name and a password and passes them to a map
 * callback. Enter in the user field moves focus to the password field. Enter in the password field
 * or a click on the logon button submits. Submitting validates the form, sends a map with keys
 * "user" and "password", then destroys the window. Closing the window destroys it without calling
 * the callback.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfHashMap;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;

public class WinGetUserPassword extends CxfWindow {
CXDynamicForm form;
IMapStringStringCallback callback;

public WinGetUserPassword(IMapStringStringCallback callback) {
	super();
	this.callback = callback;

	setWidth(300);
	setHeight(150);

	setShowHeader(true);
	setShowEdges(true);
	setCanDragResize(true);
	setShowResizeBar(true);
	setShowCloseButton(true);
	setShowMinimizeButton(false);
	setShowMaximizeButton(false);
	setIsModal(true);
	// Escape does not dismiss the dialog, so it closes only by logging on or through the close
	// button.
	setDismissOnEscape(false);
	setDismissOnOutsideClick(false);
	setTitle("Logon");

	doInitFenetre();

	addCloseClickHandler(new CloseClickHandler() {
		public void onCloseClick(CloseClickEvent event) {
			destroy();
		}
	});
	show();
	centerInPage();
}

protected void doInitFenetre() {
	/* The form fields */
	form = new CXDynamicForm();
	form.setWidth(200);
	form.setNumCols(2);
	form.setSaveOnEnter(false);

	// User
	CXTextItem userField = new CXTextItem("user", CxfTraductClient.getString("cxfAccueil.logonUser"), true);
	userField.setSelectOnFocus(true);
	userField.addKeyPressHandler(new KeyPressHandler() {
		public void onKeyPress(KeyPressEvent keyPressEvent) {
			// Enter here moves focus to the password field instead of submitting.
			if (keyPressEvent.getKeyName().equals("Enter")) {
				form.focusInItem("password");
			}
		}
	});

	// Password
	CXPasswordItem pwdField = new CXPasswordItem("password", CxfTraductClient.getString("cxfAccueil.logonPassword"));
	pwdField.setSelectOnFocus(true);
	pwdField.setRequired(true);
	pwdField.addKeyPressHandler(new KeyPressHandler() {
		public void onKeyPress(KeyPressEvent keyPressEvent) {
			// Enter here submits through the same path as the logon button.
			if ("Enter".equalsIgnoreCase(keyPressEvent.getKeyName())) {
				clickToLogin();
			}
		}
	});

	// Logon button
	CXButtonItem buttonLogon = new CXButtonItem("logon", CxfTraductClient.getString("button.logon"));
	buttonLogon.addClickHandler(new ClickHandler() {
		public void onClick(ClickEvent event) {
			clickToLogin();
		}
	});
	// Spans both form columns so the button sits centered under the label and field pair.
	buttonLogon.setColSpan(2);
	buttonLogon.setAlign(Alignment.CENTER);

	form.setFields(userField, pwdField, buttonLogon);
	form.setAlign(Alignment.CENTER);
	form.setLayoutAlign(Alignment.CENTER);
	form.setPadding(10);
	addItem(form);
}

protected void clickToLogin() {
	// Returns while the required password is empty and leaves the window open for another try.
	if (!form.validate()) {
		return;
	}

	// The callback receives both values as strings before the window is destroyed.
	callback.execute(
		new CxfHashMap(
			"user", form.getValueAsString("user"))
			.add("password", form.getValueAsString("password")));

	destroy();
}

}
