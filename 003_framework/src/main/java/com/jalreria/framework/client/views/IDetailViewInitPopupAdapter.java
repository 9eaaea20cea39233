/*
 * Popup settings: all four action flags false and the popup flag true. The null values and
 * parameters are inherited from IDetailViewInitAdapter.
 */
package com.jalreria.framework.client.views;

public class IDetailViewInitPopupAdapter extends IDetailViewInitAdapter {
	@Override
	public boolean getFormShowCreate() {
		return false;
	}

	@Override
	public boolean getFormShowUpdate() {
		return false;
	}

	@Override
	public boolean getFormShowDelete() {
		return false;
	}

	@Override
	public boolean getFormShowListe() {
		return false;
	}
	
	@Override
	public boolean getShowInPopup() {
		return true;
	}

}
