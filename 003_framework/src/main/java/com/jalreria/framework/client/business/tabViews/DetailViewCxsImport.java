/*
 * Edits an import definition: a header form with the target object name, the column separator and
 * parsing options, plus a child list of import lines backed by a client-side data source,
 * lignesDS. On data load the lines stored in cxsImp_fields are copied into lignesDS, and before
 * saving the grid's rows are written back into cxsImp_fields as a record array. In mode 0 the
 * child list gets up and down buttons that renumber cxsImd_order through lignesDS and re-sort the
 * grid. createForm must run before doOnFormDataLoaded and doBeforeSave, because it creates
 * lignesDS and listeLignes, which both hooks use.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsImportDS;
import com.jalreria.framework.client.business.CxsImportDetailDSClient;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.LinkedHashMap;

public class DetailViewCxsImport extends CxfDetailViewObject {

	/**
	 * Client-side store for the import lines; replaced, with the previous one destroyed, each time
	 * the form is built.
	 */
	private CxsImportDetailDSClient lignesDS;
	/**
	 * Child list shown on lignesDS; its grid rows are what doBeforeSave writes into cxsImp_fields.
	 */
	private ListViewCxsImportDetail listeLignes;

	//===================================================================================
	// STATIC PART
	//===================================================================================
	public DetailViewCxsImport(Object objID, int openMode, IDetailViewInit initHandler) 
	{
		this(CxsImportDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsImport(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
	{
		super(ds, objID, openMode, initHandler);
		
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	public static class Factory implements IDetailViewFactory 
	{
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsImport(objID, openMode, initHandler);
		}
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) 
		{
			return new DetailViewCxsImport(ds, objID, openMode, initHandler);
		}
	}

	//====================================================================================
	// STANDARD VIEW STRUCTURE
	//====================================================================================
	@Override
	protected Canvas createForm(int mode, final Record theRecord) 
	{
		HLayout formLayout = new HLayout();
		
		final SectionStack sectionStack = new CXSectionStack();
		// building Section 1
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);
		CXComboBoxItem objectItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsImp_objectName");
		objectItem.setTitle(CxfTraductClient.getString("all.objectName"));
		objectItem.setColSpan(3);
		objectItem.getOptionDataSource().addData(new ListGridRecord());
		
		// construire une ligne de choix de la valeur du separateur
		CXRadioGroupItem separatorItem = new CXRadioGroupItem("cxsImp_separatorChoice", 
				listDS.getCxFieldTitle("cxsImp_separator"));
		// Keys are separator values and labels are what the radio group shows; the LinkedHashMap
		// keeps the buttons in insertion order. The empty key is the custom choice that unlocks
		// cxsImp_separator for free entry.
		LinkedHashMap<String, String> separatorValues = new LinkedHashMap<String, String>();
		separatorValues.put("\t",  "TAB(\\t)");
		separatorValues.put(";",   "CSV(;)");
		separatorValues.put(",",   "(,)");
		separatorValues.put("","");
		separatorItem.setColSpan(2);
		separatorItem.setValueMap(separatorValues);
		// Both the choice and the real separator default to a tab, so they agree before any
		// change.
		separatorItem.setDefaultValue("\t");
		separatorItem.setWrap(false);
		// cas special du choix personalise
		separatorItem.addChangedHandler(new ChangedHandler() 
		{
			public void onChanged(ChangedEvent event) 
			{
				// A choice of length 0 is the custom entry. Any other choice is copied into
				// cxsImp_separator, which is then disabled; for example picking ";" sets the
				// separator to ";" and locks the field.
				if (event.getForm().getValueAsString("cxsImp_separatorChoice").length() == 0)
				{
					// le change : activer le vrai separateur et y mettre le focus
					event.getForm().getItem("cxsImp_separator").setDisabled(false);
					event.getForm().getItem("cxsImp_separator").focusInItem();
				}
				else
				{
					// c'est un choix statique : mettre la valeur dans le separateur. L'afficher de maniere passe
					event.getForm().setValue("cxsImp_separator", event.getForm().getValueAsString("cxsImp_separatorChoice"));
					event.getForm().getItem("cxsImp_separator").setDisabled(true);
				}
			}
		});
		
		CXTextItem separatorValueItem = new CXTextItem(listDS, "cxsImp_separator");
		separatorValueItem.setDefaultValue("\t");
		separatorValueItem.setShowTitle(false);
		separatorValueItem.setSelectOnFocus(true);
		// One character, matching each of the three predefined separators.
		separatorValueItem.setLength(1);
		separatorValueItem.setWidth(30);
			
		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(400);
		form1.setNumCols(4);
		form1.setColWidths(new Object[] { "*", 170, "*", 30 } );
		form1.setFields(	objectItem, 
							new CXTextItem(listDS, "cxsImp_name", "3"), 
							separatorItem,
							separatorValueItem,
							new CXCheckboxItem(listDS, "cxsImp_ignoreFirstLine"),
							new CXTextItem(listDS, "cxsImp_decimalSeparator"),
							new CXTextItem(listDS, "cxsImp_dateFormat"),
							new CXTextItem(listDS, "cxsImp_thousandSeparator"));
		
		firstSection.addItem(form1);
		firstSection.setExpanded(true);		
		sectionStack.addSection(firstSection);

		// building Section attributes
		SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));		
		secondSection.setResizeable(true);
		secondSection.setCanCollapse(true);
		// la liste sera unique - on doit donc lui conserver sont juste contexte
		secondSection.addItem(getViewLignes(theRecord, currentVm, mode));
		secondSection.setExpanded(true);
		
		sectionStack.addSection(secondSection);
		
		formLayout.addMember(sectionStack);
		
		return formLayout;
	}
	
	/**
	 * Builds the child list of import lines on a fresh CxsImportDetailDSClient. The record, values
	 * manager and mode are captured by the anonymous classes, so the list's filter, toolbar and
	 * new-line defaults follow the form being built.
	 */
	private Canvas getViewLignes(final Record theRecord, final ValuesManager theVM, final int mode) {
		
		// The store from an earlier build is destroyed before a new one is made, so the view keeps
		// a single lines store.
		if (lignesDS != null) lignesDS.destroy();
		lignesDS = new CxsImportDetailDSClient();
		
		listeLignes = new ListViewCxsImportDetail(lignesDS, new IListViewInitChildAdapter(mode){
			@Override
			public AdvancedCriteria getListForcedCriteria() 
			{
				// In view mode the list is restricted to lines whose cxsImp_id equals the
				// record's, with -1 used when there is no record or no id; other modes get no
				// forced criteria.
				if (isModeView())
					return new AdvancedCriteria("cxsImp_id", OperatorId.EQUALS, 
							(theRecord != null && theRecord.getAttribute("cxsImp_id") != null) ? 
							theRecord.getAttributeAsInt("cxsImp_id").intValue() : -1);
				else
					return null;
			}
		}) {

			@Override
			protected void doInitToolbarButtonsAfter() {
				// Reorder buttons exist only in mode 0. They start disabled and are found later
				// through their facet ids "monter" and "descendre", which doSelectionChanged uses
				// to switch them.
				if (mode == 0) {
					mainToolbar.addSeparator();
					
						final ToolStripButton monterButton = new ToolStripButton();
						monterButton.setTitle(CxfTraductClient.getString("all.monter"));
						monterButton.setFacetId("monter");
						monterButton.setWidth(80);
						monterButton.addClickHandler(new ClickHandler() {public void onClick(ClickEvent event) {
							doMonter(getListGrid());
						}});
						monterButton.disable();
						mainToolbar.addButton(monterButton);
						
						final ToolStripButton descendreButton = new ToolStripButton();
						descendreButton.setTitle(CxfTraductClient.getString("all.descendre"));
						descendreButton.setWidth(80);
						descendreButton.setFacetId("descendre");
						descendreButton.addClickHandler(new ClickHandler() {public void onClick(ClickEvent event) {
							doDescendre(getListGrid());
						}});
						descendreButton.disable();
						mainToolbar.addButton(descendreButton);
					
				}
			}
			
			@Override
			protected void doSelectionChanged() {
				super.doSelectionChanged();
				// rendre actif / inactif les boutons de mise en ordre des lignes en fonction de la presence d'un selecter
				ListGridRecord[] curSelection = laListe.getSelectedRecords(); 
				// Exactly one selected line enables both buttons; no selection or several selected
				// lines disable them.
				if (curSelection != null && curSelection.length == 1) {
					mainToolbar.enableByFacetID("monter");
					mainToolbar.enableByFacetID("descendre");
				}
				else {
					mainToolbar.disableByFacetID("monter");
					mainToolbar.disableByFacetID("descendre");
				}
			}
		};
		listeLignes.setActionHandler(new IListViewActionsChildAdapter(lignesDS, mode) 
		{
			@Override
			public Record getFormInitialValues()
			{
				// A new line's form starts with values copied from the header's values manager by
				// CxsImportDS.setTableValues.
				Record initRecord = new Record();
				
				CxsImportDS.getInstance().setTableValues(theVM, initRecord);
				
				return initRecord;
			}
			
		});
		
		
		return listeLignes;
	} 
	
	
	@Override
	protected void doOnFormDataLoaded() {

		// vider la liste
		lignesDS.clearAllData();
		// The store was just emptied and the list is refreshed, so lines from a previously loaded
		// import never remain; new lines are set only when cxsImp_fields holds a value.
		listeLignes.refresh();
		
		if (currentVm.getValue("cxsImp_fields") != null) {
			Record[] arrLignes = currentVm.getValueAsRecordArray("cxsImp_fields");
			lignesDS.setData(arrLignes);
		}
	}
	
	@Override
	protected boolean doBeforeSave() {
		
		// The grid's current rows become the import's fields; the method returns true without
		// calling the inherited hook.
		currentVm.setValue("cxsImp_fields", 
				listeLignes.getListGrid().getDataAsRecordList().toArray());	
		
		return true;
	}

	/**
	 * Moves the selected lines by renumbering cxsImd_order in lignesDS; doMonter passes true and
	 * doDescendre false, and the two are otherwise the same. Reordering is refused with a message
	 * while the grid is grouped. The sort is cleared and reapplied ascending on cxsImd_order so
	 * rows show in the new order, the cache is invalidated so the grid reloads, and the same
	 * records are reselected so repeated clicks keep moving them.
	 */
	public void doMonter(ListGrid listGridLignes) {
		if (listGridLignes.getGroupByFields() != null) {
			CxfClientUtils.say("Can not reorder lines if list is grouped"); 
			return;
		}
		
		Record[] selRecords = listGridLignes.getSelectedRecords();
		// A null selection ends here with nothing changed.
		if (selRecords == null)	return;
		
		lignesDS.orderRecordsMove(selRecords, "cxsImd_order", true);
		listGridLignes.clearSort();
		listGridLignes.sort("cxsImd_order", SortDirection.ASCENDING);
		listGridLignes.invalidateCache();
		listGridLignes.selectRecords(selRecords);
	}
	
	/**
	 * Same steps as doMonter, with false passed to orderRecordsMove.
	 */
	public void doDescendre(ListGrid listGridLignes) {
		if (listGridLignes.getGroupByFields() != null) {
			CxfClientUtils.say("Can not reorder lines if list is grouped"); 
			return;
		}
				
		Record[] selRecords = listGridLignes.getSelectedRecords();
		if (selRecords == null)	return;
		
		lignesDS.orderRecordsMove(selRecords, "cxsImd_order", false);
		listGridLignes.clearSort();
		listGridLignes.sort("cxsImd_order", SortDirection.ASCENDING);
		listGridLignes.invalidateCache();
		listGridLignes.selectRecords(selRecords);
	}
}
