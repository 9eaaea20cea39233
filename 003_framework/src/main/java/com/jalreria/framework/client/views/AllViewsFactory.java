package com.jalreria.framework.client.views;

/**
 * Groups the view, detail view and list view factories of an object.
 *
 * @see IAllViewsFactory
 */
public class AllViewsFactory implements IAllViewsFactory {
	
	private final IDetailViewFactory detailViewFactory;
	private final IListViewFactory listViewFactory;
	private final IViewFactory viewFactory;
	
	/**
	 * Creates a AllViewsFactory that uses the same IViewFactory and IListViewFactory than the AllViewsFactory passed in.
	 * 
	 * @param detailViewFactory detailViewFactory for the object we are creating
	 * @param allViewsFactory used to get the IListViewFactory and the IViewFactory
	 */
	public AllViewsFactory(IDetailViewFactory detailViewFactory, IAllViewsFactory allViewsFactory) {
		// Only the view and list view factories are taken from allViewsFactory; its detail view
		// factory is replaced by the one passed in. A null allViewsFactory throws before any field
		// is set.
		this(allViewsFactory.getViewFactory(), detailViewFactory, allViewsFactory.getListViewFactory());
	}
	
	
	/**
	 * Stores the three factories as given, with no null check, so a getter may return null.
	 */
	public AllViewsFactory(IViewFactory viewFactory, IDetailViewFactory detailViewFactory, IListViewFactory listViewFactory) {
		this.detailViewFactory = detailViewFactory;
		this.listViewFactory = listViewFactory;
		this.viewFactory = viewFactory;
	}


	@Override
	public IDetailViewFactory getDetailViewFactory() {
		return detailViewFactory;
	}


	@Override
	public IListViewFactory getListViewFactory() {
		return listViewFactory;
	}


	@Override
	public IViewFactory getViewFactory() {
		return viewFactory;
	}
	
}
