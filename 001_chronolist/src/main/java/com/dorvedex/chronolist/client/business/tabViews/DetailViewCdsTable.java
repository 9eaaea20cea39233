/*
 * Edits one dynamic table definition in a form with two sections: general table settings, and an
 * embedded grid of the table's fields backed by the client-side store fieldsDS. doOnFormDataLoaded
 * fills fieldsDS from the "tab_fields" value and the search-field combo from "tab_rechField".
 * doBeforeSave writes both back. createForm must therefore run before either of them, because it
 * creates fieldsDS and fieldsList. After a create or an edit, the view resets the dynamic data
 * source for the table id and reloads the translations whose keys begin with the table's
 * application name. A table whose tab_versionDB is nonzero is flagged through a markAsDeleted
 * service call instead of being deleted through the inherited path.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsChildAdapter;
import com.jalreria.framework.client.views.IListViewInitChildAdapter;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.WinSelectTranslationKey;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.MultiComboBoxItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDSClient;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Détail de la gestion des tables dynamiques
 *
 */
public class DetailViewCdsTable extends CxfDetailViewObject {

	/**
	 * Constructeur
	 *
	 */
	public DetailViewCdsTable(Object objID, int openMode, IDetailViewInit initHandler) {
		// Delegates to the second constructor with the CdsTableDS singleton as the data source.
		this(CdsTableDS.getInstance(), objID, openMode, initHandler);
	}

	/**
	 * Constructeur
	 *
	 */
	public DetailViewCdsTable(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
        	super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(),"end");
	}

    /**
     *
     * Factory de cette classe
     */
	public static class Factory implements IDetailViewFactory {
		/**
		 * Both factory overloads forward to the matching constructor, so the framework can build
		 * this view with its default data source or with one it supplies.
		 */
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
	        	return new DetailViewCdsTable(objID, openMode, initHandler);
	    	}
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
	        	return new DetailViewCdsTable(ds, objID, openMode, initHandler);
	    	}
	}

	/**
	 * Création du formulaire
	 *
	 */
        @SuppressWarnings("unused")
	@Override
	protected Canvas createForm(int mode, Record theRecord) {

		// Any field store left from an earlier build of the form is destroyed and replaced, so
		// each rebuild starts with an empty fieldsDS. The field grid, the title-field select and
		// the search combo all bind to this new instance.
		if (fieldsDS != null)
			fieldsDS.destroy();
		fieldsDS=new CdsTableFieldDSClient();

		final HLayout formLayout = new HLayout();

		final CXSectionStack stack = new CXSectionStack();

		// ---------------------------------------------------------------------
		// 1ère section : informations générales
		// ---------------------------------------------------------------------

		SectionStackSection section1 = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		section1.setResizeable(false);
		section1.setCanCollapse(true);

		CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth(600);
		form1.setNumCols(5);
		form1.setColWidths("*", 250, "*", 70, 80);

		List<FormItem> fields = new ArrayList<FormItem>();
		// When mode equals 1, the name is followed by the read-only id and a translations button.
		// In every other mode, only the name item is added.
		if (mode == 1) {
			fields.add(new CXTextItem(listDS, "tab_nomAPP"));
			CXButtonItem translationsButton= new CXButtonItem("translationsButton", CxfTraductClient.getString("all.translations"));
			translationsButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The table name is read from getRecord() at click time, not from theRecord
					// captured when the form was built.
					new WinSelectTranslationKey(getRecord().getAttribute("tab_nomAPP"),null);
				}
			});
			fields.add(new CXTextItem(listDS, "tab_id"));
			fields.add(translationsButton);
		} else {
			fields.add(new CXTextItem(listDS, "tab_nomAPP","4"));
		}
		fields.add(new CXTextAreaItem(listDS, "tab_description","4"));

		// Lets the user pick a tab_childTableId from CdsTableFieldDS, stored as tab_id and shown
		// as tab_nomAPP. The empty value is allowed.
		fields.add(new CXSelectItem(listDS, "tab_childTableId", CdsTableFieldDS.getInstance(), "tab_id", "tab_nomAPP"){
			{
				setAllowEmptyValue(true);
			}

		@Override
		protected Criteria getPickListFilterCriteria() {
			// For a new table (theRecord is null), -1 is passed as the table id to
			// CdsTableFieldDS.getFindForeignFieldsCriteria. Otherwise the record's own tab_id is
			// passed.
			Integer tableId = (theRecord == null ? -1 : theRecord.getAttributeAsInt("tab_id"));
			return CdsTableFieldDS.getFindForeignFieldsCriteria(tableId);
		}
		});

		fields.add(new CXCheckboxItem(listDS, "tab_markAsDeleted","2"));
		// The choices are the taf_nameAPP values held in fieldsDS, the same store that backs the
		// field grid below.
		fields.add(new CXSelectItem(listDS, "tab_titleField",fieldsDS,"taf_nameAPP","taf_nameAPP"));
		fields.add(new CXStaticTextItem(listDS, "tab_versionDB","2"));

		// The combo is not tied to a listDS field and is found again by RECH_MULTI_ITEM.
		// setAddUnknownValues(false) restricts its values to names held in fieldsDS. Insertion
		// order keeps the order in which names were picked, which is the order doBeforeSave
		// encodes.
		MultiComboBoxItem rechMultiItem = new MultiComboBoxItem(RECH_MULTI_ITEM,listDS.getCxFieldTitle("tab_rechField"));
		rechMultiItem.setLayoutStyle(MultiComboBoxLayoutStyle.FLOW);
		rechMultiItem.setAddUnknownValues(false);
		rechMultiItem.setUseInsertionOrder(true);
		rechMultiItem.setShouldSaveValue(true);
		rechMultiItem.setComboBoxWidth(200);
		rechMultiItem.setOptionDataSource(fieldsDS);
		rechMultiItem.setValueField("taf_nameAPP");
		rechMultiItem.setDisplayField("taf_nameAPP");
		fields.add(rechMultiItem);

		fields.add(new CXStaticTextItem(listDS, "tab_versionAPP","2"));

		form1.setFields(fields);

		section1.addItem(form1);
		section1.setExpanded(true);
		stack.addSection(section1);

		// ---------------------------------------------------------------------
		// 2ème section : informations complémentaires
		// ---------------------------------------------------------------------

		SectionStackSection section2 = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
		section2.setResizeable(true);
		section2.setCanCollapse(true);
		// With its header hidden, this section shows only the field grid beneath the general
		// information.
		section2.setShowHeader(false);

		section2.addItem(createListFields(theRecord, mode));
		section2.setExpanded(true);
		stack.addSection(section2);

                // ---------------------------------------------------------------------
		// Dernière étape
		// ---------------------------------------------------------------------

		formLayout.addMember(stack);
		return formLayout;
	}

	/**
	 * Liste des champs de la table
	 *
	 */
	private Canvas createListFields(Record theRecord, final int mode) {
		// In view mode, the grid is forced to rows whose tab_id equals the record's id, or -1 when
		// there is no record or no tab_id. In other modes no forced criteria apply.
		fieldsList= new ListViewCdsTableField(fieldsDS,new IListViewInitChildAdapter(mode) {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				if (isModeView()) {
					return new AdvancedCriteria("tab_id",OperatorId.EQUALS, theRecord==null || theRecord.getAttribute("tab_id")==null? -1:theRecord.getAttributeAsInt("tab_id"));
				} else {
					return null;
				}
			}
		}) {
			@Override
			protected void doInitListe() {
				// Renders every row at once instead of drawing rows incrementally.
				laListe.setShowAllRecords(true);
			}
		};
		fieldsList.setActionHandler(new IListViewActionsChildAdapter(fieldsDS,mode) {
			@Override
			public Record getFormInitialValues() {
				// When the table has no tab_id yet, a new field row is seeded from getTableValues
				// on the current values manager. Otherwise copyTableOnly copies from theRecord
				// into an empty record.
				if (theRecord == null || theRecord.getAttribute("tab_id")==null) {
					return new Record(CdsTableDS.getInstance().getTableValues(currentVm));
				} else {
					Record initRecord= new Record();
					CdsTableDS.getInstance().copyTableOnly(theRecord,initRecord);
					return initRecord;
				}
			}

			@Override
                        public void doDelete(final Record[] listRecord) {
                            // Each selected row starts its own fetch of fields whose taf_formula
                            // contains that row's taf_nameAPP. The row is only deleted in the
                            // fetch's success callback, so deletion is asynchronous and happens
                            // separately for each row.
                            for (Record record : listRecord) {
                                // recherche des champs dont la formule contient ce champ
                                fieldsDS.fetchData(new AdvancedCriteria("taf_formula", OperatorId.CONTAINS, record.getAttributeAsString("taf_nameAPP")), new CxfDSCallback() {
                                    @Override
                                    public void doOnSuccess(DSResponse response) {
                                        // champ déjà présent en base : suppression logique
                                        if (record.getAttributeAsString("taf_nameDB") != null) {
                                            record.setAttribute("taf_markAsDeleted", true);
                                            fieldsList.getListGrid().refreshRow(fieldsList.getListGrid().getRecordIndex(record));
                                            Record dsRecord = fieldsDS.findRecord("taf_nameDB", record.getAttributeAsString("taf_nameDB"));
                                            dsRecord.setAttribute("taf_markAsDeleted", true);
                                        } else {
                                            fieldsDS.removeData(record);
                                        }
                                    }
                                });
                            }
                        }
		});
		return fieldsList;
	}

	/**
	 * Après création : réinitialisation de la DataSource dynamique et rechargement des traductions
	 */
	@Override
	protected void doAfterCreateOK() {
		// The data source for this tab_id is reset and the translation fetch is started before the
		// inherited post-create handling runs. The translations arrive later, asynchronously.
		DynamicTableDS.resetDS(detailRecord.getAttributeAsInt("tab_id"));
		rechargerTraductionsTable();
		super.doAfterCreateOK();
	}

	/**
	 * Après modification : réinitialisation de la DataSource dynamique et rechargement des traductions
	 */
        @SuppressWarnings("unused")
	@Override
	protected void doAfterEditOK(DSRequest request) {
		DynamicTableDS.resetDS(detailRecord.getAttributeAsInt("tab_id"));
		rechargerTraductionsTable();
		super.doAfterEditOK(request);
	}

    	/**
	 * Rechargement des traductions de la table pour la langue de l'utilisateur connecté
	 */
	private void rechargerTraductionsTable() {

		// Both conditions must hold: the language equals the connected user's abbreviation, and
		// the key starts with tab_nomAPP. For tab_nomAPP "orders", this matches "orders.title" and
		// also "ordersArchive.title".
		final AdvancedCriteria crit = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
				new AdvancedCriteria ("cxsInt_langue",  OperatorId.EQUALS,
					CxfClientUtils.getConnectedUser().getLangueAbrev()),
				new AdvancedCriteria ("cxsInt_key",  OperatorId.STARTS_WITH,
						detailRecord.getAttributeAsString("tab_nomAPP"))
		});
		CxsInternationalizationDS.getInstance().fetchData(crit, new CxfDSCallback() {

			@Override
			protected void doOnReturnData(Record[] theData) {
				// Each returned row is handed to CxfTraductClient.addMessage as a key and value
				// pair.
				for (Record r : theData){
					CxfTraductClient.addMessage(r.getAttribute("cxsInt_key"),
						r.getAttribute("cxsInt_value"));
				}	
			}
		});
	}

	/**
	 * Avant enregistrement : sauvegarde des éditions de la liste des champs et
	 * préparation des champs de recherche
	 */
        @SuppressWarnings("unused")
	@Override
	protected boolean doBeforeSave() {
		// Pending grid edits are saved first, and this save is cancelled by returning false. The
		// save callback submits the values manager again, which re-enters this method. Once
		// hasChanges is false, that second pass takes the else branch.
		if (fieldsList.getListGrid().hasChanges()) {
			fieldsList.getListGrid().saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		} else {
			// The whole fieldsDS cache goes into tab_fields, including rows only flagged
			// taf_markAsDeleted. Rows removed with removeData are not in it.
			currentVm.setValue("tab_fields", fieldsDS.getCacheData());

			MultiComboBoxItem rechMultiItem = (MultiComboBoxItem) currentVm.getItem(RECH_MULTI_ITEM);
			String[] values= rechMultiItem.getValues();
			// No selection stores null, and a single selection stores that name as it is.
			if (values.length==0) {
				currentVm.setValue("tab_rechField",(String) null);
			} else if (values.length == 1) {
				currentVm.setValue("tab_rechField",values[0]);
			} else  {
				// Several names are joined with commas in reverse order. For example, values [a,
				// b, c] give "c,b,a". doOnFormDataLoaded reverses them back.
				StringBuilder sb= new StringBuilder();
				for (int iVal= 0; iVal < values.length; iVal++) {
					if (iVal > 0) {
						sb.append(",");
					}
					sb.append(values[values.length-iVal-1]);
				}
				currentVm.setValue("tab_rechField", sb.toString());
			}

			return true;
		}
	}

	/**
	 * Destruction logique pour les versions DB
	 */
	@Override
	protected void doExecuteDelete(Record theRecord) {
		// A table with tab_versionDB 0 goes through the inherited delete. Any other version calls
		// markAsDeleted with tab_id, and on success refreshes both the detail view and the list.
		if (theRecord.getAttributeAsInt("tab_versionDB")==0) {
			super.doExecuteDelete(theRecord);
		} else {
			CdsTableDS.getInstance().getServiceAsync().markAsDeleted(theRecord.getAttributeAsInt("tab_id"), new CxfAsyncCallback<Void>() {
				@Override
				protected void doOnSuccess(Void result) {
					refreshViewMode();
					doRefreshListMode();
				}
			});
		}
	}

	/**
	 * The name shared by createForm, doBeforeSave and doOnFormDataLoaded to look up the search
	 * combo in currentVm.
	 */
	private static final String RECH_MULTI_ITEM = "rechMulti";

	/**
	 * Datasource des champs
	 */
	private CdsTableFieldDSClient fieldsDS;
	/**
	 * Created in createListFields. doBeforeSave and the delete handler use it without a null
	 * check; only doOnFormDataLoaded checks it.
	 */
	private ListViewCdsTableField fieldsList;

	/**
	 * Chargement des champs
	 */
        @SuppressWarnings("unused")
	@Override
	protected void doOnFormDataLoaded() {
		// The store is emptied and the grid refreshed before the new rows are loaded. Rows without
		// a taf_id are given one from generateNegativeId before setData.
		fieldsDS.clearAllData();
		if (fieldsList!=null) {
			fieldsList.refresh();
		}
		if (currentVm.getValue("tab_fields")!=null) {
			Record[] arrLignes=currentVm.getValueAsRecordArray("tab_fields");
			for (Record record : arrLignes) {
				if (record.getAttribute("taf_id")==null) {
					record.setAttribute("taf_id",CxfClientUtils.generateNegativeId());
				}
			}
			fieldsDS.setData(arrLignes);
		}

		MultiComboBoxItem rechMultiItem = (MultiComboBoxItem) currentVm.getItem(RECH_MULTI_ITEM);
		String rechProperties= currentVm.getValueAsString("tab_rechField");
		// The stored value is split back on commas and put back in item order. Nothing is set when
		// the value is empty.
		if(CxfClientUtils.isValeurNonVide(rechProperties)) {
			// For example, "c,b,a" becomes [a, b, c], which undoes the reversal done in
			// doBeforeSave.
			String[] stored = rechProperties.split(",");
			String[] ordered = new String[stored.length];
			for (int iVal = 0; iVal < stored.length; iVal++) {
				ordered[iVal] = stored[stored.length - iVal - 1];
			}
			rechMultiItem.setValues(ordered);
		}
		// In view mode the search combo is disabled.
		if (isInModeView())
			rechMultiItem.setDisabled(true);

    }
}
