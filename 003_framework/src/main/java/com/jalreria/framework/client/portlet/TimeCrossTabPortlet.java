package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabHeaderSpan;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.RelativeDate;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.fields.RelativeDateItem;
import com.smartgwt.client.widgets.grid.HeaderSpan;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TimeCrossTabPortlet extends CxfPortletWin {

	private PortletTimeCrossTabInfo properties=new PortletTimeCrossTabInfo();

	// composant affiche
	private CXListGrid listGrid;

	// nombre de tentatives de refresh
	private int nbRefresh=0;

	// condition a appliquer
	private AdvancedCriteria condition;

	// date relative de debut
	private String startDateRel;

	public TimeCrossTabPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.timeCrossTabPortlet"));
	}

	public TimeCrossTabPortlet(PortletTimeCrossTabInfo properties) {
		// Building with properties triggers the first data load right away.
		this();
		this.properties=properties;
		// et on peut afficher directement
		refresh();
	}

	/** Constructeur par lequel on indique la dateRel de debut du calcul
	 *
	 * @param properties Informtions caracteristiques du portlet
	 * @param startDateRel Date de debut calculee, si utilisee, surcharge les coordonnees du portlet
	 */
	public TimeCrossTabPortlet(PortletTimeCrossTabInfo properties, String startDateRel) {
		this();
		this.properties=properties;
		this.startDateRel=startDateRel;
		// et on peut afficher directement
		refresh();
	}

	// ajout de condition par l'utilisateur
	public TimeCrossTabPortlet(PortletTimeCrossTabInfo properties,
			String startDateRel, AdvancedCriteria condition) {
		this();
		this.properties=properties;
		this.startDateRel=startDateRel;
		this.condition = condition;
		// et on peut afficher directement
		refresh();
	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		super.loadProperties(values);
		values.put("count", properties.getCountObjectName());
		values.put("aggFunc", properties.getAggregateFunction());
		values.put("aggProp", properties.getAggregateProperty());
		values.put("dateProp", properties.getDateProperty());
		values.put("rowProp", properties.getRowProperty());
		values.put("timeLevel", properties.getTimeLevel());
		values.put("nbCols", properties.getNbCols());
		values.put("largCol", properties.getLargeurCols());
		values.put("startDate", properties.getStartDate());
		// The relative start date is only placed in the map when one is set. setProperties then
		// reads null for it, which clears it.
		if (startDateRel!=null) values.put("startDateRel", startDateRel);
		values.put("cond", condition);
	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		super.setProperties(values);
		properties.setCountObjectName((String) values.get("count"));
		properties.setAggregateFunction((String) values.get("aggFunc"));
		properties.setAggregateProperty((String) values.get("aggProp"));
		properties.setDateProperty((String) values.get("dateProp"));
		properties.setRowProperty((String) values.get("rowProp"));
		// Going through String.valueOf lets both Integer and String values be parsed. A missing
		// key gives "null", which makes parseInt throw NumberFormatException.
		properties.setTimeLevel(Integer.parseInt(String.valueOf(values.get("timeLevel"))));
		properties.setNbCols(Integer.parseInt(String.valueOf(values.get("nbCols"))));
		properties.setLargeurCols(Integer.parseInt(String.valueOf(values.get("largCol"))));

		// The start date read from the properties window is passed through validateDate before it
		// is stored.
		properties.setStartDate(CxfGwtRpcDataSource.validateDate((Date) values.get("startDate")));
		startDateRel = (String)values.get("startDateRel");
		// on prend aussi la condition
		condition = (AdvancedCriteria) values.get("cond");
	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {

		// The properties dialog reports the edited values through the given callback.
		new TimeCrossTabPortletProperties("", 0, initValues, callback);
	}
	@Override
	protected void doRefresh() {
		// Without a counted object name there is nothing to query, so no display is built.
		if(properties.getCountObjectName()==null) return;
		// on detruit l'affichage precedent
		destroyContents();
		try{
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
			// on s'assure que le modele est construit
			CxfGwtRpcDataSource ds;
			// The data source may not be built yet, so this refresh is retried after 200 ms.
			// Returning false from the command makes each scheduled retry run only once, and the
			// next retry comes from the next doRefresh call.
			if(dsFactory==null || dsFactory.getDS().getAllFields().size()==0) {
				// le DS n'est pas encore pret, on remet cette operation a plus tard
				if(nbRefresh<3) nbRefresh++;
				Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand(){
					@Override
					public boolean execute() {
						refresh();
						return false;
					}
				}, 200);
				return;
			}
			ds=dsFactory.getDS();
	
			// on resoud le titre de fenetre
			if(portletTitle==null || portletTitle.isEmpty()) {
				// on compose un titre correspondant aux donnees affichees
				StringBuilder sb=new StringBuilder(CxfTraductClient.getString(properties.getCountObjectName()));
				if(properties.getAggregateProperty()!=null && properties.getAggregateProperty().length()>0) {
					// on utilise le libelle pour la propriete agregee
					String aggregateTitle = ds.getCxFieldTitleForProperty(properties.getAggregateProperty());
					sb.append(" - ").append(aggregateTitle);
				}
				sb.append(" / ");
				// on liste tous les libelles pour les proprietes de rupture (nous autorisons plusieurs niveau de regroupement)
				String[] groupByProperties=properties.getRowProperty().split(",");
				for(int i=0;i<groupByProperties.length;i++) {
					if(i>0) sb.append(", ");
					// on utilise le libelle pour la propriete de regroupement
					String groupeTitle = ds.getCxFieldTitleForProperty(groupByProperties[i]);
					sb.append(groupeTitle);
				}
				setTitle(sb.toString());
			}
			else {
				// on utilise le titre choisi par l'utilisateur
				setTitle(portletTitle);
			}
			// TODO voir s'il ne faut pas ajouter juste la partie mois+annee pour visualiser precisement ce qu'on affiche
	
			// on traite d'abord la date de debut donnee sous forme relative
			if(startDateRel!=null) {
				// on calcule la date de debut, on aura alors dans les properties des coordonnees de date concretes
				properties.setStartDate( RelativeDateItem.getAbsoluteDate(new RelativeDate(startDateRel)));
				// toujours a midi...
				CxfClientDateUtils.setTimepart(properties.getStartDate(), 12, 0, 0);
			}
	
			// on va charger les donnees cote serveur
			CxfGenericGwtRpcDataSource ids = (CxfGenericGwtRpcDataSource)ds;
			CxfGenericGwtRpcServiceAsync service = ids.getServiceAsync();
			
			service.getStatForTimeCrossTab(properties, null, ds.transformCriteriaForServer(condition, null), new CxfAsyncCallback<PortletTimeCrossTabData>() {
	
				@Override
				protected void doOnSuccess(PortletTimeCrossTabData result) {
					// A null result leaves the portlet empty, since the previous display was
					// already destroyed.
					if(result==null) return;
					PortletTimeCrossTabData tableData=result;
					// on va afficher cela dans une liste
					setListGridData(tableData);
				}
			});
		}
		catch(Exception e) {
			// Any failure while preparing the request is only reported to the user as its message.
			CxfClientUtils.say(e.getMessage());
		}
	}

	protected void setListGridData(final PortletTimeCrossTabData tableData) {

		// on va stocker un objet ListGrid SmartGWT
		listGrid=new CXListGrid(){
			@Override
			protected String getCellCSSText(ListGridRecord record,int rowNum, int colNum) {
				// pour la colonne TOTAL, on met le fond en BLEU et la police en GRAS
				if (this.getFieldName(colNum).equals("total")) {
					return "font-weight:bold; background-color:#CCECFF;";
				}
				// ligne de groupe TOTAL
				if ("TOTAL".equals(record.getAttribute(tableData.getGroupByNames()[0]))) {
					return "font-weight:bold; background-color:#CCECFF;";
				}
				// dans tous les cas, on gere les proprietes standards du CXListGrid
				return super.getCellCSSText(record, rowNum, colNum);
			}

			@Override
			protected MenuItem[] getHeaderSpanContextMenuItems(final HeaderSpan headerSpan) {
				// on chope le menu par defaut
				MenuItem[] items = super.getHeaderSpanContextMenuItems(headerSpan);

				// on ajoute la possibilite de naviguer vers le niveau inferieur
				final MenuItem customItem = new MenuItem(CxfTraductClient.getString("all.goto")+ " " + headerSpan.getTitle());
				customItem.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(MenuItemClickEvent event) {
						gotoHeaderSpan(tableData, headerSpan);
					}
				});
				// The default header span menu is copied, and the navigation item is appended as
				// the last entry.
				MenuItem[] newItems = new MenuItem[items.length+1];
				for(int i=0;i<items.length;i++) {
					MenuItem item = items[i];
					newItems[i]=item;
				}
				newItems[items.length]=customItem;

				return newItems;
			}
			/**
			 * recuperation du menu contextuel sur le click droit
			 */
			@Override
			protected MenuItem[] getHeaderContextMenuItems(final Integer fieldNum) {
				// on chope le menu par defaut
				MenuItem[] items = super.getHeaderContextMenuItems(fieldNum);
				// index de la colonne de periode (apres les colonnes de regroupement)
				final int colIndex = fieldNum.intValue() - tableData.getGroupByNames().length;
				// on ajoute la possibilite de naviguer sauf si on est deja au niveau 0
				if(TimeCrossTabPortlet.this.properties.getTimeLevel()!=0 && colIndex>=0 && colIndex<tableData.getColsStartDate().length) {
					// Drilling down from a period column header is only offered when the time level is
					// not already 0. Choosing it moves to level 0 from the clicked column's start
					// date.
					final MenuItem customItem = new MenuItem(CxfTraductClient.getString("all.goto")+ " " + this.getField(fieldNum.intValue()).getTitle());
					customItem.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(MenuItemClickEvent event) {
							// on compte sur la propriete dans tableData pour savoir quelle est la date associee a la colonne en cours
							TimeCrossTabPortlet.this.properties.setStartDate(
								CxfGwtRpcDataSource.validateDate(tableData.getColsStartDate()[colIndex])
							);
							// la date choisie remplace la date relative de debut
							TimeCrossTabPortlet.this.startDateRel = null;
							// fieldNum minus the number of group-by columns is used as the index into
							// getColsStartDate, which holds dates for the period columns only.
							TimeCrossTabPortlet.this.properties.setTimeLevel(0);
							// on positionne le nombre de colonnes adapte
							TimeCrossTabPortlet.this.properties.setNbCols(PortletTimeCrossTabInfo.getDefaultNbCols(0));
							TimeCrossTabPortlet.this.refresh();
						}
					});
					MenuItem[] newItems = new MenuItem[items.length+1];
					for(int i=0;i<items.length;i++) {
						MenuItem item = items[i];
						newItems[i]=item;
					}
					newItems[items.length]=customItem;
					items=newItems;
				}
				return items;
			}
		};

		CXListFooter footerControls = new CXListFooter(); 
		// construction de la liste d'export
		CXContextMenu exportMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {
			/** Reception d'un clic sur menu XLS / XLSX
			 */
			@Override
			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
				exportDataList(tableData, menuID); 
			}
		});
		exportMenu.addMenuItem("xls", CxfTraductClient.getString("button.export") + " XLS");
		exportMenu.addMenuItem("xlsx", CxfTraductClient.getString("button.export") + " XLSX");

		// bouton d'appel du menu
		ToolStripMenuButton exportMenuButton = new ToolStripMenuButton();
		exportMenuButton.setTitle(CxfTraductClient.getString("button.export"));
		exportMenuButton.setMenu(exportMenu);

		// on reserve de la place pour donner le nombre d'elements sur la liste
		Label nbLignesLabel=new Label(CxfTraductClient.getString("parListe.noLines", tableData.getNbRows()+""));
		nbLignesLabel.setWrap(false);
		footerControls.setMembers(new Canvas[]{nbLignesLabel, new CXHLayoutSpacer(), exportMenuButton});

		// on finalise la liste avec son footer
		listGrid.setGridComponents(ListGridComponent.HEADER, ListGridComponent.BODY, footerControls);

		// on determine la largeur commune a donner aux colonnes
		int largeurCol = properties.getLargeurCols();
		// Column width is never below 20, even if the stored width is smaller or zero.
		if (largeurCol < 20) largeurCol = 20;
		// construction des colonnes
		List<ListGridField> listFields=new ArrayList<ListGridField>();

		// les premieres colonnes affichent les libelles de regroupement
		int nbGroupBy = tableData.getGroupByNames().length;
		for(int groupBy=0;groupBy<nbGroupBy;groupBy++) {
			ListGridField groupByListField=null;
			if (CxfSharedUtils.DataType.STRING.equals(tableData.getGroupByClass()[groupBy])) {
				groupByListField = new CXTextListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			else if (CxfSharedUtils.DataType.INTEGER.equals(tableData.getGroupByClass()[groupBy])) {
				groupByListField = new CXIntegerListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			else if (CxfSharedUtils.DataType.DOUBLE.equals(tableData.getGroupByClass()[groupBy])) {
				groupByListField = new CXDoubleListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			else if (CxfSharedUtils.DataType.DATE.equals(tableData.getGroupByClass()[groupBy])) {
				groupByListField = new CXDateListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			else if (CxfSharedUtils.DataType.DATETIME.equals(tableData.getGroupByClass()[groupBy])) {
				groupByListField = new CXDateTimeListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			else {
				// par defaut on affiche les elements en TEXT
				groupByListField = new CXTextListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
			}
			listFields.add(groupByListField);
		}

		// les colonnes de periodes
		for(int i=0;i<tableData.getColsName().length;i++){
			// Period columns are text fields, because numeric cells arrive here already formatted
			// as strings.
			CXTextListField colListField=new CXTextListField(tableData.getColsName()[i],tableData.getColsTitle()[i], largeurCol);
			colListField.setAlign(Alignment.RIGHT);
			listFields.add(colListField);
		}
		// et la colonne de totaux
		CXTextListField totalListField=new CXTextListField("total","TOTAL", largeurCol);
		totalListField.setAlign(Alignment.RIGHT);
		listFields.add(totalListField);

		listGrid.setFields(listFields.toArray(new ListGridField[] {}));
		
		// construction des entetes de colonnes (s'il y en a)
		if(tableData.getHeaderSpans()!=null && !tableData.getHeaderSpans().isEmpty()){
			List<HeaderSpan> headerSpans = new ArrayList<HeaderSpan>();
			for(String spanName:tableData.getHeaderSpans().keySet()){
				headerSpans.add(createHeaderSpan(tableData.getHeaderSpans().get(spanName)));
			}
			// pour que ce soit lisible, on augmente la hauteur des en-tetes
			listGrid.setHeaderHeight(40);
			listGrid.setHeaderSpans(headerSpans.toArray(new HeaderSpan[]{}));
		}

		// alimentation
		ListGridRecord[] listData=new ListGridRecord[tableData.getNbRows()];
		for(int row=0;row<listData.length;row++){
			ListGridRecord newRecord=new ListGridRecord();
			// valeurs de regroupement
			for(int groupBy=0;groupBy<nbGroupBy;groupBy++) {
				String groupByProperty = tableData.getGroupByNames()[groupBy];
				newRecord.setAttribute(groupByProperty,tableData.getValue(row, groupByProperty));
			}
			// cellules contenant les donnees
			for(int i=0;i<tableData.getColsName().length;i++){
				String colProperty = tableData.getColsName()[i];
				Object cellValue = tableData.getValue(row, colProperty);
				// on reformate le nombre (pour au moins imposer 2 decimales)
				if(cellValue instanceof Double) cellValue = CxfTraductClient.formatDouble((Double)cellValue, 2);
				newRecord.setAttribute(colProperty,cellValue);
			}
			// cellule du total
			Object rowValue = tableData.getValue(row, "total");
			// on reformate le nombre (pour au moins imposer 2 decimales)
			if(rowValue instanceof Double) rowValue = CxfTraductClient.formatDouble((Double)rowValue, 2);
			newRecord.setAttribute("total",rowValue);
			
			listData[row]=newRecord;
		}
		listGrid.setData(listData);
		mainLayout.addMember(listGrid);
	}

	/**
	 *	Construction d'un entete de colonne pour une serie de colonnes (ou un autre entete). Recursivite pour les sous-entetes.
	 */
	private HeaderSpan createHeaderSpan(PortletTimeCrossTabHeaderSpan headerSpanDesc) {
		HeaderSpan headerSpan = new HeaderSpan();
		headerSpan.setName(headerSpanDesc.getName());
		headerSpan.setTitle(headerSpanDesc.getTitle());

		// Spans nest recursively. Only leaf spans list the field names they cover.
		if(headerSpanDesc.hasSpans()){
			List<HeaderSpan> spans = new ArrayList<HeaderSpan>();
			for(String spanName: headerSpanDesc.getSpans()){
				spans.add(createHeaderSpan(headerSpanDesc.getSpan(spanName)));
			}
			headerSpan.setSpans(spans.toArray(new HeaderSpan[]{}));
		}
		else{
			headerSpan.setFields(headerSpanDesc.getFields().toArray(new String[]{}));
		}
		return headerSpan;
	}

	/** Action de la commande GoTo d'un HeaderSpan. On passe au niveau inferieur.*/
	private void gotoHeaderSpan(PortletTimeCrossTabData tableData, HeaderSpan headerSpan) {
		// on compte sur le nom pour savoir sur quelle colonne on a clique
		if(headerSpan.getName()==null) {
			// on n'a pas le droit d'aller plus loin
			return;
		}
		// on fait simple : on va aller chercher ou se situe le premier champ 
		HeaderSpan firstSpan = headerSpan;
		// on se rend jusqu'au sous-niveau terminal
		while(firstSpan.getAttribute("spans")!=null && firstSpan.getSpans().length>0 ) {
			firstSpan = firstSpan.getSpans()[0];
		}
		String firstColName = firstSpan.getFields()[0];
		
		for(int col=0;col<tableData.getColsName().length;col++){
			if(tableData.getColsName()[col].equals(firstColName)){
				// la premiere colonne est la bonne
				// on compte sur la propriete d'origine dans tableData pour savoir quelle est la date associee a la colonne en cours
				properties.setStartDate(CxfGwtRpcDataSource.validateDate(tableData.getColsStartDate()[col]));
				// la date choisie remplace la date relative de debut
				startDateRel = null;
				// on passe automatiquement au niveau inferieur avec le nombre de colonnes par defaut
				if(headerSpan.getName().length()==4){
					// span d'une annee (yyyy)
					properties.setTimeLevel(2);
					properties.setNbCols(PortletTimeCrossTabInfo.getDefaultNbCols(2));
					refresh();
				}
				else if(headerSpan.getName().length()==6){
					// span d'un mois (yyyyMM)
					properties.setTimeLevel(1);
					properties.setNbCols(PortletTimeCrossTabInfo.getDefaultNbCols(1));
					refresh();
				}
			}
		}
		
	}
	
	
	/** Processus d'export de la liste contenue dans ce portlet
	 *
	 */
	protected void exportDataList(final PortletTimeCrossTabData tableData, String format) {
		StringBuilder sbColTitles = new StringBuilder();
		StringBuilder sbColAligns = new StringBuilder();
		StringBuilder sbColSpans = new StringBuilder();
		// colonnes de regroupement : il faut definir la maniere de les afficher
		int nbGroupBy = tableData.getGroupByNames().length;
		for(int groupBy=0;groupBy<nbGroupBy;groupBy++) {
			if(groupBy>0) {
				sbColTitles.append(",");
				sbColAligns.append(",");
			}
			sbColTitles.append(tableData.getGroupByTitles()[groupBy]);
			// si la colonne correspond a un texte, elle est alignee a gauche
			if (CxfSharedUtils.DataType.STRING.equals(tableData.getGroupByClass()[groupBy])) {
				sbColAligns.append("left");
			}
			else {
				// les autres sont alignees a droite
				sbColAligns.append("right");
			}
			// pas de regroupement sur ces identifiants
			sbColSpans.append(",");
		}
		for(int i=0;i<tableData.getColsTitle().length;i++) {
			sbColTitles.append(",").append(tableData.getColsTitle()[i]);
			sbColAligns.append(",right");
		}
		sbColTitles.append(",TOTAL");
		sbColAligns.append(",right");
		
		
		// on va travailler sur le deuxieme niveau d'entetes des colonnes, pour les regrouper en fonction des entetes du premier niveau
		if(tableData.getHeaderSpans()!=null && !tableData.getHeaderSpans().isEmpty()){
			// At level 0, entries follow sorted year keys and then sorted quarter keys. Each entry
			// is "<number of fields>_S_<title>,", for example "3_S_Q1," for a span covering three
			// columns.
			if(properties.getTimeLevel()==0) {
				// on cumule tous les sous-niveaux pour chaque annee
				Set<String> keySet = tableData.getHeaderSpans().keySet();
				// on va faire ca dans l'ordre des cles
				TreeSet<String> orderedYears=new TreeSet<String>();
				orderedYears.addAll(keySet);

				
				for(String yearSpan:orderedYears){
					PortletTimeCrossTabHeaderSpan headerYearSpan = tableData.getHeaderSpans().get(yearSpan);
					Collection<String> quarterSpans = headerYearSpan.getSpans();
					// parcours des sous-niveaux
					// on va faire ca dans l'ordre des cles
					TreeSet<String> orderedQuarters=new TreeSet<String>();
					orderedQuarters.addAll(quarterSpans);
					for(String quarterSpan:orderedQuarters){
						PortletTimeCrossTabHeaderSpan headerQuarterSpan = headerYearSpan.getSpan(quarterSpan);
						sbColSpans.append(headerQuarterSpan.getFields().size());
						sbColSpans.append("_S_").append(headerQuarterSpan.getTitle());
						sbColSpans.append(",");
					}
				}
				// les TOTAUX sont sur une autre ligne
				sbColSpans.append(" ");
			}	
			else if(properties.getTimeLevel()==1) {
				// At level 1 an extra leading comma is added before the first-level span entries.
				sbColSpans.append(",");
				// les entetes du premier niveau sont pris dans l'ordre des cles
				Set<String> keySet = tableData.getHeaderSpans().keySet();
				// on va faire ca dans l'ordre des cles
				TreeSet<String> orderedQuarters=new TreeSet<String>();
				orderedQuarters.addAll(keySet);
				for(String quarterSpan:orderedQuarters){
					PortletTimeCrossTabHeaderSpan headerQuarterSpan = tableData.getHeaderSpans().get(quarterSpan);
					sbColSpans.append(headerQuarterSpan.getFields().size());
					sbColSpans.append("_S_").append(headerQuarterSpan.getTitle());
					sbColSpans.append(",");
				}
				// les TOTAUX sont sur une autre ligne
				sbColSpans.append(" ");
			}
		}

		JSONArray dataJSON=new JSONArray();
		for(int row=0;row<tableData.getNbRows();row++){
			JSONObject objJSON=new JSONObject();
			
			// on materialise chaque bloc d'info par sa cle
			int indexCol = 1;
			// les informations de regroupement
			for(int groupBy=0;groupBy<nbGroupBy;groupBy++) {
				String groupByProperty = tableData.getGroupByNames()[groupBy];
				objJSON.put("col"+(indexCol++),new JSONString(String.valueOf(tableData.getValue(row, groupByProperty))));
			}
			
			// les valeurs de periodes
			for(int i=0;i<tableData.getColsName().length;i++){
				String colProperty = tableData.getColsName()[i];
				objJSON.put("col"+(indexCol++),new JSONString(String.valueOf(tableData.getValue(row, colProperty))));
			}
			objJSON.put("col"+(indexCol++),new JSONString(String.valueOf(tableData.getValue(row, "total"))));
			dataJSON.set(row, objJSON);
		}

		JSONObject propertiesJSON= new JSONObject();
		propertiesJSON.put("format", new JSONString(format));
		// les colonnes : colonnes de regroupement + colonnes de periodes + 1 colonne de total general
		propertiesJSON.put("nbColumns", new JSONNumber(nbGroupBy + tableData.getColsName().length+1));
		// Each optional descriptor is only sent when its builder holds something.
		if(sbColTitles.length()>0) propertiesJSON.put("colTitles", new JSONString(sbColTitles.toString()));
		if(sbColAligns.length()>0) propertiesJSON.put("colAligns", new JSONString(sbColAligns.toString()));
		if(sbColSpans.length()>0) propertiesJSON.put("colSpans", new JSONString(sbColSpans.toString()));

		CXServicesUtils.getUtilsService().exportData(propertiesJSON.toString(), dataJSON.toString(), new CxfAsyncCallback<String>() {

			@Override
			protected void doOnSuccess(String tempFileName) {
				if (tempFileName!=null) {
					// on a bien recupere le resultat
					// trouver comment ouvrir la fenetre de facon moins programmee
					Window.open(CxfClientUtils.getCXImgURL("cxtemp", tempFileName),"test","");
				}
			}
		});
	}


	@Override
	public JSONObject getJSONObject() {
		JSONObject result=super.getJSONObject();
		
		if (properties.getCountObjectName()!=null) {
			// on persiste les donnees
			result.put("count", new JSONString(properties.getCountObjectName()));
			if (properties.getAggregateFunction()!=null) {
				result.put("aggFunc", new JSONString(properties.getAggregateFunction()));
			}
			if (properties.getAggregateProperty()!=null) {
				result.put("aggProp", new JSONString(properties.getAggregateProperty()));
			}	
			if (properties.getDateProperty()!=null) {
				result.put("dateProp", new JSONString(properties.getDateProperty()));
			}	
			if (properties.getRowProperty()!=null) {
				result.put("rowProp", new JSONString(properties.getRowProperty()));
			}
			result.put("timeLevel", new JSONNumber(properties.getTimeLevel()));
			result.put("nbCols", new JSONNumber(properties.getNbCols()));
			result.put("largCol", new JSONNumber(properties.getLargeurCols()));
			if (properties.getStartDate()!=null) {
				// The start date is saved as yyyyMMdd, for example 20240315, and is read back in
				// the same format by getFromJSON.
				result.put("startDate",  new JSONString(DateTimeFormat.getFormat("yyyyMMdd").format(properties.getStartDate())));
			}
			// The relative start date is persisted alongside the absolute one and takes precedence
			// on the next refresh.
			if (startDateRel!=null) {
				result.put("startDateRel", new JSONString(startDateRel));
			}
			
			// on persiste aussi les conditions
			if(condition!=null) {
				// Criteria are stored as a JSON string inside the portlet JSON.
				String jsonCondition=CxfClientUtils.criteriaToJSON(condition);
				result.put("cond", new JSONString(jsonCondition));
			}
		}
		
		return result;
	}

	@Override
	public CxfPortletWin getFromJSON(JSONObject jsonObject) {
		super.getFromJSON(jsonObject);
		// la recuperation est une operation unitaire
		if (jsonObject.containsKey("count")) {
			properties.setCountObjectName(jsonObject.get("count").isString().stringValue());
		}	
		if (jsonObject.containsKey("aggFunc")) {
			properties.setAggregateFunction(jsonObject.get("aggFunc").isString().stringValue());
		}
		else {
			// en principe on l'a toujours
			properties.setAggregateFunction("count");
		}
		if (jsonObject.containsKey("aggProp")) {
			properties.setAggregateProperty(jsonObject.get("aggProp").isString().stringValue());
		}	
		if (jsonObject.containsKey("dateProp")) {
			properties.setDateProperty(jsonObject.get("dateProp").isString().stringValue());
		}	
		if (jsonObject.containsKey("rowProp")) {
			properties.setRowProperty(jsonObject.get("rowProp").isString().stringValue());
		}

		if (jsonObject.containsKey("timeLevel")) {
			// JSON numbers are doubles, so they are truncated to int here.
			properties.setTimeLevel((int)jsonObject.get("timeLevel").isNumber().doubleValue());
		}
		if (jsonObject.containsKey("nbCols")) {
			properties.setNbCols((int)jsonObject.get("nbCols").isNumber().doubleValue());
		}
		if (jsonObject.containsKey("largCol")) {
			properties.setLargeurCols((int)jsonObject.get("largCol").isNumber().doubleValue());
		}
		if (jsonObject.containsKey("startDate")) {
			// Parsing with the same yyyyMMdd pattern keeps only the logical date, with no time
			// part.
			properties.setStartDate(CxfGwtRpcDataSource.validateDate(DateUtil.getLogicalDateOnly(DateTimeFormat.getFormat("yyyyMMdd").parse(jsonObject.get("startDate").isString().stringValue()))));
		}
		if (jsonObject.containsKey("startDateRel")) {
			startDateRel = jsonObject.get("startDateRel").isString().stringValue();
		}
		// on recupere les conditions
		if(jsonObject.containsKey("cond")) {
			try {
				String strCondition=jsonObject.get("cond").isString().stringValue();
				 condition=CxfClientUtils.jsonToCriteria(strCondition);
			}
			catch(Exception e) {}
		}
		return this;
	}

	public static PortletFactory<TimeCrossTabPortlet> getFactory() {
		return new PortletFactory<TimeCrossTabPortlet>() {

			@Override
			public String getKey() {
				// la cle est le label de base
				return "cxfPortlet.timeCrossTabPortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletTimeCrossTab.png";
			}

			@Override
			public Class<TimeCrossTabPortlet> getPortletClass() {
				return TimeCrossTabPortlet.class;
			}

			@Override
			public TimeCrossTabPortlet createPortlet() {
				// c'est nous qui faisons la creation
				return new TimeCrossTabPortlet();
			}

			@Override
			public boolean isSingleton() {
				// Several instances of this portlet may coexist.
				return false;
			}
		};
	}

}
