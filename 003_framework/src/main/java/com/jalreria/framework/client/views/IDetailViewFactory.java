package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;

public interface IDetailViewFactory {
	/**
	 * The overload without a data source lets the factory pick its own object.
	 */
	public CxfDetailViewObject getDetailView(Object objectPks, int typeView, IDetailViewInit init);
	public CxfDetailViewObject getDetailView( CxfGwtRpcDataSource objectDS, Object objectPks, int typeView, IDetailViewInit init);
}
