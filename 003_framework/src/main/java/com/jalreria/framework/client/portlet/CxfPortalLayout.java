package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.portlet.CxfPortletWin.PortletFactory;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.layout.PortalLayout;
import com.smartgwt.client.widgets.layout.Portlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CxfPortalLayout extends PortalLayout {
    
    protected static final String JSON_COLUMNS = "cols";
    protected static final String JSON_WIDTH   = "width";
    protected static final String JSON_PORTLETS = "portlets";
    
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

    public CxfPortalLayout(int numColumns) {
	super();
	setMembersMargin(6);
	
	setNumColumns(numColumns);
	setColumnOverflow(Overflow.VISIBLE);
	setOverflow(Overflow.AUTO);
	setColumnBorder("0");
	setShowColumnMenus(false);
	setCanResizeColumns(true);
	setCanResizePortlets(true);
	setPreventColumnUnderflow(false);
    }

    /**
     * Retire la dernière colonne en répartissant les portlets à afficher sur
     * les colonnes restantes.
     */
    public void removeLastColumn() {
	int nbColumns = getNumColumns();
	if (nbColumns == 1) {
	    return; // On ne peut tout de même pas se passer de colonne
	}
	Portlet[][][] portletArray = getPortletArray();

	// Every portlet of the last column is moved to the least-filled remaining column before the
	// column itself is removed, so no portlet is lost with it.
	for (Portlet[] row : portletArray[nbColumns - 1]) {
	    for (Portlet portlet : row) {
		// The last column is excluded from the search, otherwise a portlet could be moved back
		// into the column about to disappear.
		int columnIndex = this.getMinColumnCount(true);
		if (columnIndex >= 0) {
		    removePortlet(portlet);
		    addPortlet(columnIndex, portlet);
		}
	    }
	}

	removeColumn(nbColumns - 1);
    }

    /**
     * Supprime toutes les colonnes (Hormis la première)
     */
    public void removeAllColumns() {
	removeAllPortlets();
	while (getNumColumns() > 1) {
	    removeColumn(getNumColumns() - 1);
	}
	// Column 0 takes the full width again, clearing any percentage left by a previous load.
	setColumnWidth(0, "*");
    }
    
    /**
     * Ajoute une colonne d'affichage à la suite des autres.
     */
    public void addNewColumn() {
	addColumn(getNumColumns());
    }

    /**
     * Met à jour le nombre de colonnes du layout. (Supprime les anciennes
     * colonnes)
     * 
     * @param numColumns
     *            nouveau nombre de colonnes
     */
    public void resetColumns(int numColumns) {
	removeAllColumns();
	// Starts at 1 because removeAllColumns always keeps the first column; for 3 columns, columns 1
	// and 2 are added.
	for (int i = 1; i < numColumns; i++) {
	    addColumn(i);
	}
    }
    
    /**
     * Ajoute un portlet dans la colonne demandée.
     * 
     * @param column
     * @param portlet
     */
    public void addPortlet(int column, Portlet portlet) {
	Portlet[][][] portletArray = getPortletArray();

	// The row index equals the current number of rows in the column, so the portlet goes below the
	// existing ones; a column not yet present in the array gets row 0.
	addPortlet(
		portlet, 
		column, 
		(portletArray.length > column) ? portletArray[column].length : 0);
    }

    /**
     * Ajoute un portlet à la colonne ayant le moins de portlets.
     * 
     * @param portlet
     */
    public void addPortletToMinCount(Portlet portlet) {
	int columnIndex = getMinColumnCount(false);
	addPortlet(columnIndex,portlet);
    }
    
    
    public synchronized boolean containsPortletOfType(Class<CxfPortletWin> type) {
	for (Portlet portlet : getPortlets()) {
	    if (portlet.getClass().equals(type)) {
		return true;
	    }
	}
	return false;
    }

    /*
     * Déterminer la colonne de la page ayant le moins de portlets.
     */
    private synchronized int getMinColumnCount(boolean ignoreLastColumn) {
	int maxColumn = getNumColumns();
	if (ignoreLastColumn) {
	    maxColumn--;
	}
	// With zero or one eligible column, column 0 is the only target; this also covers a
	// single-column layout.
	if (maxColumn <= 1) {
	    return 0;
	}
	
	int nbPortlets;
	int columnIndex = 0;
	int fewestPortlets = Integer.MAX_VALUE;
	Portlet[][][] portletArray = getPortletArray();
	for (int i = 0; i < maxColumn; i++) {
	    nbPortlets = 0;
	    for (Portlet[] prow : portletArray[i]) {
		nbPortlets += prow.length;
	    }
	    // Strict comparison keeps the leftmost column on ties: with counts 2, 1, 1 the result is
	    // column 1.
	    if (nbPortlets < fewestPortlets) {
		fewestPortlets = nbPortlets;
		columnIndex = i;
	    }
	}
	return columnIndex;
    }

    /**
     * Supprimer tous les portlets du layout
     */
    public void removeAllPortlets() {
	if (!isCreated()) {
            return;
        }
	Portlet[] portlets = getPortlets();
	for (Portlet portlet : portlets) {
	    removePortlet(portlet);
	    portlet.destroy();
	}
    }

    public void loadFromJSON(String jsonValue) {

	removeAllColumns();
	    
        // Instanciation de l'objet Json
        JSONObject jsonObject = JSONParser.parseStrict(jsonValue).isObject();
	
        // récupération de la description des colonnes de la page
        JSONArray pageColumns = jsonObject.get(JSON_COLUMNS).isArray();
        // Entries in "cols" may be plain arrays of portlets or objects with "width" and
        // "portlets"; both forms are read below.
        resetColumns(pageColumns.size());
        
        // Ajout des nouvelles colonnes & portlets
        for (int columnIndex = 0; columnIndex < pageColumns.size(); columnIndex++) {
	
	    JSONArray jsonPortlets = pageColumns.get(columnIndex).isArray();
	    
	    if (jsonPortlets != null) {
		// Ancien système (la colonne est une simple liste de portlets)
		for (int j = 0; j < jsonPortlets.size(); j++) {
		    JSONObject jsonPortlet = jsonPortlets.get(j).isObject();
    
		    // A portlet that fails to load is reported and skipped, so the other portlets of the
		    // page still load.
		    try {
			CxfPortletWin portletWin = createPortletFromJson(jsonPortlet);
			// A null result means no registered factory matches the stored class name, and the
			// entry is ignored.
			if (portletWin != null) {
			    addPortlet(columnIndex, portletWin);
			    portletWin.refresh();
			}
		    } catch (Exception e) {
			CxfClientUtils.say(e.getMessage());
		    }
		}
	    }
	    else {
		// Nouveau système (largeur des colonnes + portlets associés)
		JSONObject theColumn = pageColumns.get(columnIndex).isObject();
		
		// The stored width is a percentage of the layout width; for example 33.3 becomes "33.3%".
		setColumnWidth(columnIndex  , ""+theColumn.get(JSON_WIDTH).isNumber().doubleValue()+"%");
		
		jsonPortlets = theColumn.get(JSON_PORTLETS).isArray();
		
		for (int j = 0; j < jsonPortlets.size(); j++) {
		    JSONObject jsonPortlet = jsonPortlets.get(j).isObject();
    
		    try {
			CxfPortletWin portletWin = createPortletFromJson(jsonPortlet);
			if (portletWin != null) {
			    // Row and position within the row are stored as strings and parsed back; a
			    // non-numeric value fails only this portlet.
			    int rowNum  = Integer.parseInt(jsonPortlet.get("row").isString().stringValue());
			    int rowPos  = Integer.parseInt(jsonPortlet.get("rowPos").isString().stringValue());
			    
			    addPortlet(portletWin, columnIndex, rowNum, rowPos);
			    portletWin.refresh();
			}
		    } catch (Exception e) {
			CxfClientUtils.say(e.getMessage());
		    }
		}
	    }

        }
	    
    }
    
    /**
     * Sauvegarder l'état des colonnes et des portlets
     */
    public String toJSON() {
	Portlet[] allPortlets = getPortlets();
	// An empty layout yields null instead of a JSON document, even if it has several columns.
	if (allPortlets.length == 0) {
	    return null;
	}
        Portlet[][][] portletArray = getPortletArray();
	
	JSONObject theColumn = null;
	JSONArray jsonColumns = new JSONArray();
	for (int colNumber = 0 ; colNumber < portletArray.length ; colNumber++) {
	    theColumn = new JSONObject();
	    // Width is saved as a percentage of the whole layout: a 300 px column in a 900 px layout
	    // gives 33.33.
	    theColumn.put(JSON_WIDTH, new JSONNumber(100.0*getColumnWidth(colNumber)/getWidth()));
	    JSONArray jsonPortlets = new JSONArray();
	    int portletCount = 0;
	    // Rows are flattened into one list, so the row grouping is not written out.
	    for (Portlet[] row : portletArray[colNumber]) {
		for (Portlet aPortlet : row) {
		    // Every portlet is assumed to be a CxfPortletWin; any other portlet type fails with a
		    // cast error here.
		    jsonPortlets.set(portletCount++,
			    ((CxfPortletWin) aPortlet).getJSONObject());
		}
		
	    }
	    theColumn.put(JSON_PORTLETS, jsonPortlets);
	    jsonColumns.set(colNumber, theColumn);
	}
	
        JSONObject result = new JSONObject();
        result.put(JSON_COLUMNS, jsonColumns);

        return result.toString();
    }
    
    /**
     * @param jsonPortlet description JSON du portlet
     */
    public CxfPortletWin createPortletFromJson(JSONObject jsonPortlet) {
	
	CxfPortletWin result = null;
	JSONString portletClassAsString = jsonPortlet.get("class").isString();
	    
	for (PortletFactory<?> portletFactory : portletFactories) {
	    // Matching uses the fully qualified class name stored under "class"; the first matching
	    // factory wins.
	    if (portletFactory.getPortletClass().getName().equals(portletClassAsString.stringValue())) {
		result = portletFactory.createPortlet().getFromJSON(jsonPortlet);
		break;
	    }
	}
	return result;
    }

    @Override
    public void destroy() {
	// Portlets are destroyed before the layout itself is destroyed.
	removeAllPortlets();
	super.destroy();
    }
}
