/*
 * Builds the tab, list and detail views for a dynamic table identified by an integer table id.
 * getAllViewFactory keeps one AllViewsFactory per table id in a static map, so repeated calls for
 * the same id return the same tab, detail and list factories. When the framework asks the tab
 * Factory for a view, it resolves the table's data source from that id and builds the view on it.
 * The view then overrides tab titles, navigation history, popup sizing, duplication and the table
 * id sent with LOT parameters.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.customScreen.CScrRuntimeBuilder;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;

import java.util.HashMap;
import java.util.Map;

/**
 * TabViewXxx contient le code spécifique pour gérer l'onglet :
 * - tabs UI,
 * - barres de boutons, 
 * - méthodes add, delete, cancel, duplicate, create,
 */
public class TabViewCxuDynamicTable extends CxfTabViewObject
{

	private static final String DESCRIPTION = TabViewCxuDynamicTable.class.getName();

	/**
	 * The data source is supplied by the caller (normally Factory.create) rather than a fixed
	 * singleton, because each dynamic table has its own data source.
	 */
	public TabViewCxuDynamicTable(CxfGwtRpcDataSource listDS, IViewInitialisation viewParams, IViewAction viewAction)
	{
		super(listDS, viewParams, viewAction);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");		
	}
	
	
	//---------------------------------------------	
	// IViewFactory
	
	public static class Factory implements IViewFactory
	{

		private String id;
		/**
		 * Final because one factory instance serves exactly one table; it drives both data source
		 * lookup and the description.
		 */
		private final Integer tableId;
		
		public Factory(Integer tableId)
		{ 
			this.tableId = tableId;
		}

				
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction)
		{
			// The table id is turned into an action key, then into a data source factory, so each
			// create call gets the data source for this table.
			final IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(tableId));
			TabViewCxuDynamicTable view =  new TabViewCxuDynamicTable(dsFactory.getDS(), viewParams, viewAction);
			// Keeps the id of the most recently created view; getID returns null until create has
			// run and is overwritten on each later call.
			id = view.getID();
			return view;
			
		}
		
		public String getID()
		{
			return id;
		}
		
		public String getDescription()
		{
			// Appends the table id directly to the class name, e.g. id 12 gives the class name
			// followed by "12", so descriptions differ per table.
			return DESCRIPTION +  tableId;
		}
		
	}

	//---------------------------------------------------
	// AllViewFactory
	
	private static Map<Integer, IAllViewsFactory> factoryMap = new HashMap<Integer, IAllViewsFactory>();
	
	/**
	 * Crée la factory pour cet objet (une par tableId, mise en cache)
	 * 
	 * @return IAllViewsFactory TabView, ListView, DetailView
	 */
	public static IAllViewsFactory getAllViewFactory(Integer tableId)
	{
		// A HashMap lookup, so a table id not seen yet (including a first null id) falls through
		// to creation below.
		IAllViewsFactory allViewsFactory = factoryMap.get(tableId);
		
		if (allViewsFactory == null) 
		{
			allViewsFactory = new AllViewsFactory
					(new Factory(tableId), new DetailViewCxuDynamicTable.Factory(tableId), new ListViewCxuDynamicTable.Factory(tableId));
			// Cached for the life of the static map; entries are never removed here.
			factoryMap.put(tableId, allViewsFactory);
		}
		return allViewsFactory;
	}	

	
	
	//-------------------------------------------------------
	// TabTitles
	
	/**
	 * title de l'onglet TabListe
	 */
	protected String doGetTabTitleListe()	
	{ 
		return CxfClientUtils.getCXIconHTML("toolbar/liste.png") + " " + CxfTraductClient.getString("all.liste");
	}
	
	/**
	 * title de l'onglet TabNew
	 */
	protected String doGetTabTitleNew()	
	{ 
		return CxfClientUtils.getCXIconHTML("toolbar/new.png") + " " + CxfTraductClient.getString("all.titreNew", ""); 
	}
	
	/**
	 * title de l'onglet TabSearch
	 */
	protected String doGetTabTitleSearch()	
	{ 
		return CxfClientUtils.getCXIconHTML("toolbar/search.png") + " " + CxfTraductClient.getString("all.titreSearch", "");
	}
	
	//-------------------------------------------------------
	// Histo
	
	/**
	 * write main action into Histo
	 */
	protected void doAddActionListToNavigationHistory()
	{
		// Registers the list action under the table's own title followed by the translated "list"
		// label, so history entries differ per table.
		CxfClientUtils.getNavigationHistory().addActionList(listDS, listDS.getCxObjectTitle() + " " + CxfTraductClient.getString("all.liste"));
	}

	//-------------------------------------------------------
	// Tailles écran et popup
	
	/**
	 * Hauteur minimale par défaut de la popup qui contient la vue
	 */
	@Override
	public int getMinPopupHeight()	
	{ 
		// The height comes from the custom screen mapped to this object name, with a floor of 400:
		// e.g. 350 gives 400, while 720 is returned unchanged.
		int height = CScrRuntimeBuilder.getScreenHeight(CxfSkinMap.getValue(listDS.getCxObjectName()));
		if (height < 400) return 400;
		else return height;
	}

	/**
	 * Largeur minimale par défaut de la popup qui contient la vue
	 */
	@Override
	public int getMinPopupWidth()	
	{ 
		// Same rule as the height with a floor of 500: e.g. 480 gives 500, 900 stays 900.
		int width = CScrRuntimeBuilder.getScreenWidth(CxfSkinMap.getValue(listDS.getCxObjectName()));
		if (width < 500) return 500;
		else return width;
	}


	//-------------------------------------------------------
	// Duplicate
	
	/**
	 * Ouvre un nouvel onglet de création à partir de l'enregistrement sélectionné
	 */
	@Override
	protected void doExecDuplicate(Record selectedRecord)
	{
		// Duplication opens the creation tab prefilled from the selected record; the true flag is
		// what sets this apart from a plain new tab.
		createTabNew(selectedRecord, true);			

	}

	@Override
	protected void doAddRemoveLOTParams(CxfHashMap allParams)
    {
        // The cast requires listDS to be a CxuDynamicTableDS; the table id is sent as a string
        // under "tableId".
        allParams.add("tableId", "" + ((CxuDynamicTableDS)listDS).getTableDescId());
    }
	
}
