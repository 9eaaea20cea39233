/*
 * Supplies the settings a detail view is opened with: disabled values, initial values, whether the
 * create, update, delete and list actions are shown, whether the view is a popup, and the opening
 * parameters.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;

import java.util.Collection;
import java.util.Map;

public interface IDetailViewInit {
	public Collection<String> getFormDisabledValues();
	public Map<String, Object> getFormInitialValues();
	public boolean getFormShowCreate();
	public boolean getFormShowUpdate();
	public boolean getFormShowDelete();
	public boolean getFormShowListe();
	public boolean getShowInPopup();
	public CXMainAction.Parameters getFormOpenParameters();
}
