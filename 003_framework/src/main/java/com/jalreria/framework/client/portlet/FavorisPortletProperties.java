/*
 * Settings dialog for the favorites portlet, sized 650 by 400 through the base window. Its three
 * fields are keyed by the same names that FavorisPortlet.loadProperties fills and setProperties
 * reads, so the title, height and favorites-bar flag round-trip through the shared map.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

/**
 * Classe permettant de gerer les proprietes pour le portlet des favoris
 */
public class FavorisPortletProperties extends WinSelectProperties
{
    public FavorisPortletProperties(String pTitle, Integer pMode, Map<String, Object> pInitialValues,
                                    IMapCallback pCallback)
    {
        super(pTitle, pMode, pInitialValues, pCallback, 650, 400);
    }

    protected void doInitForm()
    {
        // Le formulaire
        theForm.setWidth(400);

        theForm.setNumCols(4);
        theForm.setColWidths("*", 100, "*", 150);
        // Keys must stay equal to the portlet's constants; a renamed key would leave the field
        // empty and make setProperties see a null value.
        theForm.setFields(new CXTextItem(CxfPortletWin.JSON_PORTLET_TITLE, CxfTraductClient.getString("all.titre"), "3"), new CXIntegerItem(
                CxfPortletWin.JSON_PORTLET_HEIGHT, CxfTraductClient.getString("all.height"), 100), new CXSpacerItem(2), new CXCheckboxItem(FavorisPortlet.SHOW_FAVORIS_BAR_FIELD,
                CxfTraductClient.getString("cxf.profil.showFavBar"), "3"));
    }
}
