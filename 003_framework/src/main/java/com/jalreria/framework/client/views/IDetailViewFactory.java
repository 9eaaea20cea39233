package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;

public interface IDetailViewFactory {
	/**
	 * The overload without a data source lets the factory pick its own object.
	 */
	public CxfDetailViewObject getDetailView(Object objectPks, int typeView, IDetailViewInit init);
	public CxfDetailViewObject getDetailView( CxfGwtRpcDataSource objectDS, Object objectPks, int typeView, IDetailViewInit init);
	/**
	 * Detail view used to play a designed screen; by default the plain detail view.
	 */
	public default CxfDetailViewObject getDynamicPlayer(Object objectPks, int typeView, IDetailViewInit init) {
		return getDetailView(objectPks, typeView, init);
	}
}
