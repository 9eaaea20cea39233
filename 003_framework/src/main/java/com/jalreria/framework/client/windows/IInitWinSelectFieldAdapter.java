/*
 * Default answers for IInitWinSelectField, so an implementation overrides only what differs. It
 * shows two translated columns, sorts on selOrder, reads selProperty, keeps field formatting on
 * and has no prefix or callback.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Classe qui implémente toutes les méthodes dela classe
 * {@link IInitWinSelectField} pour pouvoir surcharger seulement les méthodes
 * nécessaires
 * 
 * @see IInitWinSelectField
 */
public class IInitWinSelectFieldAdapter implements IInitWinSelectField {

    public ListGridField[] getColumns() {
        // The column titles come from translation keys, while the field names title and selTable
        // pick which record attributes each column shows.
        return new ListGridField[] {
                new ListGridField("title", CxfTraductClient
                        .getString("all.fieldName")),
                new ListGridField("selTable", CxfTraductClient
                        .getString("all.table")) };
    }

    public String getOrderBy() {
        return "selOrder";
    }

    public String getSelectField() {
        return "selProperty";
    }

    public String getPrefixForSelectField() {
        return null;
    }

    /**
     * True means a search field starting with || has it replaced by §§, as the interface
     * describes.
     */
    public boolean formatField() {
        return true;
    }

    public IStringCallback getCallback() {
        return null;
    }
}
