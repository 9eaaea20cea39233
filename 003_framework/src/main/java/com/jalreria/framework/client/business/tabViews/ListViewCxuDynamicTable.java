package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.business.CxuDynamicTableDSClient;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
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
import com.jalreria.framework.client.views.IListViewFactory;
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
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DSResponse;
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
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ListViewCxuDynamicTable extends CxfListViewObject {
	public ListViewCxuDynamicTable(final CxfGwtRpcDataSource listDS, final IListViewInit initHandler) {
		super(listDS, initHandler);
		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}
	

	/**
	 * Initialiser les colonnes de la liste
	 * a partir des fields du dataSource
	 */
	boolean editableAsChild = false;
	/**
	 * Sets editableAsChild as a side effect. doCreateExpansionComponent reads it later, so this
	 * method must run before any row is expanded.
	 */
	@Override
	public ListGridField[] getListeColumns()
	{
		// Définir s'il y a des colonnes editable
		editableAsChild = initHandler instanceof IListViewInitChildAdapter
				&& !((IListViewInitChildAdapter) initHandler).isModeView();
		
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		// One column per data source field, in the same order. Every branch below assigns
		// listeColumns[i], so no slot stays null.
		ListGridField[] listeColumns=new ListGridField[listDS.getFields().length];
		int i = 0;
		for (DataSourceField dsField : listDS.getFields())
		{
			// Grid field names are "<prefix>_<name>", so the prefix length plus one for the
			// underscore is stripped to look up the table description. A field not named that way
			// gets a null descInfo and keeps the plain column type.
			CxuTableFieldDescInfo descInfo = tableDescInfo.getField(dsField.getName().substring(listDS.getPrefix().length() + 1));
			if (dsField.getType() == FieldType.TEXT)
			{
				if (descInfo != null && CxfSharedUtils.DataType.IMAGE.equals(descInfo.getType()))
					listeColumns[i] = new CXImageListField(listDS, dsField.getName(), !dsField.getHidden());
				else
					listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
			}
			else if (dsField.getType() == FieldType.INTEGER)
				listeColumns[i] = new CXIntegerListField(listDS, dsField.getName(), !dsField.getHidden());
			else if (dsField.getType() == FieldType.FLOAT)
				listeColumns[i] = new CXDoubleListField(listDS, dsField.getName(), !dsField.getHidden());
			else if (dsField.getType() == FieldType.DATE)
				listeColumns[i] = new CXDateListField(listDS, dsField.getName(), !dsField.getHidden());
			else if (dsField.getType() == FieldType.DATETIME)
				listeColumns[i] = new CXDateTimeListField(listDS, dsField.getName(), !dsField.getHidden());
			else if (dsField.getType() == FieldType.BOOLEAN)
			{
				listeColumns[i] = new CXCheckboxListField(listDS, dsField.getName(), !dsField.getHidden());
				// Si la liste est editable, recalculer les champs liés au cas ou l'utilisateur modifie les checkbox
				if(editableAsChild)
				{
					// Checkbox cells toggle on a single click only when editable as a child;
					// otherwise they stay read-only.
					listeColumns[i].setCanToggle(true);
					listeColumns[i].addCellSavedHandler(new CellSavedHandler() {
						@Override
						public void onCellSaved(final CellSavedEvent event) {
							// The recalculation is deferred so it runs after the grid has stored
							// the toggled value in the record; run at once, it would read the
							// value from before the click.
							Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() { @Override public void execute() {
								// The column number is turned back into a field name through the
								// grid, so the formulas know which field changed.
								recalculateRelatedFields(event.getRecord(), laListe.getFieldName(event.getColNum()));
							}});
						}
					});
				}
			}
			else
				listeColumns[i] = new CXTextListField(listDS, dsField.getName(), !dsField.getHidden());
			
			// Appliquer editableInSaisie et masquer les champs de type fichier
			if (descInfo != null)
			{
				// An editableInSaisie of 0 locks the column even when the grid itself is editable.
				if(descInfo.getEditableInSaisie() == 0)
					listeColumns[i].setCanEdit(false);
				// File-type fields are links to a parent document; they are hidden but still
				// present as columns.
				if (CxfSharedUtils.DataType.FILE.equals(descInfo.getType()))
					listeColumns[i].setHidden(true);
			}
			i++;
		}
		return listeColumns;
	}
	
	@Override
	protected boolean doHasEmail()
	{
		// vérifier si un des champs est de type email
		CxuTableDescInfo tableDescInfo = null;
		// The table description is read directly from a server-backed data source, but through the
		// wrapped data source for a client one. Any other data source type has no description and
		// reports no email.
		if(listDS instanceof CxuDynamicTableDS)
			tableDescInfo = listDS.getTableDesc();
		else if(listDS instanceof CxuDynamicTableDSClient)
			tableDescInfo = ((CxuDynamicTableDSClient) listDS).getDataSource().getTableDesc();
		if(tableDescInfo == null)
			return false;
		for(ICustomFieldInfo field : tableDescInfo.getCustomFields()) {
			if("email".equals(field.getVisualComponent()))
				return true;
		}
		return false;
	}
	
	/**
	 * Preparer les colonnes d'aggregats 
	 */
	@Override
	protected void doInitListe()
	{
		// Without a table description there are no aggregates and no row expansion.
		final CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo == null)
			return;
		
		// Mettre des champs calculés dans laListe
		boolean hasSummary = false;
		StringBuilder aggregateLabels = new StringBuilder();
		for (CxuTableFieldDescInfo descInfo : tableDescInfo.getFields())
		{
			// Only INTEGER and DOUBLE fields can carry a summary. A field with a summary function
			// "sum" on "amount" adds "sum(amount)" to the comma-separated list.
			if (CxfSharedUtils.DataType.INTEGER.equals(descInfo.getType()) || CxfSharedUtils.DataType.DOUBLE.equals(descInfo.getType()))
				if (descInfo.getSummaryFunction() != null)
				{
					hasSummary = true;
					if(aggregateLabels.length() > 0)
						aggregateLabels.append(",");
					aggregateLabels.append(descInfo.getSummaryFunction()).append("(").append(descInfo.getName()).append(")");
				}
		}
		
		// Initialiser les aggregats
		if (hasSummary)
		{
			// couches spécifiques du CxuDynamicTableDS et CxuDynamicTableDSServer
			if(listDS instanceof CxuDynamicTableDS)
			{
				// Only the server-backed data source asks the server for grid totals, passing the
				// aggregate list with the fetch. A client data source relies on the column summary
				// functions set below.
				laListe.setSummaryRowDataSource(listDS);
				laListe.setSummaryRowFetchRequestProperties(new CxfDSRequest().addGetAgregate(aggregateLabels.toString()));
			}
			
			laListe.setShowGridSummary(true);
			laListe.setShowGroupSummary(true);
			laListe.setShowGroupSummaryInHeader(true);
			
			// Mettre des aggregats calculés
			for (ListGridField colonne : laListe.getFields())
			{
				// Every column's summary is cleared first, so only numeric columns with a summary
				// function show a total.
				colonne.setShowGroupSummary(false);
				colonne.setShowGridSummary(false);
				ICustomFieldInfo descInfo = CxfSharedUtils.getField(tableDescInfo, colonne.getName().substring(listDS.getPrefix().length() + 1));
				if(descInfo != null && (colonne.getType() == ListGridFieldType.INTEGER || colonne.getType() == ListGridFieldType.FLOAT)) {
					if (descInfo.getSummaryFunction() != null) {
						colonne.setShowGroupSummary(true);
						colonne.setShowGridSummary(true);
						colonne.setSummaryFunction(descInfo.getSummaryFunction());
						hasSummary = true;
						if(aggregateLabels.length() > 0)
							aggregateLabels.append(",");
						// These labels use getNameAPP and are appended after the request
						// properties were already built, so they do not reach the server fetch.
						aggregateLabels.append(descInfo.getSummaryFunction()).append("(").append(descInfo.getNameAPP()).append(")");
					}
				}
			}
		}
		
		
		// Activer l'expansion
		if (tableDescInfo.getChildTableId() != null && tableDescInfo.getChildTableId() >= 0)
		{
			if (initHandler instanceof IListViewInitChildAdapter)
			{
				if (((IListViewInitChildAdapter) initHandler).isModeView())
					laListe.setCanExpandRecords(true);
			}
			else
				laListe.setCanExpandRecords(true);
			
			// Expansion is turned on whenever a child table id is set and is not negative,
			// whatever the handler's mode.
			laListe.setCanExpandRecords(true);
		}
	}
	
	// Possiblement appliquer l'exapnsion a un enfant
	@Override
	protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord)
	{
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		// A child table id of 0 or null means there is no child list. doInitListe still enables
		// expansion for 0, so such rows expand to nothing.
		if(tableDescInfo == null || tableDescInfo.getChildTableId() == null || tableDescInfo.getChildTableId().intValue() == 0)
			return null;
			
		// Créer le data source qui va afficher le contenu de l'enfant
		final Integer parentId = theRecord.getAttributeAsInt(listDS.getCxPKAttribute());
		String childListField = null;
		CxfGwtRpcDataSource childDS = null;
		if(listDS instanceof CxuDynamicTableDSClient) {
			childListField = ((CxuDynamicTableDSClient) listDS).getFieldChildList();
			// imbriquer les dataSources pour que les données enfants soient mises à jour dans les données parentes
			// FIXME simplifier cette approche pour les enfants qui n'ont pas d'enfants
			childDS = new CxuDynamicTableDSClient(tableDescInfo.getChildTableId());
			// The client child data source is seeded with the parent record's nested child array,
			// so child edits act on the parent's in-memory data.
			childDS.setCacheData(theRecord.getAttributeAsRecordArray(childListField));
			
		}
		else {
			childListField = ((CxuDynamicTableDS) listDS).getFieldChildList();
			childDS = CxuDynamicTableDS.getInstance(tableDescInfo.getChildTableId());
		}

		// Trouver le champ qui fait le lien vers un document parent
		final CxuTableDescInfo childTableDesc = childDS.getTableDesc();
		String childForeignField = null;
		for(CxuTableFieldDescInfo childFieldDescInfo : childTableDesc.getFields())
		{
			// The link to the parent is the first FILE field of the child whose foreign object is
			// this table's id. getForeignObject must not be null on child FILE fields, because
			// intValue() is called on it.
			if(CxfSharedUtils.DataType.FILE.equals(childFieldDescInfo.getType())
				&& childFieldDescInfo.getForeignObject().intValue() == tableDescInfo.getId())
			{
				childForeignField = childFieldDescInfo.getName();
				break;
			}
		}
		
		// S'il y a pas de lien vers un document, ne pas creer de vue enfant
		if(childForeignField == null) 
			return null;
		
		// FIXME OPT mettre en cache avec le record du parent
		final String childForeignFieldName = childDS.getPrefix() + "_" + childForeignField;
		
		// The argument 0 means editable and 1 means view mode, matching the isModeView checks; the
		// child inherits the parent's editability.
		IListViewInit initChildHandler = new IListViewInitChildAdapter(editableAsChild ? 0 : 1) {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				// The child list is always filtered to the rows whose link field equals the
				// expanded parent's primary key.
				return new AdvancedCriteria(childForeignFieldName, OperatorId.EQUALS, parentId);
			}

			@Override
			public boolean getListShowMainToolbar() {
				return false;
			}
		};
		final ListViewCxuDynamicTable childListView = new ListViewCxuDynamicTable(childDS, initChildHandler);
		childListView.setHeight(350);
		
		//FIXME ici gerer le cas de champs muli-valous dans une colonne qui sont enfants? 
		// Le cas simple ca peut etre gerer au niveau du recalculateRelatedFields. les grands enfants qui sont multi-valués? appeler le recalc du DS?

		// Si la liste est memoire et DS client, recuperer les données et les metter dans le record
		if(editableAsChild && listDS.hasChildRelatedFields() && listDS instanceof CxuDynamicTableDSClient)
		{
			IVoidCallback recalculateChildRelatedFieldsCallback = new IVoidCallback() {
				@Override
				public void execute() {
					String childListField = ((CxuDynamicTableDSClient) listDS).getFieldChildList();
					// The child grid's current rows are copied back into the parent record's
					// child-list attribute before the parent's formulas are recalculated.
					theRecord.setAttribute(childListField, (DataClass[]) childListView.getListGrid().getDataAsRecordList().toArray());
					recalculateChildRelatedFields(theRecord);
				}
			};
			// quand une ligne est sauvée (done in db) ou change dans le client, appliquer cet appel back
			((CxuDynamicTableDSClient) childDS).setSpecificCallback(recalculateChildRelatedFieldsCallback);
		}
		
		return childListView;
	}
	
	
	private void recalculateRelatedFields(final ListGridRecord theRecord, final String changedField) {
		// Formulas are always computed by the server-backed data source for this table id, even
		// when the list itself is client-backed.
		CxuDynamicTableDS mainDS = CxuDynamicTableDS.getInstance(listDS.getTableDesc().getId());
		mainDS.recalculateFormulas(theRecord, changedField, new IGenericCallback<Map<String, CxuDynamicValue>>() {
			@Override public void execute(Map<String, CxuDynamicValue> result) {
				// Actualiser les modifications de la ligne modifiée (la serveur n'envoie pas les noms à l'APP)
				int rowNum = laListe.getRecordIndex(theRecord);
				laListe.refreshRow(rowNum);
				// FIXME a pres on appel deux fois le calcul des formules des enfants? optimisation avec le success handler?
				listDS.updateData(theRecord, new CxfDSCallback() {
					@Override
					protected void doOnSuccess(DSResponse response) {
						// appeler le callback specific qui se trouve dans le ds properties
						((CxuDynamicTableDSClient) listDS).callSpecificCallback();
					}
				});
			}
		});
	}
	
	private void recalculateChildRelatedFields(final ListGridRecord theRecord) {
		// FIXME refactoriser celui-ci et le precedendt
		CxuDynamicTableDS mainDS = CxuDynamicTableDS.getInstance(listDS.getTableDesc().getId());
		// A null changed field asks for every formula to be recalculated, since any child row may
		// have changed.
		mainDS.recalculateFormulas(theRecord, null, new IGenericCallback<Map<String, CxuDynamicValue>>() {
			@Override public void execute(Map<String, CxuDynamicValue> result) {
				// Actualiser les modifications de la ligne modifiée (la serveur n'envoie pas les noms à l'APP)
				int rowNum = laListe.getRecordIndex(theRecord);
				// FIXME ici devrait recalculer les calculés enfants (calculés de la partie enfant)
				laListe.refreshRow(rowNum);
				listDS.updateData(theRecord);
			}
		});
	}
	
	
	@Override
	protected boolean haveImport() {
		return true;
	}
	@Override
	protected boolean haveDetectDuplicate() {
		return false;
	}

	
	/**
	 * Le nom pour l'affichage dans favoris
	 */
	@Override
	protected String doGetTitleForFavoris() {
		return listDS.getCxObjectTitle() + " " + CxfTraductClient.getString("all.liste");
	}
	
	
	/**
	 * Cache le bouton Créer pour les tables mappées
	 */
	@Override
	public boolean canCreate() {
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		// Mapped tables (isMapped == 1) cannot create, update or delete, whatever the parent class
		// allows.
		if(tableDescInfo != null && tableDescInfo.getIsMapped() == 1)
			return false;
		return super.canCreate();
	}
	
	/**
	 * Cache le modifier pour les tables mappées
	 */
	@Override
	public boolean canUpdate(Record theRecord) {
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if(tableDescInfo != null && tableDescInfo.getIsMapped() == 1)
			return false;
		return super.canUpdate(theRecord);
	}
	// Cache le supprimer pour les tables mappées
	@Override
	public boolean canDelete(Record theRecord) {
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if(tableDescInfo != null && tableDescInfo.getIsMapped() == 1)
			return false;
		return super.canDelete(theRecord);
	}
	
	
	/**
	 * Créer les boutons dans le toolbar standard de la liste,
	 * à partir des champs qui permettent la creation de LOT
	 */
	@Override
	protected void doInitToolbarButtonsAfter() {
		CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
		if (tableDescInfo == null)
			return;
		
		// Créer les LOT actions
		for (final CxuTableFieldDescInfo fieldDescInfo : tableDescInfo.getFields())
		{
			// One "create LOT" button is added per field flagged createLOT, each labelled with
			// that field's title.
			if(fieldDescInfo.getCreateLOT())
			{
				final String fieldTitle = listDS.getCxFieldTitle(listDS.getPrefix() + "_" + fieldDescInfo.getName());
				mainToolbar.addSeparator();
				ToolStripButton tbCreateLOT = new ToolStripButton(CxfTraductClient.getString("all.createLOT") + " " + fieldTitle);
				tbCreateLOT.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						selectForCreateLOT(fieldDescInfo);
					}
				});
				mainToolbar.addButton(tbCreateLOT);
			}
		}
	}

	
	/**
	 * Afficher un popup de selection de foreign
	 */
	protected void selectForCreateLOT(final CxuTableFieldDescInfo fieldDescInfo) {
		final CxuDynamicTableDS foreignDS = CxuDynamicTableDS.getInstance(fieldDescInfo.getForeignObject());
		final AdvancedCriteria foreignCriteria = foreignDS.getCriteriaFromJSONServerCriteria(fieldDescInfo.getForeignCriteria());
		// This cast assumes the action handler is an IListViewActionsLinkedAdapter whenever LOT
		// buttons exist; another handler type throws here.
		final Record formInitialValues = ((IListViewActionsLinkedAdapter) actionHandler).getFormInitialValues();
		
		// Ouvrir une fenetre de selection d'la table mappée
		new WinSelectFromView(new IPopupActionsAdapter() {
			@Override
			public void doSelect(Record[] selRecords) {
				if (selRecords == null || selRecords.length == 0) {
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
				} else {
					AdvancedCriteria filterCriteria = null;
					// Several selected rows become an OR of their id criteria; a single row uses
					// its id criterion directly.
					if (selRecords.length != 1) {
						AdvancedCriteria[] criterias = new AdvancedCriteria[selRecords.length];
						for (int i = 0; i < criterias.length; i++)
							criterias[i] = foreignDS.getFindByIdCriteria(selRecords[i]);
						filterCriteria = new AdvancedCriteria(OperatorId.OR, criterias);
					}
					else
						filterCriteria = foreignDS.getFindByIdCriteria(selRecords[0]);
					saisieInitValuesForCreateLOT(fieldDescInfo, filterCriteria);
				}
			}

			// Creer LOT ave le criter donné par la recheche
			@Override
			public void selectCriteria(AdvancedCriteria searchCriteria) {
				saisieInitValuesForCreateLOT(fieldDescInfo, searchCriteria);
			}

		}, foreignDS.getCxObjectName(), new IViewInitialisationAdapter()
		{
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				// The foreign criteria are resolved against the main form's current values. A
				// failed transform is shown to the user and the list is then left unfiltered.
				if(foreignCriteria == null)
					return null;
				if(formInitialValues == null)
					return foreignCriteria;
				try
				{
					CXValuesManager newVM = new CXValuesManager();
					newVM.setValues(formInitialValues.toMap());
					return transformCriteria(foreignCriteria, newVM);
				}
				catch (Exception e) 
				{
					CxfClientUtils.say(e.getMessage());
				}
				return null;
			}

			@Override
			public boolean getShowInPopup() {
				return true;
			}

			// Afficher la liste en mode selection checkbox 
			@Override
			public boolean getListShowCheckboxes() {
				return true;
			}
			@Override
			public int getOpenMode() {
				// Open mode 3 is passed to the selection view as is.
				return 3;
			}
		});
	}
	
	
	/**
	 * Methode surchargeable pour initialiser des valeurs par defaut a la saisie de LOT
	 * Ouvrir le form, et si pas d'annulation du form, appeler le serveur/batch pour creer le LOT
	 */
	protected void saisieInitValuesForCreateLOT(final CxuTableFieldDescInfo fieldDescInfo, final AdvancedCriteria foreignCriteria) {
		final String fieldName = listDS.getPrefix() + "_" + fieldDescInfo.getName();
		
		DetailViewCxuDynamicTable dvProfil = new DetailViewCxuDynamicTable(listDS, null, 1, new IDetailViewInitAdapter() {
			@Override
			public boolean getShowInPopup() {
				return true;
			}
			
			@Override
			public Collection<String> getFormDisabledValues() {
				// The LOT field is disabled in the form because the server fills it for each
				// selected foreign record.
				return Arrays.asList(fieldName);
			}
			
			// Init avec les valeurs de l'ecran principal
			@Override
			public Map<String, Object> getFormInitialValues() {
				if(actionHandler instanceof IListViewActionsLinkedAdapter) {
					Record initialValues = ((IListViewActionsLinkedAdapter) actionHandler).getFormInitialValues();
					if(initialValues != null)
						return initialValues.toMap();
				}
				return null;
			}
		})
		{
			// Un save qui ne sauve pas en DB, mais appelle le WS pour la creation de LOT des foreigns
			@Override
			protected boolean doBeforeSave() {
				// Returning false stops the normal save. The form values are instead sent to the
				// server as the initial values for each LOT row.
				super.doBeforeSave();
				
				CxuDynamicTableInfo initialValues = null;
				if(listDS instanceof CxuDynamicTableDS) //FIXME OPT MODIF move in the ds
					initialValues = ((CxuDynamicTableDS) listDS).getObjectFromVM(currentVm);
				else
					initialValues = ((CxuDynamicTableDSClient) listDS).getObjectFromVM(currentVm);
				
				// The popup is destroyed before the asynchronous call starts; the values were
				// already read from currentVm.
				destroyIfPopup();
				
				executeCreateLOT(fieldDescInfo, initialValues, foreignCriteria);

				return false;
			}
		};
		new WinShowObject(dvProfil,
						listDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("all.createLOT"), 
						dvProfil.getMinPopupWidth(), dvProfil.getMinPopupHeight());
	}
	
	
	/**
	 * Appeler le serveur pour creer les LOT
	 */
	protected void executeCreateLOT(final CxuTableFieldDescInfo fieldDescInfo, final CxuDynamicTableInfo initialValues, final AdvancedCriteria foreignCriteria) {
		if(listDS instanceof CxuDynamicTableDSClient)
			executeCreateLOTForClient(fieldDescInfo, initialValues, foreignCriteria);
		else {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(fieldDescInfo.getForeignObject()));
			final CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
			final List<CxfCriteriaInfo> foreignFilter = foreignDS.transformCriteriaForServer(foreignCriteria, null);
	
			// Calculer le nombre d'enregistrement à traiter
			((CxuDynamicTableDS) foreignDS).getServiceAsync().count(new CxfHashMap().add("tableId", ""+fieldDescInfo.getForeignObject()),foreignFilter, new CxfAsyncCallback<Integer>(false) {
				@Override
				protected void doOnSuccess(Integer nbForeigns) {
					
					//Les settings actuelles de la table mère vers les LOT
					final CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
					if (tableDescInfo == null)
						return;
					
					final String progressId = listDS.getCxObjectName() + ".createLOT";
					
					CxuDynamicTableDS lotDS = CxuDynamicTableDS.getInstance(tableDescInfo.getId());
					lotDS.getServiceAsync().createLOT(fieldDescInfo.getName(), initialValues, foreignFilter, new CxfHashMap().add("tableId", ""+tableDescInfo.getId()), new CxfAsyncCallback<Map<String, Integer>>() {
						@Override
						protected void doOnSuccess(Map<String, Integer> rapportList) {
							WinProgressBar.end();
							
							// Tout rafraichir pour ne pas modifier le cache du ds et travailler sur DSdo
							refresh();
							
							// Afficher le rapport de traitement
							WinShowResults.showResults(rapportList);
						}
					});
					
					// mettre a jour la progressBar pour l'affichage uniquement
					CxfClientUtils.showWorkProgress(progressId, nbForeigns);
				}
			});
		}
	}
	
	/** Executer la creation d'un lot pour un mode tout en memoire */
	protected void executeCreateLOTForClient(final CxuTableFieldDescInfo fieldDescInfo, final CxuDynamicTableInfo initialValues, final AdvancedCriteria foreignCriteria) {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(fieldDescInfo.getForeignObject()));
			final CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
			final List<CxfCriteriaInfo> foreignFilter = foreignDS.transformCriteriaForServer(foreignCriteria, null);
	
			// Calculer le nombre d'enregistrement à traiter
			((CxuDynamicTableDS) foreignDS).getServiceAsync().count(new CxfHashMap().add("tableId", ""+fieldDescInfo.getForeignObject()),foreignFilter, new CxfAsyncCallback<Integer>(false) {
				@Override
				protected void doOnSuccess(Integer nbForeigns) {
					
					//Les settings actuelles de la table mère vers les LOT
					final CxuTableDescInfo tableDescInfo = listDS.getTableDesc();
					if (tableDescInfo == null)
						return;
					
					final String progressId = listDS.getCxObjectName() + ".createLOT";
					
					CxuDynamicTableDS lotDS = CxuDynamicTableDS.getInstance(tableDescInfo.getId());
					lotDS.getServiceAsync()
							.createLOTForClient(
								fieldDescInfo.getName(), 
								initialValues, 
								foreignFilter, 
								new CxfHashMap().add("tableId", ""+tableDescInfo.getId()), 
								new CxfAsyncCallback<List<CxuDynamicTableInfo>>() 
					{
						@Override
						protected void doOnSuccess(List<CxuDynamicTableInfo> result) {
							WinProgressBar.end();
							
							// Ajouter les nouveaux enfants dans le ds (de type client)
							for(CxuDynamicTableInfo ligne : result)
								((CxuDynamicTableDSClient) listDS).addData(ligne);
							
							// Rafraichir la liste
							refresh();
						}
					});
					
					// mettre a jour la progressBar pour l'affichage uniquement
					CxfClientUtils.showWorkProgress(progressId, nbForeigns);
				}
			});
	}
	
	/**
	 * Transformer les critères si besoin
	 * dans un ds de consultation et majoration
	 */
	private AdvancedCriteria transformCriteria(Criterion criteria, ValuesManager vm)
	{
		if(listDS instanceof CxuDynamicTableDS)
			return ((CxuDynamicTableDS) listDS).transformCriteriaWithVMValues(criteria, vm);
		
		// fournir un ds sans fields, mais avec le tableDesc
		CxuDynamicTableDS mainDS = (CxuDynamicTableDS) ((CxuDynamicTableDSClient) listDS).getDataSource();
		return mainDS.transformCriteriaWithVMValues(criteria, vm);
	}
	
	
	/**
	 * La classe factory de la listView
	 */
	public static class Factory implements IListViewFactory
	{
		private final Integer tableId;

		public Factory(final Integer tableId) {
			this.tableId = tableId;
		}

		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			// The data source is looked up through the action registered for this table id.
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(CxfSharedUtils.getAction(tableId));
			return new ListViewCxuDynamicTable(dsFactory.getDS(), initHandler);
		}
		
		public CxfListViewObject getListView(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
			return new ListViewCxuDynamicTable(ds, initHandler);
		}

	}
}
