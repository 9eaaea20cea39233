/*
 * Default settings: no disabled or initial values and no opening parameters, all four show flags
 * true, and not in a popup.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;

import java.util.Collection;
import java.util.Map;

public class IDetailViewInitAdapter implements IDetailViewInit {

	@Override
	public Collection<String> getFormDisabledValues() {
		// The result is null rather than an empty collection, so consumers must check for null
		// before iterating. The same applies to the initial values and the opening parameters
		// below.
		return null;
	}

	@Override
	public Map<String, Object> getFormInitialValues() {
		return null;
	}

	@Override
	public boolean getFormShowCreate() {
		return true;
	}

	@Override
	public boolean getFormShowDelete() {
		return true;
	}

	@Override
	public boolean getFormShowListe() {
		return true;
	}

	@Override
	public boolean getFormShowUpdate() {
		return true;
	}
	
	@Override
	public boolean getShowInPopup() {
		return false;
	}

	@Override
	public CXMainAction.Parameters getFormOpenParameters() {
		return null;
	}

}
