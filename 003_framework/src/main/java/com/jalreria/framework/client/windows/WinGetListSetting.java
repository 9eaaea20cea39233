/*
 * Shows a modal dialog asking for a name, a visibility choice and, for the list type, a default
 * flag, then passes them to a string callback as one encoded string. The constructor stores the
 * type and callback, builds the form through doInitFenetre, then shows and centers the window. OK
 * validates the form, calls the callback and destroys the window. Cancel and the close button
 * destroy it without calling the callback.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXButton;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;

public class WinGetListSetting extends CxfWindow {
/**
 * TYPE_LIST shows the default checkbox and makes the window taller; any other value hides the
 * checkbox.
 */
public static final int TYPE_LIST = 0;
public static final int TYPE_RECH = 1;
protected CXDynamicForm form;
private final IStringCallback callback;
private final int type;

public WinGetListSetting(int type, IStringCallback callback) {
	super();
	this.type = type;
	this.callback = callback;

	setWidth(320);
	// The extra 25 pixels make room for the checkbox row, so a list window is 175 high and any
	// other is 150.
	setHeight(150 + (type == TYPE_LIST ? 25 : 0));

	setShowHeader(true);
	setShowEdges(true);
	setCanDragResize(true);
	setShowResizeBar(true);
	setShowCloseButton(true);
	setShowMinimizeButton(false);
	setShowMaximizeButton(false);
	setIsModal(true);
	setDismissOnEscape(true);
	setDismissOnOutsideClick(false);
	setTitle(CxfTraductClient.getString("button.savePreferences"));

	// This runs after type is assigned because the checkbox visibility reads it.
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
	form.setWidth(250);
	form.setNumCols(2);
	form.setSaveOnEnter(false);

	// Fields
	CXTextItem nameField = new CXTextItem("name", CxfTraductClient.getString("all.name"));
	nameField.setRequired(true);
	nameField.setSelectOnFocus(true);

	CXRadioGroupItem visibilityField = new CXRadioGroupItem("visibility", CxfTraductClient.getString("parListe.visibility"));
	visibilityField.setValueMap(CxfTraductClient.getValueMap("parListe.visibility"));
	visibilityField.setDefaultValue(0);
	// Only an admin user can choose visibility option 1; for everyone else it stays disabled.
	visibilityField.setValueDisabled(1, !CxfClientUtils.getConnectedUser().isAdmin());

	CXCheckboxItem defaultField = new CXCheckboxItem("isDefault", CxfTraductClient.getString("button.default"));
	defaultField.setVisible(type == TYPE_LIST);

	// Buttons
	CXButton buttonOK = new CXButton(CxfTraductClient.getString("button.ok"));
	buttonOK.addClickHandler(new ClickHandler() {
		public void onClick(ClickEvent event) {
			clickOK();
		}
	});
	buttonOK.setAutoFit(false);
	buttonOK.setWidth(70);

	CXButton buttonCancel = new CXButton(CxfTraductClient.getString("button.cancel"));
	buttonCancel.addClickHandler(new ClickHandler() {
		public void onClick(ClickEvent event) {
			destroy();
		}
	});
	buttonCancel.setAutoFit(false);
	buttonCancel.setWidth(70);

	form.setFields(nameField, visibilityField, defaultField);
	form.setAlign(Alignment.CENTER);
	form.setPadding(10);

	addItem(form);

	// Buttons
	HLayout hl = new HLayout();
	hl.setWidth100();
	hl.setMargin(10);
	hl.setMembersMargin(5);
	hl.setAlign(Alignment.RIGHT);
	hl.setMembers(buttonOK, buttonCancel);
	addItem(hl);
}

protected void clickOK() {
	// Returns while the required name is empty and leaves the window open.
	if (!form.validate()) {
		return;
	}
	// Encodes the name, a dot, the visibility value and then 1 or 0 for the default flag, with no
	// separator between the last two. For example, name "Sales", visibility 0 and a checked box
	// give "Sales.01". An unset checkbox counts as 0.
	callback.execute(new StringBuilder(String.valueOf(form.getValueAsString("name")))
		.append(".").append(form.getValueAsString("visibility"))
		.append((form.getValue("isDefault") != null && (boolean) form.getValue("isDefault")) ? "1" : "0")
		.toString());
	destroy();
}

}
