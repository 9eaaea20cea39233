package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IDetailViewInitAdapter;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.views.IPopupActionsAdapter;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.DynamicTableDSClient;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicListView extends CxfListViewObject {

	/**
	 * Listview pour tables
	 * 		Surcharge ListView avec records dynamiques
	 */
	public DynamicListView(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		super(ds, initHandler);
	}

	/* Retourne les colonnes par défaut
   	 * 
   	 * Par défaut affiche toutes les colonnes de la datasource mais surchargé ici!
   	 * 
   	 ********************************************************************** */
	@Override
	public ListGridField[] getListeColumns() {
		// Récupère fieldSet objet pour renseigner colonnes
		CdsTableInfo tableDescInfo = getTableDescInfo();
		// The array is sized from the datasource fields, and the loop below fills one column per
		// field in the same order. Every slot is filled because the final else branch falls back
		// to a text column.
		ListGridField[] listeColumns = new ListGridField[listDS.getFields().length];
		// Remplir combinant description DataSource et description fields
		int i = 0;
		for (DataSourceField dsField : listDS.getFields()) {
			// The datasource field name is "<prefix>_<field>". Stripping prefix length + 1
			// characters gives the name used in the table description. If a field name does not
			// follow this pattern, substring throws or the lookup returns null.
			ICustomFieldInfo descInfo = CxfSharedUtils.getField(tableDescInfo, dsField.getName().substring(listDS.getPrefix().length() + 1));
			if (dsField.getType() == FieldType.TEXT) {
				// A TEXT field becomes an image column only when its description says IMAGE.
				// Without a description, it stays a plain text column.
				if (descInfo != null && CxfSharedUtils.DataType.IMAGE.equals(descInfo.getDataTypeAPP())) {
					listeColumns[i] = new CXImageListField(listDS, dsField.getName(), !dsField.getHidden());
				} else {
					listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
				}
			} else if (dsField.getType() == FieldType.INTEGER) {
				listeColumns[i] = new CXIntegerListField(listDS, dsField.getName(), !dsField.getHidden());
			} else if (dsField.getType() == FieldType.FLOAT) {
				listeColumns[i] = new CXDoubleListField(listDS, dsField.getName(), !dsField.getHidden());
			} else if (dsField.getType() == FieldType.DATE) {
					listeColumns[i] = new CXDateListField(listDS, dsField.getName(), !dsField.getHidden());
			} else if (dsField.getType() == FieldType.DATETIME) {
				listeColumns[i] = new CXDateTimeListField(listDS, dsField.getName(), !dsField.getHidden());
			} else if (dsField.getType() == FieldType.BOOLEAN) {
				listeColumns[i] = new CXCheckboxListField(listDS, dsField.getName(), !dsField.getHidden());
			} else {
				listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			
			// Descriptions table dynamique
			if (descInfo != null) {
				// SI non editable en saisie
				if (descInfo.getEditableInSaisie().intValue() == 0) {
					listeColumns[i].setCanEdit(false);
				}
				// Le champ file n'affiche rien par défaut
				if (CxfSharedUtils.DataType.FILE.equals(descInfo.getDataTypeAPP())) {
					listeColumns[i].setHidden(true);
				}
			}
			i++;
		}
		return listeColumns;
	}
	
	/* Fonctions par défaut
   	 * 
   	 ********************************************************************** */
	/**
	 * ATTENTION surcharge car tient compte champs custom pour email
	 */
	@Override
	protected boolean doHasEmail() {
		CdsTableInfo tableDescInfo = getTableDescInfo();
			
		// SI pas d'information on prend défaut
		if (tableDescInfo == null) {
			return false;
		}
		
		// On regarde champ email
		for (ICustomFieldInfo fieldInfo : tableDescInfo.getCustomFields()) {
			if ("email".equals(fieldInfo.getVisualComponent())) {
				return true;
			}
		}
		return false;
	}

	// Fonction pour init grille (sert à l'extension pour surcharger le comportement par défaut)
	@Override
	protected void doInitListe() {
		CdsTableInfo tableDescInfo = getTableDescInfo();
		if (tableDescInfo == null) {
			return;
		}
		
		// GESTION SUMMARY ROW
		boolean hasSummary = false;
		// Ordre sommation
		StringBuilder sb = new StringBuilder();
		// This builds the aggregate list sent to the server as comma-separated "function(field)"
		// entries. For example, sum on "qty" and avg on "price" give "sum(qty),avg(price)". Only
		// INTEGER and DOUBLE fields with a summary function take part.
		for (CdsTableFieldInfo descInfo: tableDescInfo.getFields()) {
			if (CxfSharedUtils.DataType.INTEGER.equals(descInfo.getDataTypeAPP()) 
					|| CxfSharedUtils.DataType.DOUBLE.equals(descInfo.getDataTypeAPP())) {
				if (descInfo.getSummaryFunction() != null) {
					hasSummary = true;
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(descInfo.getSummaryFunction());
					sb.append("(");
					sb.append(descInfo.getNameAPP());
					sb.append(")");
				}
			}
		}
		// SI à faire
		if (hasSummary) {
			// Force datasource avec service agrégat
			if (listDS instanceof DynamicTableDS) {
				laListe.setSummaryRowDataSource(listDS);
				laListe.setSummaryRowFetchRequestProperties(new CxfDSRequest().addGetAgregate(sb.toString()));
			}
			// AVANT que le datasource ne soit initialisé on doit positionner les summary
			laListe.setShowGridSummary(true);
			laListe.setShowGroupSummary(true);
			laListe.setShowGroupSummaryInHeader(true);
			// Méthode de calcul par défaut
			for (ListGridField colonne: laListe.getFields()) {
				colonne.setShowGroupSummary(false);
				colonne.setShowGridSummary(false);
				// Column names carry the datasource prefix plus one separator, so the first prefix
				// length + 1 characters are stripped. For example, prefix "T12" and column
				// "T12_amount" look up the field "amount".
				ICustomFieldInfo descInfo = CxfSharedUtils.getField(tableDescInfo, colonne.getName().substring(listDS.getPrefix().length() + 1));
				if (descInfo != null && (colonne.getType() == ListGridFieldType.INTEGER || colonne.getType() == ListGridFieldType.FLOAT) && descInfo.getSummaryFunction() != null) {
					colonne.setShowGroupSummary(true);
					colonne.setShowGridSummary(true);
					colonne.setSummaryFunction(descInfo.getSummaryFunction());
					hasSummary = true;
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(descInfo.getSummaryFunction());
					sb.append("(");
					sb.append(descInfo.getNameAPP());
					sb.append(")");
				}
			}
		}
		
		// GESTION RECORD EXTENSION
		if (tableDescInfo.getChildTableId() != null && tableDescInfo.getChildTableId() >= 0) {
			// Initialise extension
			if (initHandler instanceof IListViewInitChildAdapter) {
				// SI liste en mode view
				if (((IListViewInitChildAdapter)initHandler).isModeView()) {
					// (AVANT paintComponent donc 1er onDataArrive)
					laListe.setCanExpandRecords(true);
				}
			} else {
				// Positionnement canExpand AVANT paintComponent donc 1er onDataArrive
				laListe.setCanExpandRecords(true);
			}
		}
		
	}

	/**
	 * Retourne la table info courante suivant type datasource
	 * @return
	 */
	private CdsTableInfo getTableDescInfo() {
		CdsTableInfo tableDescInfo = null;
		if (listDS instanceof DynamicTableDS) {
			tableDescInfo = ((DynamicTableDS)listDS).getTableDescInfo();
		} else if (listDS instanceof DynamicTableDSClient) {
			tableDescInfo = ((DynamicTableDSClient)listDS).getTableDescInfo();
		}
		return tableDescInfo;
	}

	/**
	 * Fonction pour créer RecordExtension
	 */
	@Override
	protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
		final CdsTableInfo tableDescInfo = getTableDescInfo();
		// No expansion panel is built without a description or without a child table id. A child
		// table id of 0 is treated as none.
		if (tableDescInfo == null
				|| tableDescInfo.getChildTableId() == null
				|| tableDescInfo.getChildTableId() == 0) {
			return null;
		}
		
		// This is the primary key of the expanded row. The child list is filtered on it through
		// the forced criteria below.
		final Integer parentId = theRecord.getAttributeAsInt(listDS.getCxPKAttribute());
		
		// Construction nouvelle datasource
		DynamicTableDS childDS = DynamicTableDS.getInstance(tableDescInfo.getChildTableId());
		// Détermine champ de jointure
		CdsTableInfo childTableDesc = childDS.getTableDescInfo();
		String childForeignField = null;
		// The join field is the first child field of type FILE whose foreign object is this
		// table's id. getForeignObject is unboxed, so a FILE field with a null foreign object
		// throws here.
		for (CdsTableFieldInfo childFieldDescInfo : childTableDesc.getFields()) {
			if (CxfSharedUtils.DataType.FILE.equals(childFieldDescInfo.getDataTypeAPP())  // foreign
					&& childFieldDescInfo.getForeignObject().intValue() == tableDescInfo.getId().intValue()) { // parent
				// On a descinfo qui correspond
				childForeignField = childFieldDescInfo.getNameAPP();
				break;
			}
		}
		// SI pas trouvé
		if (childForeignField == null) {
			// On s'en va
			return null;
		}
		// The child criterion must use the prefixed datasource name, "<childPrefix>_<field>", not
		// the bare field name.
		final String childForeignFieldName = new StringBuilder(String.valueOf(childDS.getPrefix())).append("_").append(childForeignField).toString();
		
		// Initialisation component enfant => se prend son forced criteria basé sur chargement parent (mode 1)
		IListViewInit initChildHandler = new IListViewInitChildAdapter(1) {
			// On met ds critères forcés le parent sélectionné
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria(childForeignFieldName, OperatorId.EQUALS, parentId);
			}
			// On cache toolbar
			public boolean getListShowMainToolbar() {
				return false;
			}
		};
		DynamicListView childListView = new DynamicListView(childDS, initChildHandler);
		childListView.setHeight(350);
		return childListView;
	}	

	// On affiche boutons imports par défaut
	@Override
	protected boolean haveImport() {
		return true;
	}	
	// On n'affiche pas boutons detecter duplicate
	@Override
	protected boolean haveDetectDuplicate() {
		return false;
	}	
	
	/**
	 * Fonction pour donner le nom (code) d'un écran
	 * ATTention surchargé pour avoir nom en fonction du bean
	 * @return
	 */
	@Override
	protected String doGetTitleForFavoris() {
		return new StringBuilder(String.valueOf(listDS.getCxObjectTitle()))
			.append(" ")
			.append(CxfTraductClient.getString("all.liste"))
			.toString();
	}

	/* Création des boutons de la mainToolbar après initialisation par la super classe
   	 * 
	 ********************************************************************** */
	@Override
	protected void doInitToolbarButtonsAfter() {
		// Information table dynamique
		CdsTableInfo tableDescInfo = getTableDescInfo();
		if (tableDescInfo == null) {
			return;
		}
		// Boucle sur les champs
		for (final CdsTableFieldInfo fieldDescInfo : tableDescInfo.getFields()) {
			// SI lot demandé
			if (fieldDescInfo.getCreateLOT().intValue() == 1) {
				String fieldTitle = listDS.getCxFieldTitle(new StringBuilder(String.valueOf(listDS.getPrefix())).append("_").append(fieldDescInfo.getNameAPP()).toString());
				// Separator
				mainToolbar.addSeparator();
				// Bouton
				ToolStripButton tbCreateLOT = new ToolStripButton(new StringBuilder(String.valueOf(CxfTraductClient.getString("all.createLOT"))).append(" ").append(fieldTitle).toString());
				tbCreateLOT.addClickHandler(new ClickHandler() {
				
					// fieldDescInfo is final per loop iteration, so each button opens the
					// selection for its own field.
					public void onClick(ClickEvent event) {
						// Sélection objet parent
						selectForCreateLOT(fieldDescInfo);
					}
	
				});
				mainToolbar.addButton(tbCreateLOT);
			}
		}
	}

	/**
	 * Affiche fenêtre pour sélectionner le foreign sélection
	 */
	protected void selectForCreateLOT(final CdsTableFieldInfo fieldDescInfo) {
		// On récupère l'objet
		final DynamicTableDS foreignDS = DynamicTableDS.getInstance(fieldDescInfo.getForeignObject());
		// Critère de sélection sur foreign
		final AdvancedCriteria foreignCriteria = foreignDS.getCriteriaFromJSONServerCriteria(fieldDescInfo.getForeignCriteria());
		
		// Information SI édition le formulaire courant
		final Record formInitialValues = ((IListViewActionsLinkedAdapter)actionHandler).getFormInitialValues();

		// Instantiation fenêtre de sélection
		new WinSelectFromView(new IPopupActionsAdapter() {
			// On est en mode sélection d'un/plusieurs objet
			@Override
			public void doSelect(Record[] selRecords) {
				// SI pas de sélection
				if (selRecords == null || selRecords.length==0) {
					// On dégage
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
					return;
				}
				
				// Constitution critères
				AdvancedCriteria filterCriteria = null;
				// With several selected rows, the per-row id criteria are combined with OR. A
				// single row uses its criterion directly.
				if (selRecords.length != 1) {
					// Si plusieurs
					AdvancedCriteria[] criterias = new AdvancedCriteria[selRecords.length];
					for (int i=0; i<criterias.length; i++) {
				   		criterias[i] = foreignDS.getFindByIdCriteria(selRecords[i]);
					}
					// (crit. OR avec tableau d'autre crit.)
					filterCriteria = new AdvancedCriteria(OperatorId.OR, criterias);
				} else {
					// Sinon
					filterCriteria = foreignDS.getFindByIdCriteria(selRecords[0]);
				}
				
				// A ce stade on a critères correspondants aux ligne(s) parentes
				saisieInitValuesForCreateLOT(fieldDescInfo, filterCriteria);
			}

			// On est en mode filtre
			@Override
			public void selectCriteria(AdvancedCriteria searchCriteria) {
				// On initialise à partir du/des critères
				saisieInitValuesForCreateLOT(fieldDescInfo, searchCriteria);
			}
			
		},
			// Nom de la classe Bean utilisé
			foreignDS.getCxObjectName(),
			// ViewInit
			new IViewInitialisationAdapter(){
				@Override
				public AdvancedCriteria getListForcedCriteria() {
					// With no foreign criteria, the selection window is unfiltered. Without a
					// parent form, the criteria are used as stored, without substituting form
					// values.
					if (foreignCriteria == null) {
						return null;
					}
					// SI pas de formulaire parent on s'en va
					if (formInitialValues == null) {
						return foreignCriteria;
					}
					
					// Tranformation critères
					try {
						// Création VM sur base valeurs du formulaire
						CXValuesManager newVM = new CXValuesManager();
						newVM.setValues(formInitialValues.toMap());
						
						return transformCriteria(foreignCriteria, newVM);
						
					} catch (Exception e) {
						CxfClientUtils.say(e.getMessage());
					}
					return null;
				}
				@Override
				public boolean getShowInPopup() { 
					return true;
				}
				// On affiche checkbox
				@Override
				public boolean getListShowCheckboxes() {
					return true;
				}
				// Mode d'ouverture 3
				@Override
				public int getOpenMode() { 
					return 3;
				}
			}
		);	
	}

	/**
	 * This opens a detail form in a popup to enter the values shared by every row created in the
	 * batch. The field linked to the chosen foreign rows is disabled because its value comes from
	 * each foreign row.
	 */
	protected void saisieInitValuesForCreateLOT(final CdsTableFieldInfo fieldDescInfo, final AdvancedCriteria foreignCriteria) {
		// Pour blocage
		final String fieldName = new StringBuilder(String.valueOf(listDS.getPrefix())).append("_").append(fieldDescInfo.getNameAPP()).toString();
		// Recherche formulaire détail par défaut
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(listDS.getCxObjectName());
		// This cast assumes the factory registered for this object is a DynamicAllViewsFactory.
		// Any other factory throws ClassCastException.
		DynamicAllViewsFactory allViewFactory = (DynamicAllViewsFactory) dsFactory;
		
		// Initialiser la view (mode 1)
		final DynamicDetailView dvProfil = new DynamicDetailView(allViewFactory.getScreenInfo(), listDS, null, 1, 
				new IDetailViewInitAdapter() {
				// On affiche en popup
				@Override
				public boolean getShowInPopup() { return true; }
				// Champ associé avec critère doit être en lecture seule
				public Collection<String> getFormDisabledValues() { 
					return Arrays.<String>asList(fieldName);
				}
			}
			// Appel à surcharge avec méthode BeforeSave retour false
			){
			// Surcharge beforesave pour appel à execute
			@Override
			protected boolean doBeforeSave() {
				// Returning false stops the normal save. The entered values are read from the
				// form, the popup is closed, and the batch creation runs instead.
				super.doBeforeSave();
				// Transforme valeur en une table dynamic
				DynamicTableInfo initialValues = null;
				if (listDS instanceof DynamicTableDS) {
					initialValues = ((DynamicTableDS)listDS).getObjectFromVM(currentVm);
				} else {
					// Any datasource that is not a DynamicTableDS is cast to DynamicTableDSClient
					// here.
					initialValues = ((DynamicTableDSClient)listDS).getObjectFromVM(currentVm);
				}
				// On ferme popup
				destroyIfPopup();
				// On execute commande pour création
				executeCreateLOT(fieldDescInfo, initialValues, foreignCriteria);
				return false;
			}
		};
		// Saisie de l'objet dans une fenêtre
		new WinShowObject(dvProfil, new StringBuilder(String.valueOf(listDS.getCxObjectTitle()))
					.append(" : ")
					.append(CxfTraductClient.getString("all.createLOT"))
					.toString(),
					dvProfil.getMinPopupWidth(), 
					dvProfil.getMinPopupHeight()
			);	
	}

	/**
	 * Fonction pour création LOT à partir d'un objet et d'un critère
	 * @param fieldDescInfo
	 * @param initialValues
	 * @param foreignCriteria
	 */
	protected void executeCreateLOT(final CdsTableFieldInfo fieldDescInfo, final DynamicTableInfo initialValues, final AdvancedCriteria foreignCriteria) {
		// SI archi client
		if (listDS instanceof DynamicTableDSClient) {
			executeCreateLOTForClient(fieldDescInfo, initialValues, foreignCriteria);
			return;
		}
		
		// Récupération informations servant au filtre
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(fieldDescInfo.getForeignObject()));
		CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
		// On transforme en critère serveur
		final List<CxfCriteriaInfo> foreignFilter = foreignDS.transformCriteriaForServer(foreignCriteria, null);
		
		// On fait un count sur tous ces enfants
		((DynamicTableDS)foreignDS).getServiceAsync().count(
				new CxfHashMap().add("tableId", new StringBuilder().append(fieldDescInfo.getForeignObject()).toString()),
				foreignFilter,
				// Nombre d'enregistrements
				new CxfAsyncCallback<Integer>(false) {

					@Override
					protected void doOnSuccess(Integer nbForeigns) {
						
						// SI pas possible
						CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
						if (tableDescInfo == null) {
							return;
						}
						
						// ID Progress
						String progressId = new StringBuilder(String.valueOf(listDS.getCxObjectName())).append(".createLOT").toString();
						// The table id is passed both to pick the service and as the "tableId"
						// parameter, as a decimal string.
						DynamicTableDS lotDS = DynamicTableDS.getInstance(tableDescInfo.getId());

						// Appel avec bloquage progress bar
						lotDS.getServiceAsync().createLOT(
								fieldDescInfo.getNameAPP(),
								initialValues,
								foreignFilter,
								// paramètres table
								new CxfHashMap().add("tableId", new StringBuilder().append(tableDescInfo.getId()).toString()), 
								// Résultat création
								new CxfAsyncCallback<Map<String, Integer>>() {
									@Override
									protected void doOnSuccess(Map<String, Integer> rapportList) {
										// On ferme progress bar
										WinProgressBar.end();
										// On recharge la liste pour voir
										refresh();
										// Affiche résultat
										WinShowResults.showResults(rapportList);
									}
								}
							);	
						
						// On fait wait
						CxfClientUtils.showWorkProgress(progressId, nbForeigns);
					}
					
				}
			);
	}

	/**
	 * Fonction pour création LOT à partir d'un objet et d'un critère
	 * Version pour DS client : les lignes créées sont ajoutées à la datasource client
	 * @param fieldDescInfo
	 * @param initialValues
	 * @param foreignCriteria
	 */
	protected void executeCreateLOTForClient(final CdsTableFieldInfo fieldDescInfo, final DynamicTableInfo initialValues, final AdvancedCriteria foreignCriteria) {
		
		// Récupération informations servant au filtre
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(fieldDescInfo.getForeignObject()));
		CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
		// On transforme en critère serveur
		final List<CxfCriteriaInfo> foreignFilter = foreignDS.transformCriteriaForServer(foreignCriteria, null);
		
		// On fait un count sur tous ces enfants
		((DynamicTableDS)foreignDS).getServiceAsync().count(
				new CxfHashMap().add("tableId", new StringBuilder().append(fieldDescInfo.getForeignObject()).toString()),
				foreignFilter,
				// Nombre d'enregistrements
				new CxfAsyncCallback<Integer>(false) {

					@Override
					protected void doOnSuccess(Integer nbForeigns) {
						
						// SI pas possible
						CdsTableInfo tableDescInfo = getTableDescInfo();
						if (tableDescInfo == null) {
							return;
						}
						
						// ID Progress
						String progressId = new StringBuilder(String.valueOf(listDS.getCxObjectName())).append(".createLOT").toString();
						DynamicTableDS lotDS = DynamicTableDS.getInstance(tableDescInfo.getId());

						// Appel avec bloquage progress bar
						lotDS.getServiceAsync().createLOTForClient(
								fieldDescInfo.getNameAPP(),
								initialValues,
								foreignFilter,
								// paramètres table
								new CxfHashMap().add("tableId", new StringBuilder().append(tableDescInfo.getId()).toString()), 
								// Lignes créées
								new CxfAsyncCallback<List<DynamicTableInfo>>() {
									@Override
									protected void doOnSuccess(List<DynamicTableInfo> result) {
										// On ferme progress bar
										WinProgressBar.end();
										// On ajoute chaque enregistrement
										for (DynamicTableInfo ligne : result) {
											((DynamicTableDSClient)listDS).addData(ligne);
										}
										// On rafraichit la liste
										refresh();
									}
								}
							);	
						
						// On fait wait
						CxfClientUtils.showWorkProgress(progressId, nbForeigns);
					}
									
				}
			);
	}
	
	/**
	 * Tranforme critère de requête avec les valeurs du ValuesManager
	 * @param criteria
	 * @param vm
	 * @return AdvancedCriteria
	 */
	@SuppressWarnings("deprecation")
	private AdvancedCriteria transformCriteria(Criterion criteria, ValuesManager vm) {
		if (listDS instanceof DynamicTableDS) {
			return ((DynamicTableDS)listDS).transformCriteriaWithVMValues(criteria, vm);
		} else {
			// DynamicTableDSClient
			DynamicTableDS mainDS = (DynamicTableDS)((DynamicTableDSClient)listDS).getDataSource();
			return mainDS.transformCriteriaWithVMValues(criteria, vm);
		}
	}
	
}
