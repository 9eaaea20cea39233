/*
 * Builds the detail screen for an application license record, combining a general-info form bound
 * to currentVm, a grid of per-object maximum record counts, a linked trace list and an optional
 * extension hook. The grid lives outside the data source fields: doOnFormDataLoaded fills it by
 * exploding the stored cxsApp_value, and doBeforeSave writes its rows back into cxsApp_maxRecords
 * before the inherited save runs. doEnterEditMode fills cxsApp_generatedBy when it is blank before
 * handing over to the base class. The mode passed to createForm controls which parts are visible
 * or editable: mode 1 shows the license key and download button and locks the grid, and every
 * other mode hides them and enables grid editing.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsApplicationLicenseDS;
import com.jalreria.framework.client.business.CxsApplicationLicenseTraceDS;
import com.jalreria.framework.client.forms.CXButtonItem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsPopupAdapter;
import com.jalreria.framework.client.views.IListViewInitReadOnlyNoToolbarAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.CxfSharedCxsApplicationLicense;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.LinkedHashMap;

/**
 * 
 * Vue détail pour l'objet cxsApplicationLicense
 * 
 */
public class DetailViewCxsApplicationLicense extends CxfDetailViewObject {
	/**
	 * Created in createForm and read by doBeforeSave and doOnFormDataLoaded, so both hooks need
	 * createForm to have run first, or they would dereference null.
	 */
	public CXListGrid listeGrid;
	/**
	 * Kept as a field, but only createForm in this class reads it.
	 */
	private CXDynamicForm form1;

	/**
	 * Uses the shared license data source singleton and forwards everything else to the full
	 * constructor.
	 */
	public DetailViewCxsApplicationLicense(
			Object objID,
			int openMode,
			final IDetailViewInit initHandler
	) {
		this(CxsApplicationLicenseDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsApplicationLicense(
			CxfGwtRpcDataSource ds,
			Object objID,
			int openMode,
			final IDetailViewInit initHandler
	) {
		super(ds, objID, openMode, initHandler);

        // Logs after super returns, so listDS is already set when its object name is read.
        if (CxfClientLog.isLogEnabled()) {
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
        }
    }

    /**
     * Implements the IDetailViewFactory interface to provide the current view
     * object
     */
    public static class Factory implements IDetailViewFactory {
        /**
         * Lets the framework build this view by id and open mode without naming the class
         * directly.
         */
        @Override
        public CxfDetailViewObject getDetailView(
        		Object objID,
                int openMode,
                final IDetailViewInit initHandler
        ) {
            return new DetailViewCxsApplicationLicense(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(
        		CxfGwtRpcDataSource ds,
                Object objID,
                int openMode,
                final IDetailViewInit initHandler
        ) {
            return new DetailViewCxsApplicationLicense(ds, objID, openMode, initHandler);
        }

    }

    /**
     * Stacks three groups of sections inside one HLayout: the general form, the per-object limits
     * grid and the linked-object section. An extension registered under "cxsApplicationLicense"
     * may then add more sections.
     */
    @Override
    protected Canvas createForm(
    		int mode,
    		final Record theRecord
    ) {
        HLayout formLayout = new HLayout();

        SectionStack sectionStack = new CXSectionStack();

		// ----- Section 1 ----- INFO GENERALES
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		// Binds the form to currentVm, so values typed here are the values that get saved.
		form1 = new CXDynamicForm(listDS, currentVm, mode);
		form1.setWidth("400");
		// Four columns let the button span two of them and sit right-aligned on its own row.
		form1.setNumCols(4);
		CXButtonItem cxButtonItem = new CXButtonItem("downloadFile", "Download license file");
		cxButtonItem.setColSpan(2);
		cxButtonItem.setAlign(Alignment.RIGHT);
		cxButtonItem.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Builds the file URL from the object name and the current record id, appends
				// forSave=true as an extra query parameter, and opens it in a new browser window.
				Window.open(CxfClientUtils.getCXImgURL("cxsApplicationLicense", currentVm.getValueAsString("cxsApp_id")) + "&forSave=true", "_blank", "");
			}
		});
		form1.setFields(
				new CXTextItem(listDS, "cxsApp_owner", "3"),
				new CXTextItem(listDS, "cxsApp_generatedBy", "3"),
				new CXTextItem(listDS, "cxsApp_options", "3"),
				new CXDateItem(listDS, "cxsApp_expiryDate"),
				new CXDateTimeItem(listDS, "cxsApp_createdDate"),
				new CXTextItem(listDS, "cxsApp_licenseKey", "3"),
				new CXCheckboxItem(listDS, "cxsApp_skipActivation"),
				cxButtonItem
		);

		// Comme readonly mais on a l'info
		form1.disableField("cxsApp_createdDate");

		// Outside mode 1, both the license key and the download button are hidden rather than
		// removed, so the fields stay in the form.
		if (mode != 1) {
			form1.getField("cxsApp_licenseKey").setVisible(false);
			form1.getField("downloadFile").setVisible(false);
		}

		firstSection.addItem(form1);
		firstSection.setExpanded(true);
		sectionStack.addSection(firstSection);


		// ----- Section 2 ----- Section objets / Nbe
		SectionStackSection complSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
		complSection.setResizeable(false);
		complSection.setCanCollapse(true);
		listeGrid = new CXListGrid();
		listeGrid.setWidth("400");

		CXTextListField colObject = new CXTextListField("colObj", CxfTraductClient.getString("all.objectName"));
		LinkedHashMap<String,String> allObjectValues = CxfClientUtils.getAllObjectValues();
		// Adds one entry the shared object list does not supply, labelled as its translation
		// followed by the raw key in brackets.
		allObjectValues.put("cxsProfilPortail", CxfTraductClient.getString("cxsProfilPortail") + " (" + "cxsProfilPortail" + ")");
		colObject.setValueMap(allObjectValues);
		// A combo box editor lets the user pick an object name from the value map when editing a
		// row.
		colObject.setEditorProperties(new ComboBoxItem());
		CXIntegerListField colMax = new CXIntegerListField("colMax", CxfTraductClient.getString("all.max"));
		listeGrid.setFields(new ListGridField[]{colObject, colMax});
		// The grid is editable only outside mode 1, and a single click starts editing a row.
		if (mode != 1) {
			listeGrid.setCanEdit(true);
			listeGrid.setEditEvent(ListGridEditEvent.CLICK);
			listeGrid.setSelectOnEdit(true);
		}
		listeGrid.setSelectionType(SelectionStyle.SINGLE);
		complSection.addItem(listeGrid);

		// Add and Delete buttons appear only in the same modes where the grid is editable.
		if (mode != 1) {
			final Button buttonAdd = new Button("Add");
			buttonAdd.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
				@Override
				public void onClick(final com.smartgwt.client.widgets.events.ClickEvent event) {
					// Opens a blank edit row. Once committed, it becomes part of the record list
					// that doBeforeSave copies.
					listeGrid.startEditingNew();
				}
			});
			final Button buttonDelete = new Button("Delete");
			buttonDelete.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
				@Override
				public void onClick(final com.smartgwt.client.widgets.events.ClickEvent event) {
					// Single selection means at most one row is removed. When nothing is selected,
					// the click does nothing.
					Record rec = listeGrid.getSelectedRecord();
					if (rec != null) {
						listeGrid.getDataAsRecordList().remove(rec);
					}
				}
			});
			complSection.addItem(new CXHLayout(new Canvas[]{buttonAdd, buttonDelete}));
		}

		// This section starts expanded only in mode 0.
		complSection.setExpanded(mode == 0);
		sectionStack.addSection(complSection);


		// ------ Objets liés
		doAddLinkedSection(sectionStack, mode, theRecord);

		// extension
        if (ExtensionViewFactory.exists("cxsApplicationLicense")) {
			// Receives this view, the stack, currentVm, the mode and the record, so an extension
			// can add sections or change values.
			ExtensionViewFactory.get("cxsApplicationLicense").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
        }

        formLayout.addMember(sectionStack);
        return formLayout;
    }

	/**
	 * Saves the grid by copying every row, each with colObj and colMax attributes, into
	 * cxsApp_maxRecords as an array. The base class's answer then decides whether saving goes
	 * ahead.
	 */
	@Override
	protected boolean doBeforeSave() {
		currentVm.setValue("cxsApp_maxRecords", listeGrid.getDataAsRecordList().toArray());
		return super.doBeforeSave();
	}

	@Override
	protected void doEnterEditMode() {
		// The literal text "null" is treated as empty too, in any letter case.
		final String generatedBy = currentVm.getValueAsString("cxsApp_generatedBy");
		if (CxfClientUtils.isValeurVide(generatedBy) || "null".equalsIgnoreCase(generatedBy)) {
			// Fills in the application owner so a blank generator is replaced before the base
			// class switches to edit mode.
			currentVm.setValue("cxsApp_generatedBy", CxfSharedUtils.getApplicationOwner());
		}
		super.doEnterEditMode();
	}

	/**
	 * Rebuilds the limits grid from the record's encoded cxsApp_value each time data is loaded.
	 */
	@Override
	protected void doOnFormDataLoaded() {
		// The grid is emptied first so rows from an earlier record do not carry over.
		listeGrid.setData(new ListGridRecord[]{});
		if (currentVm.getValueAsString("cxsApp_value") != null) {
			CxsApplicationLicenseInfo appLicenseInfo = new CxsApplicationLicenseInfo();
			appLicenseInfo.setValue(currentVm.getValueAsString("cxsApp_value"));
			// explode fills the info object from the value string. Its max-records map may still
			// be null, which the next check covers.
			CxfSharedCxsApplicationLicense.explode(appLicenseInfo);
			if (appLicenseInfo.getMaxRecords() != null) {
				// Each map entry becomes one row. For example, an entry with key "a" and value 10
				// gives colObj "a" and colMax 10, in the map's iteration order.
				for (String key : appLicenseInfo.getMaxRecords().keySet()) {
					Integer maxRec = appLicenseInfo.getMaxRecords().get(key);
					ListGridRecord newRec = new ListGridRecord();
					newRec.setAttribute("colObj", key);
					newRec.setAttribute("colMax", maxRec);
					listeGrid.addData(newRec);
				}
			}
		}
		super.doOnFormDataLoaded();
	}

	/**
	 * The toolbar has one trace button that shows a card in a card layout placed below the strip.
	 */
	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {

		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		// clic handler pour les boutons de la toolbar
		com.smartgwt.client.widgets.events.ClickHandler clickHandler = new com.smartgwt.client.widgets.events.ClickHandler() {
			@Override
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				// Clicks from any source other than a toolbar button are ignored.
				if ( ! (event.getSource() instanceof ToolStripButton)) {
					return;
				}
				ToolStripButton button = (ToolStripButton)event.getSource();

				if ("trace".equals(button.getFacetId())) {
					// The trace list is built on the first click only and reused after that, so
					// repeated clicks do not rebuild it.
					if (! cardLayout.containsCard("trace")) {
						cardLayout.addCard("trace", getViewTrace(theRecord));
					}
					cardLayout.showCard("trace");
				}
			}
		};

		// ajout des boutons de la toolbar, et des layouts liés
		ToolStripButton traceButton = CXLinkedToolbar.createButton("chapitre.trace", "trace", clickHandler);
		toolBar.addButton(traceButton);
		toolBar.addSeparator();

		return new CXLinkedToolbar(toolBar, cardLayout);
	}

	/**
	 * Builds a read-only trace list limited to traces whose cxsApp2_parentId equals the license's
	 * cxsApp_id.
	 */
	public static ListViewCxsApplicationLicenseTrace getViewTrace(final Record theRecord) {
		ListViewCxsApplicationLicenseTrace listeTrace = new ListViewCxsApplicationLicenseTrace(
				new IListViewInitReadOnlyNoToolbarAdapter() {
					@Override
					public AdvancedCriteria getListForcedCriteria() {
						return new AdvancedCriteria("cxsApp2_parentId", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsApp_id"));
					}
					@Override
					public boolean getListShowDelete() {
						// Only admin users get the delete action.
						return CxfClientUtils.getConnectedUser().isAdmin();
					}
					@Override
					public boolean getListShowMainToolbar() {
						return true;
					}
				}
		);
		// Both view and double-click are overridden with empty bodies, so opening a trace row from
		// this list does nothing.
		listeTrace.setActionHandler(new IListViewActionsPopupAdapter(CxsApplicationLicenseTraceDS.getInstance()) {

			@Override
			public void doView(Record listRecord) {

			}

			@Override
			public void doDblClick(Record listRecord) {
			}
		});
		return listeTrace;
	}

}
