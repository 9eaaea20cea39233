/*
 * Shows the connected user's favorites as a grid inside a portlet and lets the settings dialog
 * toggle the favorites bar. Construction triggers refresh(), whose doRefresh step reloads the
 * favorites asynchronously and swaps the grid in on success. The settings path runs loadProperties
 * to seed the map, FavorisPortletProperties to edit it, then setProperties, which saves or deletes
 * the server preference and publishes an event once that call succeeds. getFactory exposes the
 * portlet as a single-instance type.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.json.client.JSONObject;
import com.smartgwt.client.widgets.grid.ListGrid;

import java.util.Map;

/**
 * Portlet de favoris de l'utilisateur
 */
public class FavorisPortlet extends CxfPortletWin
{
    /**
     * Nom de champ utilise pour stocker la valeur d'affichage de la barre de favoris
     */
    public static final String SHOW_FAVORIS_BAR_FIELD = "showFavorisBar";

    /**
     * Constructeur
     */
    public FavorisPortlet()
    {
        super(CxfTraductClient.getString("all.favoris"));
        // Loads the grid at once: the base refresh sets the row height, rebuilds the title, then
        // calls doRefresh below.
        refresh();
    }

    @Override
    protected void showPropertiesWindow(Map<String, Object> pInitialValues, IMapCallback pCallback)
    {
        // Uses the dialog that adds the favorites-bar checkbox to the base title and height
        // fields.
        new FavorisPortletProperties("", 0, pInitialValues, pCallback);
    }

    @Override
    protected void loadProperties(Map<String, Object> pInitialValues)
    {
        super.loadProperties(pInitialValues);
        // Seeds the checkbox with the user's current setting so the dialog opens on the existing
        // state.
        pInitialValues.put(SHOW_FAVORIS_BAR_FIELD, CxfClientUtils.getConnectedUser().getShowFavoriBar());
    }

    @Override
    protected void setProperties(Map<String, Object> pValues)
    {
        super.setProperties(pValues);

        // A missing entry counts as false, so an absent value turns the bar off if it is currently
        // shown.
        final boolean newShowFavoriBarValue =
                pValues.get(SHOW_FAVORIS_BAR_FIELD) != null ? ((Boolean) pValues.get(SHOW_FAVORIS_BAR_FIELD)) : false;
        // Only a real change reaches the server; reapplying the same value makes no call and
        // publishes nothing.
        if (CxfClientUtils.getConnectedUser().getShowFavoriBar() != newShowFavoriBarValue)
        {
            if (newShowFavoriBarValue)
            {
                // Enregistrement
                CXServicesUtils
                        .getPreferenceService()
                        .savePref(-1, "cxf.profil.showFavBar", "1", new CxfAsyncCallback<Integer>()
                        {
                            @Override
                            protected void doOnSuccess(Integer pResult)
                            {
                                // Published only after the save succeeds, so subscribers never
                                // react to a preference the server did not store.
                                CxfEventBus.publish("showFavorisBar");
                            }
                        });
            }
            else
            {
                // Suppression
                CXServicesUtils.getPreferenceService().deletePref(-1, "cxf.profil.showFavBar",
                        new CxfAsyncCallback<Void>()
                        {
                            @Override
                            protected void doOnSuccess(Void pResult)
                            {
                                // Same rule for hiding: the event follows a successful delete.
                                CxfEventBus.publish("hideFavorisBar");
                            }
                        });
            }
        }
    }

    /**
     * Methode renvoyant la fabrique du portlet des favoris
     *
     * @return l'objet fabrique
     */
    public static CxfPortletWin.PortletFactory<FavorisPortlet> getFactory()
    {
        // Single-instance type; the base constructor matches this factory by class name to set the
        // header icon from getIcon.
        return new PortletFactory<FavorisPortlet>()
        {
            public Class<FavorisPortlet> getPortletClass()
            {
                return FavorisPortlet.class;
            }

            public String getKey()
            {
                return "cxfPortlet.favorisPortlet";
            }

            public String getIcon()
            {
                return "icons/16/portletFavori.png";
            }

            public FavorisPortlet createPortlet()
            {
                return new FavorisPortlet();
            }

            public boolean isSingleton()
            {
                return true;
            }
        };
    }

    @Override
    protected void doRefresh()
    {
        // The grid is rebuilt only when the preferences load succeeds; otherwise the previous
        // contents stay in place.
        CxfClientUtils.getFavoris().loadPrefs(new CxfAsyncCallback<Void>()
        {
            @Override
            protected void doOnSuccess(Void pResult)
            {
                // Nettoyage
                destroyContents();

                // Recuperer le widget preformate
                ListGrid nav = CxfClientUtils.getFavoris().getAsListGrid();

                // destroyContents emptied mainLayout just before, so repeated refreshes leave a
                // single grid.
                mainLayout.addMember(nav);
            }
        });
    }

    /**
     * Adds nothing to the base JSON: the bar flag lives in the user preference, not in the saved
     * portlet layout.
     */
    public JSONObject getJSONObject()
    {
        JSONObject result = super.getJSONObject();
        return result;
    }

    public CxfPortletWin getFromJSON(JSONObject pJSONObject)
    {
        super.getFromJSON(pJSONObject);
        return this;
    }
}
