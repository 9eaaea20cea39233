package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.portlet.CxfPortletWin.PortletFactory;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CxfPortalLayoutOld extends HLayout {
    public static List<PortletFactory<?>> portletFactories = new ArrayList(Arrays.asList(new PortletFactory[] { 
            PiePortlet.getFactory(), // Camembert
            BarChartPortlet.getFactory(), // barres
            ColumnChartPortlet.getFactory(), // Hbar
            LineChartPortlet.getFactory(), // ligne
            AreaChartPortlet.getFactory(), // Area
            ListPortlet.getFactory(), 
            TimeCrossTabPortlet.getFactory(), // CrossTab double axe temps
            CrossTabPortlet.getFactory(), // Cross Tab avec 1 axe
            GeoPortlet.getFactory(), // Données géographiques
            FavorisPortlet.getFactory(), 
            LinksPortlet.getFactory(), 
            NavigationHistoryPortlet.getFactory(),
            ToDoPortlet.getFactory()
    }));

    /*
     * clé dans la description JSON des colonnes
     */
    protected static final String JSON_ACCUEILPAGE_COLUMNS = "cols";

    public CxfPortalLayoutOld(int numColumns) {
	super();
	setMembersMargin(6);
	
	for (int i = 0; i < numColumns; i++) {
	    addNewColumn();
	}
	setOverflow(Overflow.AUTO);
    }

    /**
     * Ajoute une colonne d'affichage à la suite des autres.
     */
    public void addNewColumn() {
	addMember(new CxfPortalColumn());
    }

    /**
     * Retire la dernière colonne en répartissant les portlets à afficher sur
     * les colonnes restantes.
     */
    public void removeLastColumn() {
	Canvas[] canvases = getMembers();
	int nbColumns = canvases.length;
	if (nbColumns > 0) {
	    CxfPortalColumn lastColumn = (CxfPortalColumn) canvases[nbColumns - 1];

	    for (Canvas portlet : lastColumn.getMembers()) {
		// The last column is excluded so moved portlets land in a remaining column.
		int columnIndex = this.getMinHeightColumn(true);
		if (columnIndex >= 0) {
		    lastColumn.removeMember(portlet);
		    addPortlet(columnIndex, portlet);
		}
	    }

	    removeMember(lastColumn);
	}
    }

    /**
     * Supprime toutes les colonnes
     */
    public void removeAllColumns() {
	removeAllPortlets();
	// Unlike the portal version, this removes every column, leaving none.
	for (Canvas column : getMembers()) {
	    removeMember(column);
	}
    }

    public int getNumColumns() {
	if (getMembers() == null) {
	    return 0;
	}
	return getMembers().length;
    }

    /**
     * Ajoute un portlet dans la colonne demandée.
     * 
     * @param column
     * @param portlet
     */
    public void addPortlet(int column, Canvas portlet) {
	CxfPortalColumn pc = (CxfPortalColumn) getMember(column);
	pc.addMember(portlet);
    }

    /**
     * Ajoute un portlet à la colonne ayant le moins de portlets.
     * 
     * @param portlet
     */
    public void addPortletToMinCount(Canvas portlet) {
	int columnIndex = getMinCountColumn();
	if (columnIndex >= 0) {
	    addPortlet(columnIndex,portlet);
	}
    }

    /**
     * Ajoute un portlet à la colonne ayant la plus petite hauteur.
     * 
     * @param portlet
     */
    public synchronized void addPortletToMinHeight(Canvas portlet) {
	int columnIndex = getMinHeightColumn(false);
	if (columnIndex >= 0) {
	    addPortlet(columnIndex, portlet);
	}
    }
    
    public synchronized boolean containsPortletOfType(Class<CxfPortletWin> type) {
	for (Canvas column : getMembers()) {
	    for (Canvas portlet : column.getChildren()) {
		if (portlet.getClass().equals(type)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /*
     * Déterminer la colonne dont la hauteur cumulée des portlets est la plus
     * faible
     */
    private int getMinHeightColumn(boolean ignoreLastColumn) {
	int columnIndex = -1;
	int minHeight = 0;
	// The last member is skipped when ignoreLastColumn is set; with no eligible column the result
	// is -1.
	for (int i = 0; i < getMembers().length - (ignoreLastColumn ? 1 : 0); i++) {
	    int columnHeight = 0;
	    Canvas column = getMember(i);
	    for (Canvas portlet : column.getChildren()) {
		columnHeight += portlet.getHeight();
	    }
	    // The first column seeds the minimum; ties keep the leftmost column. For example, heights
	    // 400, 250, 250 give column 1.
	    if (columnIndex < 0 || minHeight > columnHeight) {
		minHeight = columnHeight;
		columnIndex = i;
	    }
	}
	return columnIndex;
    }
    
    /*
     * Déterminer la colonne de la page ayant le moins de portlets.
     */
    private int getMinCountColumn() {
	int numPortlets;
	int columnIndex = -1;
	int fewestPortlets = Integer.MAX_VALUE;
	// Returns -1 when there are no columns, and callers skip the add in that case.
	for (int i = 0; i < this.getMembers().length; i++) {
	    numPortlets = ((CxfPortalColumn) this.getMember(i)).getMembers().length;
	    if (numPortlets < fewestPortlets) {
		fewestPortlets = numPortlets;
		columnIndex = i;
	    }
	}
	return columnIndex;
    }

    /**
     * Supprimer tous les portlets du layout
     */
    public void removeAllPortlets() {
	for (int i = 0; i < getMembers().length; i++) {
	    CxfPortalColumn column = (CxfPortalColumn) getMember(i);
	    if (column.getMembers() != null) {
		// The first member is destroyed repeatedly until none remain, so the loop relies on
		// destroy removing the portlet from its column.
		while (column.getMembers().length > 0) {
		    Canvas portlet = column.getMember(0);
		    portlet.destroy();
		}
	    }

	}
    }

    /**
     * Recrée les colonnes et les portlets à partir de leur description JSON.
     * 
     * @param jsonValue
     */
    public void loadFromJSON(String jsonValue) {

	removeAllColumns();
	    
        // Instanciation de l'objet Json
        JSONObject jsonObject = JSONParser.parseStrict(jsonValue).isObject();
	
        // récupération de la description des colonnes de la page
        JSONArray pageColumns = jsonObject.get(JSON_ACCUEILPAGE_COLUMNS).isArray();
        
        // Ajout des nouvelles colonnes & portlets
        for (int columnIndex = 0; columnIndex < pageColumns.size(); columnIndex++) {
            // Only the plain array form is read here: each column is a list of portlet
            // descriptions, with no widths.
            JSONArray jsonColumn = pageColumns.get(columnIndex).isArray();
    	    // The column is created before its portlets are added, so its index matches
    	    // columnIndex.
    	    addNewColumn();
            for (int j = 0; j < jsonColumn.size(); j++) {
                JSONObject jsonPortlet = jsonColumn.get(j).isObject();
                
                // A portlet that fails to load is reported and skipped without stopping the rest.
                try {
                    CxfPortletWin portletWin = createPortletFromJson(jsonPortlet);
                    if (portletWin != null) {
                	addPortlet(columnIndex, portletWin);
                	portletWin.refresh();
                    }
                } catch (Exception e) {
		    CxfClientUtils.say(e.getMessage());
            	} 
            }
        }
    }
    
    /**
     * Sauvegarder l'état des colonnes et des portlets
     */
    public String toJSON() {
	Canvas[] columnsOfPortlets = getMembers();
	// Returns null only when there are no columns; empty columns are saved as empty arrays.
	if (columnsOfPortlets.length == 0) {
	    return null;
	}
	
        JSONObject result = new JSONObject();
        JSONArray accueilPageColumns = new JSONArray();
        for (int i=0; i<columnsOfPortlets.length; i++) {
            
            CxfPortalColumn column = (CxfPortalColumn)this.getMember(i);
            Canvas[] portlestInColumn = column.getMembers();
            JSONArray aAccueilPageColumn = new JSONArray();
            for (int j=0; j<portlestInColumn.length; j++) {
                // Assumes every column member is a CxfPortletWin; any other canvas causes a cast
                // error.
                aAccueilPageColumn.set(j, ((CxfPortletWin)portlestInColumn[j]).getJSONObject());
            }
            accueilPageColumns.set(i, aAccueilPageColumn);
        }
        result.put(JSON_ACCUEILPAGE_COLUMNS, accueilPageColumns);
        
        return result.toString();
    }
    
    /**
     * @param jsonPortlet description JSON du portlet
     */
    private CxfPortletWin createPortletFromJson(JSONObject jsonPortlet) {
	
	CxfPortletWin result = null;
	JSONString portletClassAsString = jsonPortlet.get("class").isString();
	    
	for (PortletFactory<?> portletFactory : portletFactories) {
	    // Looks up the factory by the fully qualified class name under "class"; the first match is
	    // used.
	    if (portletFactory.getPortletClass().getName().equals(portletClassAsString.stringValue())) {
		result = portletFactory.createPortlet().getFromJSON(jsonPortlet);
		break;
	    }
	}
	return result;
    }

    @Override
    public void destroy() {
	removeAllPortlets();
	super.destroy();
    }

    public void resetColumns(int numColumns) {
        removeAllColumns();
        for (int i = 0; i < numColumns; i++) {
            addNewColumn();
        }
    }
}
