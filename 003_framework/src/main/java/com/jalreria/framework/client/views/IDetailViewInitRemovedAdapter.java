/*
 * Settings that hide create, update and delete while keeping the list action. It implements the
 * interface directly rather than extending IDetailViewInitAdapter, so every value is stated here:
 * null collections and parameters, and no popup.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.menus.CXMainAction;

import java.util.Collection;
import java.util.Map;

public class IDetailViewInitRemovedAdapter implements IDetailViewInit {

	@Override
	public Collection<String> getFormDisabledValues() {
		return null;
	}

	@Override
	public Map<String, Object> getFormInitialValues() {
		return null;
	}

	@Override
	public boolean getFormShowCreate() {
		return false;
	}

	@Override
	public boolean getFormShowDelete() {
		return false;
	}

	/**
	 * The list flag is the only show flag that returns true.
	 */
	@Override
	public boolean getFormShowListe() {
		return true;
	}

	@Override
	public boolean getFormShowUpdate() {
		return false;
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
