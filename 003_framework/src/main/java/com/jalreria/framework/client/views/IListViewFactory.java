package com.jalreria.framework.client.views;

/**
 * Factory de Liste (voir usages de {@link IListViewInit})
 */
public interface IListViewFactory {

    /**
     * @param listState Initialisation de la liste
     * @return Reference vers la liste creee
     */
    CxfListViewObject getListView(IListViewInit listState);

}
