/*
 * Groups the three view factories, general, list and detail, behind one accessor.
 */
package com.jalreria.framework.client.views;

public interface IAllViewsFactory {
	public IViewFactory getViewFactory();
	public IListViewFactory getListViewFactory();
	public IDetailViewFactory getDetailViewFactory();
	

}
