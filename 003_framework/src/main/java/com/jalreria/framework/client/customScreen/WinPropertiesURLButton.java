/*
 * Builds the form for configuring a button that calls a URL: its name, a hide-in-edit checkbox, an
 * action ID, an execute-on-server checkbox, the URL, an integer width and a text area for URL
 * parameters. The title, initial values and callback go to the parent window along with the fixed
 * arguments 0, 700 and 250, and doInitForm lays out the form.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

/**
 * Fenetre de configuration d'un bouton appelant une URL
 * 
 *
 */
public class WinPropertiesURLButton extends WinSelectProperties {

	/**
	 * Constructeur par défaut
	 * 
	 * @param title
	 *          titre
	 * @param initValues
	 *          valeurs à éditer
	 * @param callback
	 *          callback de récupération des valeurs
	 */
	public WinPropertiesURLButton(String title, Map<String, Object> initValues, IMapCallback callback) {
		super(title, 0, initValues, callback, 700, 250);
	}

	@Override
	protected void doInitForm() {
		theForm.setWidth(650);
		theForm.setNumCols(4);
		// The first column takes whatever is left of the 650 width after 360 + 100 + 100 = 560,
		// which is about 90.
		theForm.setColWidths("*", 360, 100, 100);
		theForm.setFields(
				new CXTextItem("title", CxfTraductClient.getString("all.name")),
				new CXCheckboxItem("hideInEdit", CxfTraductClient.getString("cxsCustomScreen.hideInEdit")),
				new CXTextItem("actionID", CxfTraductClient.getString("cxsCustomScreen.actionId")),
				new CXCheckboxItem("execOnServer", CxfTraductClient.getString("cxsCustomScreen.executeOnServer")),
				new CXTextItem("url", CxfTraductClient.getString("all.http")),
				new CXIntegerItem("width", CxfTraductClient.getString("all.width")),
				new CXTextAreaItem("params", CxfTraductClient.getString("cxsCustomScreen.urlParams"), "3", 100)
		);

		// Only name, action ID and URL are required, so the checkboxes, width and parameters may
		// be left empty. The names passed to getItem must match the ones given to setFields.
		theForm.getItem("title").setRequired(true);
		theForm.getItem("actionID").setRequired(true);
		theForm.getItem("url").setRequired(true);
	}

}
