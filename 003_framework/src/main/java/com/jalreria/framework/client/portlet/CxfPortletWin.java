package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.CxfHeaderControl;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.types.DragAppearance;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.types.LayoutPolicy;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.ResizedEvent;
import com.smartgwt.client.widgets.events.ResizedHandler;
import com.smartgwt.client.widgets.layout.Portlet;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe de base pour les portlets
 */
public class CxfPortletWin extends Portlet
{
    /**
     * Interface permettant de gerer un "type" de portlet
     *
     * @param <P> classe du portlet
     */
    public interface PortletFactory<P extends CxfPortletWin>
    {
        /**
         * Renvoie la classe du portlet
         *
         * @return la classe
         */
        Class<P> getPortletClass();

        /**
         * Renvoie la clef (texte traduit) du portlet
         *
         * @return la clef
         */
        String getKey();

        /**
         * Renvoie l'icone du portlet
         *
         * @return l'icone
         */
        String getIcon();

        /**
         * Renvoie un nouveau portlet
         *
         * @return le nouveau portlet
         */
        P createPortlet();

        /**
         * Renvoie si la classe de portlet ne peut etre utilisee qu'une fois ou non
         *
         * @return vrai ou faux
         */
        boolean isSingleton();
    }

    /**
     * Root container of the portlet content; subclasses add their widgets here and
     * destroyContents() empties it.
     */
    protected VLayout mainLayout;

    /**
     * Title set by the user, shown after titlePrefix in refreshTitle(); may stay null or empty.
     */
    protected String portletTitle;
    /**
     * Height in pixels, 200 by default; kept in step with the widget by the resize handler and
     * applied to the row on refresh().
     */
    protected int portletHeight = 200;

    /**
     * Menu shown by the settings header button; destroyed by destroyContents().
     */
    protected CXContextMenu portletMenu;

    /**
     * Nom de champ JSON pour la classe du portlet
     */
    public static final String JSON_PORTLET_CLASS = "class";

    /**
     * Nom de champ JSON pour le titre du portlet
     */
    public static final String JSON_PORTLET_TITLE = "title";

    /**
     * Nom de champ JSON pour la hauteur du portlet
     */
    public static final String JSON_PORTLET_HEIGHT = "height";

    /**
     * Nom de champ JSON pour la ligne du portlet dans la zone
     */
    public static final String JSON_PORTLET_ROW = "row";

    /**
     * Nom de champ JSON pour la position du portlet dans sa ligne
     */
    public static final String JSON_PORTLET_POS_IN_ROW = "rowPos";

    /**
     * Nom de champ JSON pour le nom d'un objet compte (QBX ou workflow)
     */
    public static final String JSON_PORTLET_COUNT_OBJECT_NAME = "count";

    /**
     * Nom de champ JSON pour la propriete de ligne d'une QBX
     */
    public static final String JSON_PORTLET_ROW_PROPERTY = "rowProp";

    /**
     * Nom de champ JSON pour la propriete de colonne d'une QBX
     */
    public static final String JSON_PORTLET_COL_PROPERTY = "colProp";

    /**
     * Nom de champ JSON pour la propriete de date d'une QBX
     */
    public static final String JSON_PORTLET_DATE_PROPERTY = "dateProp";

    /**
     * Nom de champ JSON pour les valeurs selectionnees d'une au d'un complement
     */
    public static final String JSON_PORTLET_VALUES = "values";

    /**
     * Nom de champ JSON pour le nombre de colonne d'une QBX
     */
    public static final String JSON_PORTLET_NB_COLS = "nbCols";

    /**
     * Nom de champ JSON pour la largeur de colonne d'une QBX
     */
    public static final String JSON_PORTLET_LARG_COL = "largCol";

    /**
     * Nom de champ JSON pour la condition de selection d'une QBX
     */
    public static final String JSON_PORTLET_CONDITION = "cond";

    /**
     * Nom de champ JSON pour le niveau de temps d'une QBX
     */
    public static final String JSON_PORTLET_TIME_LEVEL = "timeLevel";

    /**
     * Nom de champ JSON pour la date de debut absolue d'une QBX
     */
    public static final String JSON_PORTLET_START_DATE = "startDate";

    /**
     * Nom de champ JSON pour la date de debut relative d'une QBX
     */
    public static final String JSON_PORTLET_START_DATE_REL = "startDateRel";

    /**
     * Nom de champ JSON pour la propriete d'un pays ou d'une ville d'une QBV ou d'une QBC
     */
    public static final String JSON_PORTLET_COUNTRY_TOWN_PROPERTY = "prop";

    /**
     * Nom de champ JSON pour la region d'une QBV
     */
    public static final String JSON_PORTLET_REGION = "region";

    /**
     * Nom de champ JSON pour l'url d'une page html
     */
    public static final String JSON_PORTLET_HTML_URL = "url";

    /**
     * Nom de champ JSON pour le contenu html
     */
    public static final String JSON_PORTLET_HTML_CONTENT = "content";

    /**
     * Nom de champ JSON pour le parametre d'une liste
     */
    public static final String JSON_PORTLET_LIST_PARAM = "listParam";

    /**
     * Nom de champ JSON pour le filtre de recherche d'une liste
     */
    public static final String JSON_PORTLET_LIST_SEARCH = "search";

    /**
     * Nom de champ JSON pour le parametre d'ouverture d'une liste
     */
    public static final String JSON_PORTLET_LIST_OPEN_PARAM = "openParam";

    /**
     * Nom de champ JSON pour le chemin de jointure d'une QBP, QBA ou d'un graph
     */
    public static final String JSON_PORTLET_JOIN_PROPERTY = "join";

    /**
     * Nom de champ JSON pour la propriete d'une QBA
     */
    public static final String JSON_PORTLET_LINK_PROPERTY = "linkProp";

    /**
     * Nom de champ JSON pour la condition d'une QBA
     */
    public static final String JSON_PORTLET_LINK_CONDITION = "linkCond";

    /**
     * Nom de champ JSON pour la ou les proprietes de regroupement d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_GROUP_BY_PROPERTIES = "prop";

    /**
     * Nom de champ JSON pour les cles de regroupement d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_GROUP_BY_KEYS = "group";

    /**
     * Nom de champ JSON pour l'indication de stack d'un graph
     */
    public static final String JSON_PORTLET_IS_STACKED = "stacked";

    /**
     * Nom de champ JSON de la liste des couleurs d'un graph
     */
    public static final String JSON_PORTLET_COLORS = "colors";

    /**
     * Nom de champ JSON de la fonction d'aggregation d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_AGGREGATE_FUNCTION = "aggFunc";

    /**
     * Nom de champ JSON de la propriete objet d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_AGGREGATE_PROPERTY = "aggProp";

    /**
     * Nom de champ JSON du critere de selection d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_AGGREGATE_CRITERIA = "aggCrit";

    /**
     * Nom de champ JSON du titre de gauge d'un bloc d'aggregation
     */
    public static final String JSON_PORTLET_AGGREGATE_TITLE = "aggTitle";

    /**
     * Fixed part of the title given to the constructor; refreshTitle() joins it with portletTitle
     * as "prefix : title".
     */
    protected final String titlePrefix;

    /**
     * Constructeur par defaut
     *
     * @param pTitle titre du portlet
     */
    public CxfPortletWin(String pTitle)
    {
        // Every step below runs while a subclass constructor has not yet started, so overridden
        // methods such as hasShowData() or hasDuplicate() must not rely on subclass fields.
        super();

        titlePrefix = pTitle;
        if (pTitle != null)
        {
            setTitle(pTitle);
        }

        // Auto height first; the explicit setHeight(portletHeight) further down then sets the
        // starting size of 200.
        setAutoHeight();
        setShowShadow(false);
        setShowMaximizeButton(true);
        setShowMinimizeButton(true);
        setAnimateMinimize(true);
        setDragAppearance(DragAppearance.OUTLINE);
        setCanDrop(true);

        // Refresh and settings controls sit between the label and the maximize button; the
        // settings control opens portletMenu, which is only created further down, but the handler
        // reads it lazily at click time.
        setHeaderControls(HeaderControls.HEADER_ICON, HeaderControls.HEADER_LABEL,
                new CxfHeaderControl(HeaderControl.REFRESH, getRefreshHandler()),
                new CxfHeaderControl(HeaderControl.SETTINGS, getSettingsHandler()),
                HeaderControls.MAXIMIZE_BUTTON, HeaderControls.CLOSE_BUTTON);

        setShowCloseConfirmationMessage(true);
        // Closing asks for confirmation and then destroys the widget, so a closed portlet cannot
        // be shown again.
        setDestroyOnClose(true);

        // Drag outline is drawn at 30% opacity.
        setDragOpacity(30);
        setVPolicy(LayoutPolicy.FILL);

        setOverflow(Overflow.VISIBLE);
        setHeight(portletHeight);

        // The inner layout fills the portlet at 100% in both directions, so its resize follows the
        // portlet's.
        mainLayout = new VLayout();
        mainLayout.setWidth100();
        mainLayout.setHeight100();
        addItem(mainLayout);

        mainLayout.addResizedHandler(new ResizedHandler()
        {
            @Override
            public void onResized(ResizedEvent pEvent)
            {
                // Reads the outer portlet height, not the layout height, so loadProperties() and
                // refresh() reuse the size the user dragged to.
                CxfPortletWin.this.portletHeight = CxfPortletWin.this.getHeight();
                doOnResized();
            }
        });

        // Header icon comes from the registered factory whose class name matches this runtime
        // class; no match or a null icon leaves the default icon.
        for (CxfPortletWin.PortletFactory<?> pf : CxfPortalLayout.portletFactories)
        {
            if (pf.getPortletClass().getName().equals(this.getClass().getName()))
            {
                if (pf.getIcon() != null)
                {
                    setHeaderIcon(pf.getIcon());
                }
            }
        }

        // context menu
        portletMenu = new CXContextMenu(new CXContextMenuCallbackAdapter()
        {
            @Override
            public void doContextMenuSelected(String pIdentifiant, String pName, MenuItem pMenuItem)
            {
                doOnContextMenuSelected(pIdentifiant);
            }
        });

        // Menu identifiers must match the strings tested in doOnContextMenuSelected(); an item
        // with no match there does nothing.
        portletMenu.addMenuItem("TOOLBAR_BUTTON_CONFIG", CxfTraductClient.getString("all.settings"),
                "toolbar/config.png");

        // Optional items are added only when the subclass overrides these tests during
        // construction.
        if (hasShowData())
        {
            portletMenu.addMenuItem("TOOLBAR_BUTTON_SHOWPREF", CxfTraductClient.getString("all.showData"),
                    "toolbar/showPref.png");
        }

        if (hasDuplicate())
        {
            portletMenu.addMenuItem("TOOLBAR_BUTTON_DUPLICATE", CxfTraductClient.getString("button.duplicate"),
                    "toolbar/duplicate.png");
        }

        portletMenu.addMenuItem("TOOLBAR_BUTTON_PRINT", CxfTraductClient.getString("button.print"),
                "toolbar/print.png");
    }

    /**
     * Dispatches menu choices; an unknown identifier is ignored.
     */
    protected void doOnContextMenuSelected(String pIdentifiant)
    {
        if ("TOOLBAR_BUTTON_CONFIG".equals(pIdentifiant))
        {
            // Settings flow: fill the map from current state, show the window, then apply the
            // result and redraw with refresh() so the new height and title take effect.
            Map<String, Object> initValues = new HashMap<String, Object>();
            loadProperties(initValues);
            showPropertiesWindow(initValues, new IMapCallback()
            {
                @Override
                public void execute(Map<String, Object> pResult)
                {
                    setProperties(pResult);
                    refresh();
                }
            });
        }
        else if ("TOOLBAR_BUTTON_PRINT".equals(pIdentifiant))
        {
            doPrint();
        }
        else if ("TOOLBAR_BUTTON_SHOWPREF".equals(pIdentifiant))
        {
            doShowData();
        }
        else if ("TOOLBAR_BUTTON_DUPLICATE".equals(pIdentifiant))
        {
            doDuplicate();
        }
    }

    /**
     * Indique (si la methode doShowData() est suggere) si le portlet permet d'afficher les valeurs utilisees
     *
     * @return vrai ou non
     */
    protected boolean hasShowData()
    {
        // False by default, so the "show data" item is hidden unless a subclass overrides this.
        return false;
    }

    /**
     * Indique si le portlet peut etre duplique
     *
     * @return vrai ou non
     */
    protected boolean hasDuplicate()
    {
        // True by default; doDuplicate() goes through getJSONObject(), so a subclass must write
        // all its settings there.
        return true;
    }

    /**
     * Lance l'impression - peut etre appele depuis l'exterieur
     */
    protected void doPrint()
    {
        Canvas.showPrintPreview(mainLayout);
    }

    /**
     * Affiche les donnees utilisees : a definir dans les classes derivees si necessaire
     */
    protected void doShowData()
    {
        // Placezholder
    }

    /**
     * Duplique ce portlet
     */
    protected void doDuplicate()
    {
        // Duplication needs the enclosing portal layout; a portlet not yet placed in one only
        // shows a message.
        CxfPortalLayout portalLayout = getPortalLayout();

        if (portalLayout == null)
        {
            CxfClientUtils.say("Can not found PortalLyout");
        }
        else
        {
            // The copy is rebuilt from the JSON form, so only fields written by getJSONObject()
            // and read back by getFromJSON() carry over.
            JSONObject portletAsJSON = getJSONObject();
            CxfPortletWin portletWin = portalLayout.createPortletFromJson(portletAsJSON);
            if (portletWin != null)
            {
                // The copy is placed by addPortletToMinCount() and then refreshed so its data
                // loads.
                portalLayout.addPortletToMinCount(portletWin);
                portletWin.refresh();
            }
        }
    }

    /**
     * Overridable en cas de besoin
     */
    protected void doOnResized()
    {
        // Placezholder
    }

    /**
     * Methode appelee lors du clic sur le bouton d'ouverture des reglages
     *
     * @return handler
     */
    final protected ClickHandler getSettingsHandler()
    {
        // Final so that every portlet opens the same menu; subclasses change behaviour through
        // doOnContextMenuSelected().
        return new ClickHandler()
        {
            public void onClick(ClickEvent pEvent)
            {
                portletMenu.showContextMenu();
            }
        };
    }

    /**
     * Methode appelee lors du clic sur le bouton de rafraichissement
     *
     * @return handler
     */
    protected ClickHandler getRefreshHandler()
    {
        return new ClickHandler()
        {
            public void onClick(ClickEvent pEvent)
            {
                refresh();
            }
        };
    }

    /**
     * Lance l'affichage de la fenetre de proprietes. Le resultat est appliquee via la methode
     * setProperties().
     *
     * @param pInitialValues le dictionnaire de proprietes initiales
     * @param pCallback      le callback final
     */
    protected void showPropertiesWindow(Map<String, Object> pInitialValues, IMapCallback pCallback)
    {
        // Default window for title and height; subclasses with more settings override this with
        // their own window.
        new CxfPortletProperties("", 0, pInitialValues, pCallback);
    }

    /**
     * Transmet dans le map les proprietes pour alimenter la fenetre
     *
     * @param pInitialValues le map d'entree
     */
    protected void loadProperties(Map<String, Object> pInitialValues)
    {
        // Keys are the JSON field names, so the window fields must use the same names for
        // setProperties() to read them back.
        pInitialValues.put(JSON_PORTLET_TITLE, portletTitle);
        pInitialValues.put(JSON_PORTLET_HEIGHT, portletHeight);
    }

    /**
     * Charge le portlet a partir du resultat de la fenetre de proprietes
     *
     * @param pValues le map en entree
     */
    protected void setProperties(Map<String, Object> pValues)
    {
        // A missing title becomes null, which clears the user title.
        portletTitle = (String) pValues.get(JSON_PORTLET_TITLE);
        if (pValues.get(JSON_PORTLET_HEIGHT) != null)
        {
            // Goes through String.valueOf so that both an Integer and a numeric string work; a
            // non-numeric value throws NumberFormatException.
            portletHeight = Integer.parseInt(String.valueOf(pValues.get(JSON_PORTLET_HEIGHT)));
        }
    }

    /**
     * Renvoie l'objet JSON stockant les proprietes du portlet CXF
     *
     * @return le resultat
     */
    public JSONObject getJSONObject()
    {
        JSONObject result = new JSONObject();
        // The class name is the key used to rebuild the portlet from JSON, so renaming a class
        // breaks saved layouts.
        result.put(JSON_PORTLET_CLASS, new JSONString(this.getClass().getName()));

        // An empty title is left out; getFromJSON() then keeps the current title.
        if (portletTitle != null && !portletTitle.isEmpty())
        {
            result.put(JSON_PORTLET_TITLE, new JSONString(portletTitle));
        }

        // Numbers are stored as JSON strings, and getFromJSON() reads them with isString(); a JSON
        // number there would give null and fail.
        result.put(JSON_PORTLET_HEIGHT, new JSONString(Integer.toString(getHeight())));

        // Row and position come from getPortalPosition(), so this may only be called while the
        // portlet sits in a portal.
        result.put(JSON_PORTLET_ROW, new JSONString(Integer.toString(getPortalPosition().getRowNum())));
        result.put(JSON_PORTLET_POS_IN_ROW, new JSONString(Integer.toString(getPortalPosition().getPosition())));

        return result;
    }

    /**
     * Renvoie le portlet stocke au sein d'un objet JSON.
     *
     * @param pJSONObject le JSON
     * @return le resultat
     */
    public CxfPortletWin getFromJSON(JSONObject pJSONObject)
    {
        if (pJSONObject.containsKey(JSON_PORTLET_TITLE))
        {
            // Assumes a string value; any other JSON type makes isString() return null and throws.
            this.portletTitle = pJSONObject.get(JSON_PORTLET_TITLE).isString().stringValue();
        }
        if (pJSONObject.containsKey(JSON_PORTLET_HEIGHT))
        {
            this.portletHeight = Integer.parseInt(pJSONObject.get(JSON_PORTLET_HEIGHT).isString().stringValue());
        }
        return this;
    }

    /**
     * Rafraichit toutes les donnees
     */
    final public void refresh()
    {
        // Applies the stored height to the portal row before the subclass reloads its content.
        setRowHeight(portletHeight);
        refreshTitle();

        doRefresh();
    }

    /**
     * Rafraichit le titre
     */
    final public void refreshTitle()
    {
        // Example: prefix "Favoris" and title "Mes liens" give "Favoris : Mes liens"; with only
        // one of them set no separator is added, and with neither the title is empty.
        StringBuilder sb = new StringBuilder();
        if (titlePrefix != null && !titlePrefix.isEmpty())
        {
            sb.append(titlePrefix);
        }
        if (portletTitle != null && !portletTitle.isEmpty())
        {
            if (sb.length() > 0)
            {
                sb.append(" : ");
            }
            sb.append(portletTitle);
        }
        setTitle(sb.toString());
    }

    /**
     * A definir dans les classes derivees
     */
    protected void doRefresh()
    {
        // Placezholder
    }

    /**
     * Detruit le menu contextuel et retire tous les canvas contenus dans le layout principal
     */
    protected void destroyContents()
    {
        if (portletMenu != null)
        {
            portletMenu.destroy();
        }

        // Removes members one by one from index 0 until none are left; removed members are not
        // destroyed here.
        while (mainLayout.getMembers().length > 0)
        {
            mainLayout.removeMember(mainLayout.getMember(0));
        }
    }

    /**
     * Recupere la classe de layout portail associee au portlet
     *
     * @return la classe de layout portail si identifiee
     */
    @Override
    public CxfPortalLayout getPortalLayout()
    {
        // Walks up the parent chain, since the portlet may sit inside intermediate columns or
        // rows; returns null when it is not attached.
        Canvas parentItem = getParentCanvas();
        while (parentItem != null)
        {
            if (parentItem instanceof CxfPortalLayout)
            {
                return (CxfPortalLayout) parentItem;
            }
            parentItem = parentItem.getParentCanvas();
        }
        return null;
    }

    public void setPortletTitle(String portletTitle)
    {
        // Changes the user part of the title and redraws it at once.
        this.portletTitle = portletTitle;
        refreshTitle();
    }

    public void setPortletHeight(int pPortletHeight)
    {
        this.portletHeight = pPortletHeight;
        // Sets both the widget and its portal row, so a call before the portlet is placed in a
        // portal may not reach a row.
        setHeight(portletHeight);
        setRowHeight(portletHeight);
    }

}
