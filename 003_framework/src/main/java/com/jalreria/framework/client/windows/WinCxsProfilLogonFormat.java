/*
 * Window to pick a logon ID formula: a select offers three preset templates whose labels come from
 * the translated "cxsProfil.logonIDFormat" map, and choosing one copies the template into an
 * editable, required formula area. Both fields start on the same template.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.LinkedHashMap;

/**
 * Fenetre de selection de parametres
 * 
 */
public class WinCxsProfilLogonFormat extends WinSelectProperties {

	/**
	 * Constructeur
	 * 
	 * @param callback
	 */
	public WinCxsProfilLogonFormat(IMapCallback callback) {
		super(CxfTraductClient.getString("cxsProfil.selectLogonIDFormat"), 0, null, callback, 400, 200);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.jalreria.framework.client.windows.WinSelectProperties#doInitForm()
	 */
	@Override
	protected void doInitForm() {
		CXSelectItem optionItem = new CXSelectItem("logonIDOptions", CxsProfilDS.getInstance().getCxFieldTitle("cxsPro_logonID"));
		LinkedHashMap<String, String> formatMap = CxfTraductClient.getValueMap("cxsProfil.logonIDFormat");
		// The template strings are the map keys, so the select's value is the template itself; the
		// LinkedHashMap keeps the three options in this order.
		LinkedHashMap<String, String> valuesMap = new LinkedHashMap<String, String>();
		valuesMap.put("${P:nom}", formatMap.get("0"));
		valuesMap.put("${P:prenom}.${P:nom}", formatMap.get("1"));
		valuesMap.put("${FORMAT:${P:prenom}?initials}.${P:nom}", formatMap.get("2"));
		optionItem.setValueMap(valuesMap);
		optionItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// The handler reads and writes through event.getForm(), so it needs no reference
				// to the formula item; any hand-edited formula is overwritten.
				event.getForm().setValue("logonIDFormula", event.getForm().getValueAsString("logonIDOptions"));
			}
		});

		CXTextAreaItem formulaItem = new CXTextAreaItem("logonIDFormula", CxfTraductClient.getString("all.formula"));

		optionItem.setDefaultValue("${P:prenom}.${P:nom}");
		formulaItem.setDefaultValue("${P:prenom}.${P:nom}");

		// Formulaire
		theForm.setWidth(300);
		theForm.setNumCols(2);
		theForm.setFields(optionItem, formulaItem);
		theForm.getItem("logonIDFormula").setRequired(true);
	}

}
