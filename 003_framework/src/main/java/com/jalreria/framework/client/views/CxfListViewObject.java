/*
 * Builds a SmartGWT vertical panel with a data-source-backed list grid, a main toolbar, optional
 * simple-filter, advanced-filter and preferences toolbars, and a status bar with a row count and
 * A–Z letter filters. The constructor stacks these members and defers grid creation, the first
 * fetch and the panier title through the GWT scheduler. Toolbar icons and menu ids go through
 * doActionClick and doContextMenuSelected. Display switches come from an IListViewInit handler,
 * and business actions go to an optional IListViewActions handler, with empty do* hooks left for
 * subclasses. Every fetch passes through setNewCriteria, which merges user criteria with forced or
 * replacement criteria and records lastFetchCriteria for save-search, export, e-mail and panier
 * actions.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfListSettingDS;
import com.jalreria.framework.client.business.CxsAlertDS;
import com.jalreria.framework.client.business.CxsAlertGeneratorDS;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.business.CxuDocumentDS;
import com.jalreria.framework.client.business.tabViews.ListViewCxsAlert;
import com.jalreria.framework.client.business.tabViews.ListViewCxsMailType;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.IContextMenuCallback;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXVLayout;
import com.jalreria.framework.client.windows.WinExecuteDocJoints;
import com.jalreria.framework.client.windows.WinGetListSetting;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.client.windows.WinSelectOption;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.ResultSet;
import com.smartgwt.client.data.SortSpecifier;
import com.smartgwt.client.data.events.DataChangedEvent;
import com.smartgwt.client.data.events.DataChangedHandler;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.grid.events.EditFailedEvent;
import com.smartgwt.client.widgets.grid.events.EditFailedHandler;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitEvent;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitHandler;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.grid.events.RowContextClickEvent;
import com.smartgwt.client.widgets.grid.events.RowContextClickHandler;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemIfFunction;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own IListViewInit by forwarding each getter to initHandler, as the ClickHandler for
 * the preference-toolbar buttons and status-bar labels, and as the IContextMenuCallback behind the
 * grid's row context menu.
 */
public class CxfListViewObject extends VLayout implements IListViewInit, ClickHandler, IContextMenuCallback {
	protected boolean isTablet=false;
	/**
	 * Backs the grid and every server call made here; code casts it to CxfGenericGwtRpcDataSource
	 * or CxfClientDataSourceInfo when it needs export, alert, hierarchy or panier features that
	 * only those types offer.
	 */
	protected CxfGwtRpcDataSource listDS;
	private HLayout listeLayout;
	private HLayout statusBar;
	/**
	 * Null until the deferred createListe runs, which is why refresh, setNewCriteria, showField
	 * and hideField return early on null.
	 */
	protected ListGrid laListe;
	
	/**
	 * Never null once the constructor has run, because a null argument is replaced by an
	 * IListViewInitLinkedAdapter.
	 */
	protected IListViewInit initHandler;
	/**
	 * When set, setNewCriteria uses this as the base criteria instead of getListForcedCriteria.
	 */
	protected AdvancedCriteria replaceInitCriteria;
	/**
	 * Criteria of the last fetch after merging with the base criteria, or null. It is read again
	 * by save-search, the advanced filter builder, e-mail, JSON and file export, and the panier.
	 */
	protected AdvancedCriteria lastFetchCriteria;
	
	/**
	 * May stay null. Most do* methods then do nothing, and canCreate, canUpdate and canDelete then
	 * return true.
	 */
	protected IListViewActions actionHandler;
	
	protected CXToolbar mainToolbar;
	/**
	 * These stay null when the matching show switch is off or the main toolbar is not built, so
	 * doSelectionChanged and the refresh helpers test each one for null before using it.
	 */
	protected ToolStripButton tbCreate, tbDuplicate, tbUpdate, tbUpdateList, tbDelete, tbView, 
			tbOrganisation, tbSimpleFilterButton, tbAdvancedFilterButton,tbSaveSearch, 
			tbDocJointsButton, tbPrintPreviewButton;
	protected ToolStripMenuButton tbConfigMenuButton;
	protected ToolStripButton tbPanierAddButton, tbPanierGotoButton;
	
	/**
	 * Built on first use by createRefreshAdvancedFilterToolbar; its member 0 is a CXVLayout whose
	 * member 0 is the FilterBuilder, and the refresh branch depends on that layout.
	 */
	protected HLayout advancedFilterToolbar;  
	/**
	 * When true the filter editor fetches as the user types; when false the user must submit, and
	 * the clear-filter button is shown.
	 */
	protected boolean isSimpleFilterAuto = true;
	/**
	 * Tracks whether the grid's filter-editor row and the simple filter toolbar are shown; the
	 * simple and advanced filter toggles and the status-bar letters keep it in step.
	 */
	protected boolean isSimpleFilterVisibled = false;
	/**
	 * Shared match style for auto-fetch, the fetch request, export and criteria conversion. The
	 * radio group maps it as 1 STARTS_WITH, 2 SUBSTRING and 3 EXACT.
	 */
	protected TextMatchStyle matchFilter = TextMatchStyle.STARTS_WITH;
	
	protected CXToolbar simpleFilterToolbar = null;
	protected CXToolbar preferencesToolbar = null;
	
	/**
	 * Status-bar label that shows the translated row count, updated from both the data-arrived and
	 * the data-changed handlers.
	 */
	protected Label noLines; 
	/**
	 * Lets doSelectionChanged skip repeated button updates while the selection stays above one
	 * row.
	 */
	protected boolean isLastSelectionMulti = false;
	/**
	 * Last row count written to noLines; both data handlers compare against it so the label and
	 * doDataChanged run once per change in the total.
	 */
	private int lastTotalRows;
	
	/**
	 * Menus built during toolbar and grid setup or on first export; destroy frees each one that is
	 * not null.
	 */
	private CXContextMenu listContextMenu;
	private CXContextMenu exportContextMenu;
	private CXContextMenu configContextMenu;
	private CXContextMenu importContextMenu;
	private CXContextMenu alertContextMenu;
	private CXContextMenu searchContextMenu;
	private CXContextMenu mailToContextMenu;
	
	/**
	 * Order matters: the before-list hook, the main toolbar, the list holder, the status bar and
	 * then the after-list hook are added in stacking order, while the grid itself is filled in
	 * later by a deferred command. The data source must not be null, since its object name is read
	 * at once.
	 */
	public CxfListViewObject(CxfGwtRpcDataSource uneListDS, IListViewInit unInitHandler) {
		super();
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject "+uneListDS.getCxObjectName(), "start");

		isTablet=CxfClientUtils.isTablet();
		this.listDS = uneListDS;
		this.replaceInitCriteria = null;
		this.lastTotalRows = 0;
		this.initHandler = unInitHandler;
		// Falls back to an adapter so that every forwarding getter below can call initHandler
		// without a null check.
		if (this.initHandler==null) this.initHandler = new IListViewInitLinkedAdapter();
		
		this.setStyleName("cx-body");
		this.setMinMemberSize(100);
		
		// Subclass members added here sit above the toolbar; members from addMembersSousListe end
		// up under the status bar.
		addMembersAvantListe(this);
		if (getListShowMainToolbar()) {
			createMainToolBar();
			this.addMember(mainToolbar);
		}
		
		this.listeLayout = new HLayout();
		// Uses the connected user's application background colour when it is non-empty, otherwise
		// white.
		this.listeLayout.setBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP())?CxfClientUtils.getConnectedUser().getBgColorAPP():"white");
		// Deferring grid creation lets the whole constructor chain finish first, so overrides such
		// as getListeColumns or doCreateListeOrTree run with subclass fields already set.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				createListe();
			}
		});
		
		this.addMember(this.listeLayout);
		// getStatusBar creates noLines here, before the deferred grid can raise data events that
		// write into that label.
		this.addMember(getStatusBar());
		
		addMembersSousListe(this);
		
		// Deferred like the grid; refreshPanierTitle returns at once unless the panier buttons
		// were built.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				refreshPanierTitle();
			}
		});
		
		//SkinMap
		if(isDynamicMode() && CxfSkinMap.isCustomScreenNotLoaded(uneListDS.getCxObjectName())) {
			 // In dynamic mode, when the screen definition for this object is not loaded yet,
			 // fetches it by its id and stores the parsed JSON content of the first returned
			 // record in CxfSkinMap under that record's object name.
			 CxsCustomScreenDS.getInstance().fetchData(new AdvancedCriteria(CxsCustomScreenDS.CUS_ID,OperatorId.EQUALS, CxfSkinMap.getCustomScreenId(uneListDS.getCxObjectName())) ,new CxfDSCallback(){
	 			@Override
	 			protected void doOnReturnData(Record[] result) {
	 				CxfSkinMap.setValue(result[0].getAttribute("cxsCus_objectName"), JSONParser.parseStrict(result[0].getAttribute("cxsCus_content")));
	 			}
	 		});
		}
	}
	/**
	 * Key used to look this list up among customizable screens; subclasses can return another
	 * object name.
	 */
	protected String doGetCustomScreenObject() {
		return listDS.getCxObjectName();
	}
	private boolean isDynamicMode(){
		return CxfSkinMap.getCustomizableScreens().containsKey(this.doGetCustomScreenObject());
	}
	
	protected void addMembersAvantListe(VLayout layoutListe) {
	}
	protected void addMembersSousListe(VLayout layoutListe) {
	}
	public void setActionHandler(IListViewActions unActionHandler) {
		this.actionHandler = unActionHandler;
	}
	public CxfGwtRpcDataSource getDS() {
		return this.listDS;
	}
	/**
	 * With no action handler every permission check answers true, so the create, update and delete
	 * buttons stay enabled.
	 */
	public boolean canCreate() {
		if (this.actionHandler!=null) return this.actionHandler.canCreate();
		return true;
	}
	public boolean canUpdate(Record selRecord) {
		if (this.actionHandler!=null) return this.actionHandler.canUpdate(selRecord);
		return true;
	}
	public boolean canDelete(Record selRecord) {
		if (this.actionHandler!=null) return this.actionHandler.canDelete(selRecord);
		return true;
	}

	protected boolean haveImport() {
		return false;
	}
	/**
	 * Duplicate detection is offered only when the data source reports no links at all.
	 */
	protected boolean haveDetectDuplicate() {
		if(listDS.getAllLiens().size() == 0)
			return true;
		
		return false;
	}
	/**
	 * True only for a generic RPC data source whose new data object implements IHierarchy; in
	 * every other case the organisation button is not built.
	 */
	protected boolean haveOrganisation() {
		boolean hasOrganisation=false;
		if (listDS instanceof CxfGenericGwtRpcDataSource) {
			hasOrganisation=((CxfGenericGwtRpcDataSource)listDS).getNewDataObjectInstance() instanceof IHierarchy;
		}
		return hasOrganisation;
	}
	protected boolean haveGlobalStatistiques() {
		return true;
	}

	protected boolean haveDetailStat() {
		return false;
	}

	/**
	 * Collects the numeric primary keys of the selected rows, opens the document-joint dialog, and
	 * when a document is chosen sends it with all ids in one service call. Keys that are not
	 * numbers are skipped; for example selected keys 4 and 9 give ids [4, 9].
	 */
	protected void doAddDocJoint() {
		final ListGridRecord[] selectedRecords = laListe.getSelectedRecords();
		if (selectedRecords==null || selectedRecords.length==0) {
			CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
			return;
		}
		
		final List<Integer> ids = new ArrayList<Integer>();
		for (ListGridRecord selRecord: selectedRecords) {
			if (listDS.getCxPKValue(selRecord) instanceof Number) {
				// A single negative key cancels the whole action with a message, even if other
				// selected keys are valid.
				if(((Number)listDS.getCxPKValue(selRecord)).intValue() < 0) {
					CxfClientUtils.say(CxfTraductClient.getString("all.negativeIds"));
					return;
				}
				ids.add(((Number)listDS.getCxPKValue(selRecord)).intValue());
			}
		}
		// Reached when rows were selected but none had a numeric key.
		if (ids.isEmpty()) {
			CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
			return;
		}
		WinExecuteDocJoints.addDocJoint(this.listDS.getCxObjectName(), new IGenericCallback<CxuDocumentInfo>() {
			@Override
			public void execute(CxuDocumentInfo docInfo) {
				CxuDocumentDS.getInstance().getServiceAsync().addDocsJoints(docInfo, ids, new CxfAsyncCallback<Void>() {
					@Override
					public void doOnSuccess(Void result) {
						showSuccess();
					}
				});
			}
		});
	}
	
	
	public void doView(Record selRecord) {
		if (this.actionHandler != null)	this.actionHandler.doView(selRecord);
	}
	public void doDblClick(Record selRecord) {
		if (this.actionHandler != null) this.actionHandler.doDblClick(selRecord);
	}
	public void doSearch() {
		if (this.actionHandler != null) this.actionHandler.doSearch();
	}
	public void doCreate() {
		if (this.actionHandler!=null) this.actionHandler.doCreate();
	}
	public void doDuplicate(Record selRecord) {
		if (this.actionHandler!=null) this.actionHandler.doDuplicate(selRecord);
	}
	/**
	 * Starts inline editing on the given row at its first usable column, and only after the data
	 * source's asynchronous canUpdate check approves, using the list open parameters.
	 */
	public void doUpdateList(final Record selRecord) {
		if (!this.canUpdate(selRecord)) return;
		if (!this.getListGrid().getCanEdit()) return;
		final int rowNum = this.getListGrid().getRecordIndex(selRecord);
		// Advances past columns that are hidden, not editable for this row, checkbox, expansion or
		// icon columns. For example with [checkbox, icon, hidden name, code] it stops at index 3,
		// the code column.
		int firstEditableRecord = 0;
		// first visible editable column, skipping checkbox, expansion and icon fields
		while ((firstEditableRecord < this.getListGrid().getAllFields().length) && (!this.getListGrid().fieldIsVisible(this.getListGrid().getFieldName(firstEditableRecord)) || !this.getListGrid().canEditCell(rowNum, firstEditableRecord) || this.getListGrid().isCheckboxField(this.getListGrid().getField(firstEditableRecord)) || this.getListGrid().isExpansionField(this.getListGrid().getField(firstEditableRecord)) || (this.getListGrid().getField(firstEditableRecord).getType() == ListGridFieldType.ICON))) {
			firstEditableRecord ++;
		}
		// When no column qualifies the index equals the field count and nothing is edited.
		if (firstEditableRecord < this.getListGrid().getAllFields().length) {
			final int finalFirstEditableRecord = firstEditableRecord;
			listDS.canUpdate(selRecord, this.getListParameters(), new IVoidCallback() {
				@Override
				public void execute() {
					CxfListViewObject.this.getListGrid().startEditing(rowNum, finalFirstEditableRecord, false);
				}
			},null);
		}
	}
	/**
	 * Without an action handler nothing is deleted and the grid is not redrawn.
	 */
	public void doDelete(Record[] selRecords) {
		if (this.actionHandler!=null) {
			this.actionHandler.doDelete(selRecords);
			this.laListe.redraw();
		}
	}
	public void doOrganisation(Record selRecord) {
		if (this.actionHandler!=null) this.actionHandler.doOrganisation(selRecord);
	}
	public void doStat(Record selRecord) {
		if (this.actionHandler!=null) this.actionHandler.doStat(selRecord);
	}
	protected void doImportFile() {
		if (this.actionHandler!=null) this.actionHandler.doImportFile();
	}
	protected void doImportJSON() {
		if (this.actionHandler!=null) this.actionHandler.doImportJSON();
	}
	/**
	 * The handler gets a callback that refreshes the document count on the toolbar button once the
	 * document dialog is done.
	 */
	protected void doClickDocJoints(Record selRecord) {
		if (this.actionHandler!=null) {
			this.actionHandler.doClickDocJoints(selRecord, new IVoidCallback() {
				@Override
				public void execute() {
					CxfListViewObject.this.refreshDocJointsNumber();
				}
			});
		}
	}
	protected void doClickPrint(Record[] selRecords) {
		if (this.actionHandler==null) return;
		this.actionHandler.doClickPrint(selRecords);
	}
	
	/**
	 * Returns null when no handler or no open parameters exist; callers such as doUpdateList pass
	 * this result straight on.
	 */
	public Map<String, String> getListParameters() {
		if (initHandler==null) return null;
		if (initHandler.getListOpenParameters()==null) return null;
		return initHandler.getListOpenParameters().getAllParams();
	}
	
	@Override
	public AdvancedCriteria getListForcedCriteria() {
		return initHandler.getListForcedCriteria();
	}
	@Override
	public boolean getListShowView() {
		return initHandler.getListShowView();
	}
	@Override
	public boolean getListShowCreate() {
		return initHandler.getListShowCreate();
	}
	@Override
	public boolean getListShowDuplicate() {
		return initHandler.getListShowDuplicate();
	}
	@Override
	public boolean getListShowUpdate() {
		return initHandler.getListShowUpdate();
	}
	@Override
	public boolean getListShowUpdateList() {
		return initHandler.getListShowUpdateList();
	}
	@Override
	public boolean getListShowDelete() {
		return initHandler.getListShowDelete();
	}
	@Override
	public boolean getListShowSearch() {
		return initHandler.getListShowSearch();
	}
	@Override
	public boolean getListShowFilter() {
		return initHandler.getListShowFilter();
	}
	@Override
	public boolean getListShowDocJoints() {
		return initHandler.getListShowDocJoints();
	}
	@Override
	public boolean getListShowPrint() {
		return initHandler.getListShowPrint();
	}
	@Override
	public boolean getListShowImport() {
		return initHandler.getListShowImport();
	}	
	@Override
	public boolean getListShowStatistiques() {
		return initHandler.getListShowStatistiques();
	}
	@Override
	public boolean getListShowFavori() {
		return initHandler.getListShowFavori();
	}
	@Override
	public boolean getListShowPanier() {
		return initHandler.getListShowPanier();
	}
	@Override
	public void initListe() {
		initHandler.initListe();
	}
	@Override
	public boolean getListDoFirstFetch() {
		return initHandler.getListDoFirstFetch();
	}
	@Override
	public boolean getListShowCheckboxes() {
		return initHandler.getListShowCheckboxes();
	}
	@Override
	public boolean getListIsEditable() {
		return initHandler.getListIsEditable();
	}
	@Override
	public CXMainAction.Parameters getListOpenParameters() {
		return initHandler.getListOpenParameters();
	}
	@Override
	public boolean getListShowMainToolbar() {
		return initHandler.getListShowMainToolbar();
	}
	@Override
	public boolean getListShowStatusABC() {
		return initHandler.getListShowStatusABC();
	}
	@Override
	public String getListViewState() {
		return initHandler.getListViewState();
	}
	/**
	 * Subclasses return the grid columns; null leaves the grid fields unset, so createListe skips
	 * hidden, read-only and custom-attribute handling.
	 */
	public ListGridField[] getListeColumns() {
		return null;
	}
	/**
	 * Overridable factory for the grid. The anonymous CXListGrid sends hover, expansion and cell
	 * CSS to the do* hooks and makes auto-fetch use the current matchFilter.
	 */
	protected void doCreateListeOrTree() {
		this.laListe = new CXListGrid() {
			@Override
			protected Canvas getCellHoverComponent(Record record,Integer rowNum, Integer colNum) {
				// The custom hover component is used only while no hover mode is set on the grid.
				if(this.getHoverMode() == null){
					return CxfListViewObject.this.doCreateHoverComponent(record, rowNum, colNum);
				}else{
					return super.getCellHoverComponent(record, rowNum, colNum);
				}
			}
			protected Canvas getExpansionComponent(ListGridRecord record) {
				return CxfListViewObject.this.doCreateExpansionComponent(record);
			}
			@Override
			protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
				// Icon columns get a hand cursor when the grid is not grouped; other cells take
				// their CSS from doGetCellCSSText.
				if (!this.isGrouped() && this.getField(colNum).getType()==ListGridFieldType.ICON) {
					return "cursor:pointer;cursor:hand;";
				}
				return CxfListViewObject.this.doGetCellCSSText(record, rowNum, colNum);
            }
			public TextMatchStyle getAutoFetchTextMatchStyle() {
				return CxfListViewObject.this.matchFilter;
			}
		};
	}
	/**
	 * Builds or rebuilds the grid: sets the data source and columns, wires row, data, filter,
	 * edit, context and selection handlers, runs the init hooks, attaches the grid, loads the
	 * default layout and queues the first fetch. A previous grid is marked for destroy first.
	 */
	protected void createListe() {
		if (this.laListe != null) {
			this.laListe.markForDestroy();
		}
		doCreateListeOrTree();
		this.laListe.setDataSource(listDS);
		// Auto-fetch stays off so that each fetch goes through setNewCriteria and picks up the
		// base criteria and request properties.
		this.laListe.setAutoFetchData(false);
		this.laListe.setFilterOnKeypress(this.isSimpleFilterAuto);
		this.laListe.setShowFilterEditor(this.isSimpleFilterVisibled);
		// Waits 1000 ms after filter-editor changes before fetching, so fast typing does not send
		// one request per key.
		this.laListe.setFetchDelay(1000);
		ListGridField[] fields = getListeColumns();
		if (fields!=null) {
			// Fields the data source hides are hidden and cannot be shown again by the user from
			// the column menu.
			if(listDS.getHiddenFields().size() > 0) {
				for (ListGridField listField : fields) {
					if (listDS.getHiddenFields().contains(listField.getName())) {
						listField.setHidden(true);
						listField.setCanHide(false);
					}
				}
			}
			// Read-only fields from the data source become non-editable columns even when the grid
			// is editable.
			if(listDS.getReadOnlyFields().size() > 0){
				for (ListGridField li : fields) {
					if (listDS.getReadOnlyFields().contains(li.getName()))
						li.setCanEdit(false);
				}
			}
			// Only the given columns are shown, not every data source field; custom-attribute
			// columns are appended after them when there are any.
			this.laListe.setShowAllRecords(false);
			this.laListe.setUseAllDataSourceFields(false);
			List<ListGridField> customAttributesListFields=listDS.getCustomAttributesAsListGridFields();
			if (customAttributesListFields!=null && !customAttributesListFields.isEmpty()) {
				List<ListGridField> newListFields = new ArrayList<ListGridField>();
				for (ListGridField listField : fields) {
					newListFields.add(listField);
				}
				newListFields.addAll(customAttributesListFields);
				this.laListe.setFields(newListFields.toArray(new ListGridField[]{}));
			} else {
				this.laListe.setFields(fields);
			}
		}
		
		this.laListe.addRecordDoubleClickHandler(new RecordDoubleClickHandler() {
			@Override
			public void onRecordDoubleClick(RecordDoubleClickEvent event) {
				CxfListViewObject.this.doDblClick(event.getRecord());
			}
		});
		// Updates the count label and calls doDataChanged only when the total row count differs
		// from lastTotalRows.
		this.laListe.addDataArrivedHandler(new DataArrivedHandler() {
			@Override
			public void onDataArrived(DataArrivedEvent event) {
				// For example, a refetch that returns 120 rows again leaves the label and
				// doDataChanged untouched.
				if (CxfListViewObject.this.lastTotalRows==CxfListViewObject.this.laListe.getTotalRows()) return;
				CxfListViewObject.this.lastTotalRows = CxfListViewObject.this.laListe.getTotalRows();
				CxfListViewObject.this.noLines.setContents(CxfTraductClient.getString("parListe.noLines",String.valueOf(CxfListViewObject.this.laListe.getTotalRows())));
				CxfListViewObject.this.doDataChanged();
			}
		});
		// Replaces the grid's own filtering: the editor values are turned into AdvancedCriteria
		// using matchFilter and fetched through setNewCriteria, so the base criteria still apply.
		this.laListe.addFilterEditorSubmitHandler(new FilterEditorSubmitHandler() {
			@Override
			public void onFilterEditorSubmit(FilterEditorSubmitEvent event) {
				event.cancel();
				Criteria currentCriteria = CxfListViewObject.this.laListe.getFilterEditorCriteria();
				CxfListViewObject.this.setNewCriteria(CxfListViewObject.this.convertFilterCriteriaToAdvancedCriteria(currentCriteria));
				// Puts the typed values back into the filter editor after the fetch call so the
				// user still sees them.
				CxfListViewObject.this.laListe.setFilterEditorCriteria(currentCriteria);
			}
		});
		
		// With checkboxes, clicks toggle rows one by one; without them, rows are selected by style
		// with multiple and drag selection allowed.
		if (getListShowCheckboxes()) {
			this.laListe.setSelectionAppearance(SelectionAppearance.CHECKBOX);
			this.laListe.setSelectionType(SelectionStyle.SIMPLE);
		} else {
			this.laListe.setSelectionAppearance(SelectionAppearance.ROW_STYLE);
			this.laListe.setSelectionType(SelectionStyle.MULTIPLE);
			this.laListe.setCanDragSelect(true);
		}
				
		// Editing starts only from code, since the edit event is NONE; doUpdateList is the entry
		// point. Edits are modal, and a failed save throws away every pending edit.
		if (getListIsEditable()) {
			this.laListe.setCanEdit(true);
			this.laListe.setEditEvent(ListGridEditEvent.NONE);
			this.laListe.setModalEditing(true);
			this.laListe.addEditCompleteHandler(new EditCompleteHandler() {
				@Override
				public void onEditComplete(EditCompleteEvent event) {
					// Passes the first record of the save response to doAfterEditOK.
					CxfListViewObject.this.doAfterEditOK(event.getDsResponse().getData()[0]);
				}
			});
			this.laListe.addEditFailedHandler(new EditFailedHandler() {
				@Override
				public void onEditFailed(EditFailedEvent event) {
					CxfListViewObject.this.laListe.discardAllEdits();
				}
			});
		} else {
			this.laListe.setCanEdit(false);
		}
		
		// A result set with its own data-changed handler backs the grid, so the count is also
		// refreshed on data-changed events; the same lastTotalRows test keeps the two handlers
		// from repeating the update.
		ResultSet rsType = new ResultSet();
		rsType.setDataSource(listDS);
		rsType.addDataChangedHandler(new DataChangedHandler() {
            public void onDataChanged(DataChangedEvent event) {
            	if (CxfListViewObject.this.lastTotalRows==CxfListViewObject.this.laListe.getTotalRows()) return;
    			CxfListViewObject.this.lastTotalRows = CxfListViewObject.this.laListe.getTotalRows();
            	CxfListViewObject.this.noLines.setContents(CxfTraductClient.getString("parListe.noLines", String.valueOf(CxfListViewObject.this.laListe.getTotalRows())));
				CxfListViewObject.this.doDataChanged();
            }	
        });
		this.laListe.setDataProperties(rsType);
		
		// The handler's initListe runs before the doInitListe hook, both after columns and
		// handlers are set and before the context menu is built, so a change they make to canEdit
		// decides whether the update-list item appears.
		this.initListe();
		this.doInitListe();
		
		// doCreateContextMenu also stores the menu in listContextMenu, which destroy frees later.
		laListe.setContextMenu(this.doCreateContextMenu(false));
		
		if (laListe.getContextMenu()!=null) {
			// Before each row menu is shown: cancels it on checkbox and expansion columns,
			// rewrites item titles for the clicked record, calls doBeforeShowContextMenu, and
			// cancels if no items remain.
			laListe.addRowContextClickHandler(new RowContextClickHandler() {
				@Override
				public void onRowContextClick(RowContextClickEvent event) {
					if (CxfListViewObject.this.getListGrid().isCheckboxField(CxfListViewObject.this.getListGrid().getField(event.getColNum())) || CxfListViewObject.this.getListGrid().isExpansionField(CxfListViewObject.this.getListGrid().getField(event.getColNum()))) {
						event.cancel();
						return;
					}
					// Any title holding " - " keeps that separator and what follows, with the
					// clicked record's title attribute put in front, so "Item 3 - Edit" becomes
					// "Item 7 - Edit" when the row is titled Item 7.
					String selectedInfo = event.getRecord().getAttributeAsString(CxfListViewObject.this.listDS.getCxTitleAttribute());
					Menu contextMenu = ((ListGrid)event.getSource()).getContextMenu();
					contextMenu.invalidateCache();
					for (MenuItem leMenu : contextMenu.getItems()) {
						if (leMenu.getTitle()!=null && leMenu.getTitle().indexOf(" - ")!=-1) {
							leMenu.setTitle(selectedInfo + leMenu.getTitle().substring(leMenu.getTitle().indexOf(" - ")));
						}
					}
					if (contextMenu instanceof CXContextMenu) CxfListViewObject.this.doBeforeShowContextMenu((CXContextMenu) contextMenu);
					if (contextMenu.getItems()==null || contextMenu.getItems().length==0) {
						event.cancel();
					} else {
						contextMenu.markForRedraw();
					}
				}
			});
		}
		
		this.laListe.addSelectionUpdatedHandler(new SelectionUpdatedHandler() {
			@Override
			public void onSelectionUpdated(SelectionUpdatedEvent event) {
				CxfListViewObject.this.doSelectionChanged();
			}
		});
		// The grid is attached before showSimpleFilterToolbar and loadDefaultListSetting, which
		// act on it.
		this.listeLayout.addMember(this.laListe);
		this.showSimpleFilterToolbar(this.isSimpleFilterVisibled);
		
		loadDefaultListSetting();
		
		// Sets the initial enabled state of the toolbar buttons for an empty selection.
		this.doSelectionChanged();
		
		// The first fetch is deferred once more and uses null criteria, so only the base criteria
		// from setNewCriteria apply.
		if (getListDoFirstFetch()){
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				
				@Override
				public void execute() {
					CxfListViewObject.this.setNewCriteria(null);
				}
			});
		}
	}
	protected void doAfterEditOK(Record recFromResponse) {
	}
	protected void doInitListe() {
	}
	protected String doGetCellCSSText(ListGridRecord record, int rowNum,	int colNum) {
        return null;
    }
	protected void doDataChanged() {
	}
	/**
	 * Enables or disables the toolbar buttons from the selection size and the permission checks,
	 * then refreshes the document and organisation indicators.
	 */
	protected void doSelectionChanged() {
		ListGridRecord[] curSelection = this.laListe.getSelectedRecords();
		// While a multi-row selection grows it is handled once: going from 1 to 2 rows updates the
		// buttons, going from 2 to 3 returns early, and dropping to 1 row or none clears the flag.
		if (curSelection != null && curSelection.length > 1) {
			if (isLastSelectionMulti)
				return;
			isLastSelectionMulti = true;
		} else {
			isLastSelectionMulti = false;
		}
		
		// Update and delete permissions are asked with a null record, so the handler decides
		// without knowing which row is selected.
		if (this.tbCreate!=null) this.tbCreate.setDisabled(!this.canCreate());
		if (this.tbDuplicate!=null) this.tbDuplicate.setDisabled(curSelection==null || curSelection.length!=1 || !this.canCreate());
		if (this.tbUpdate!=null) this.tbUpdate.setDisabled(curSelection==null || curSelection.length!=1 || !this.canUpdate(null));
		if (this.tbUpdateList!=null) this.tbUpdateList.setDisabled(!this.laListe.getCanEdit() || curSelection==null || curSelection.length!=1 || !this.canUpdate(null));
		if (this.tbDelete!=null) this.tbDelete.setDisabled(curSelection==null || curSelection.length==0 || !this.canDelete(null));
		if (this.tbView!=null) this.tbView.setDisabled(curSelection==null || curSelection.length!=1);
		if (this.tbDocJointsButton!=null) this.tbDocJointsButton.setDisabled(curSelection==null || curSelection.length!=1);
		if (this.tbPrintPreviewButton!=null) this.tbPrintPreviewButton.setDisabled(curSelection==null || curSelection.length==0);
		if (this.tbOrganisation!=null) this.tbOrganisation.setDisabled(curSelection==null || curSelection.length!=1);
		
		refreshDocJointsNumber();
		refreshOrganisation();
	}
    protected Canvas doCreateHoverComponent(Record record, Integer rowNum, Integer colNum) {
		return null;
	}
	protected Canvas doCreateExpansionComponent(ListGridRecord record) {
		return null;
	}
	@Override
	public boolean isMenuDisabled() {
		return false;
	}
	/**
	 * Handles built-in menu ids here; any other id goes to the action handler together with the
	 * current selection.
	 */
	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		// Works only when a row is selected; doUpdateList then does its own permission and column
		// checks.
		if ("button.updateList".equals(menuID)) { // UPDATE LIST
			if (this.laListe.getSelectedRecord() != null)
				this.doUpdateList(this.laListe.getSelectedRecord());
			return;
		} else if ("button.addJoinedDoc".equals(menuID)) { // AJOUT DOCUMENT JOINT
			doAddDocJoint();
			return;
		} else if (menuID.startsWith("sendEmail.to")) {
			// toSearch mails every row matching the last fetch criteria; toSelected narrows that
			// to the selected rows.
			AdvancedCriteria sendEmailCriteria = getLastCriteria();
			if (menuID.equals("sendEmail.toSelected")) {
				ListGridRecord[] selectedRecords = this.laListe.getSelectedRecords();
				if (selectedRecords == null || selectedRecords.length == 0) {
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
					return;
				}
				// Several rows become an OR of one find-by-id criteria per row, for example three
				// rows give OR of three id tests; one row uses its find-by-id criteria directly.
				if (selectedRecords.length != 1) {
					AdvancedCriteria[] criterias = new AdvancedCriteria[selectedRecords.length];
					for (int i=0;i<criterias.length;i++) {
						criterias[i]=listDS.getFindByIdCriteria(selectedRecords[i]);
					}
					sendEmailCriteria = new AdvancedCriteria(OperatorId.OR, criterias);
				} else {
					sendEmailCriteria = listDS.getFindByIdCriteria(selectedRecords[0]);
				}
			}
			ListViewCxsMailType.sendEmail(this.listDS, sendEmailCriteria);
			return;
		} else if (menuID.startsWith("goto.")) {
			// The item carries the attribute that holds the target key; the text after "goto."
			// names the object whose view receives that value over the event bus.
			String attrName = menuItem.getAttribute("menuPKAttr");
			if (attrName == null) return;
			String objectName = menuID.substring("goto.".length());
			CxfEventBus.publishViewAction(objectName, getSelectedRecord().getAttribute(attrName));
			return;
		} else if (menuID.startsWith("view.")) {
			// Opens a detail window for the object named after "view.", keyed by the selected
			// row's value; nothing happens if that value is null or no data source factory exists.
			final String attrName = menuItem.getAttribute("menuPKAttr");
			if (getSelectedRecord().getAttribute(attrName) == null) return;
			final String objectName = menuID.substring("view.".length());
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
			if (dsFactory == null) return;
			new WinShowDetail(dsFactory.getDS(), getSelectedRecord().getAttribute(attrName), 0, null);
			return;
		}
		this.actionHandler.doContextMenuAction(menuID, this.getSelection());	
	}
	/**
	 * Builds a fresh row menu with update-list, add-joined-document and, when e-mail applies, a
	 * send-mail submenu. prepareToAdd adds a trailing separator so a subclass can append its own
	 * items.
	 */
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		this.listContextMenu = new CXContextMenu(this);
		
		// The update-list item needs both an editable grid and the handler's editable switch.
		if (this.laListe.getCanEdit() && this.initHandler.getListIsEditable()) {
			MenuItem updateListMenuItem = CXContextMenu.createMenuItem("button.updateList");
			updateListMenuItem.setIcon("toolbar/editList.png");
			updateListMenuItem.addClickHandler(this.listContextMenu);
			// The item is enabled only while exactly one row is selected.
			updateListMenuItem.setEnableIfCondition(new MenuItemIfFunction() {
				public boolean execute(Canvas target, Menu menu, MenuItem item) {
					if ((CxfListViewObject.this.laListe.getSelectedRecords() != null) && (CxfListViewObject.this.laListe.getSelectedRecords().length == 1)) return true;
					return false;
				}
			});
			this.listContextMenu.addItem(updateListMenuItem);
		}
		
		MenuItem joinedDocMenuItem = this.listContextMenu.addMenuItem("button.addJoinedDoc");
		joinedDocMenuItem.setIcon("toolbar/docJoints.png");
		
		if (this.doHasEmail()) {
			// SEND EMAIL
			mailToContextMenu = new CXContextMenu(this.listContextMenu.getMenuCallback());
			// The two e-mail choices take titles from entries 0 and 1 of the all.selectActions
			// value map, and their ids are handled by the sendEmail branch of
			// doContextMenuSelected.
			mailToContextMenu.addMenuItem("sendEmail.toSelected", CxfTraductClient.getValueMapValue(0,"all.selectActions"));
			mailToContextMenu.addMenuItem("sendEmail.toSearch", CxfTraductClient.getValueMapValue(1,"all.selectActions"));
			MenuItem sendEmailMenuItem = this.listContextMenu.addSubMenu("sousMenuSendMail", CxfTraductClient.getValueMapValue(0, "cxsAlert.actionType"), mailToContextMenu);
			sendEmailMenuItem.setIcon("icons/16/email.png");
		}
		
		if (prepareToAdd)
			this.listContextMenu.addSeparator();
		return this.listContextMenu;
	}
	protected void doBeforeShowContextMenu(CXContextMenu contextMenu) {
	}
	protected boolean doHasEmail() {
		if (listDS instanceof CxfGenericGwtRpcDataSource) {
			return ((CxfGenericGwtRpcDataSource) listDS).getNewDataObjectInstance() instanceof IHasEmail;
		} else if (listDS instanceof CxfClientDataSourceInfo) {
			return ((CxfClientDataSourceInfo) listDS).getNewDataObjectInstance() instanceof IHasEmail;
		}
		
		return false;
	}
	
	/**
	 * Builds the main toolbar in groups split by separators; the toolbar's doClick sends the
	 * clicked button's icon path to doActionClick, so each icon path doubles as the action key.
	 */
	@SuppressWarnings("serial")
	private void createMainToolBar() {
		this.mainToolbar = new CXToolbar() {
			@Override
			protected void doClick(String iconName, String facetId) {
				CxfListViewObject.this.doActionClick(iconName);
			}
		};
		this.doInitToolbarButtonsBefore();
				
		// A group's separator is added only when at least one of its switches is on.
		if (this.getListShowCreate() || this.getListShowDuplicate() || this.getListShowUpdate() || this.getListShowUpdateList() || this.getListShowDelete() || this.getListShowView()) {
			if (this.getListShowView()) {
				this.tbView = new CXToolbarButton("toolbar/view.png", "all.view");
				this.tbView.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(this.tbView);
			}
			if (this.getListShowCreate()) {
				this.tbCreate = new CXToolbarButton("toolbar/new.png", "button.new");
				this.tbCreate.addClickHandler(this.mainToolbar);
				this.tbCreate.setDisabled(!this.canCreate());
				this.mainToolbar.addButton(this.tbCreate);
			}
			if (this.getListShowDuplicate()) {
				this.tbDuplicate = new CXToolbarButton("toolbar/duplicate.png", "button.duplicate");
				this.tbDuplicate.addClickHandler(this.mainToolbar);
			    this.tbDuplicate.setDisabled(!this.canCreate());
				this.mainToolbar.addButton(this.tbDuplicate);
			}
			if (this.getListShowUpdate()) {
				this.tbUpdate = new CXToolbarButton("toolbar/editForm.png","button.update");
				this.tbUpdate.addClickHandler(this.mainToolbar);
			    this.tbUpdate.setDisabled(!this.canUpdate(null));
				this.mainToolbar.addButton(this.tbUpdate);
			}
			if (this.getListShowDelete()) {
				this.tbDelete = new CXToolbarButton("toolbar/delete.png", "button.delete");
				this.tbDelete.addClickHandler(this.mainToolbar);
				this.tbDelete.setDisabled(!this.canDelete(null));
				this.mainToolbar.addButton(this.tbDelete);
			}
			this.mainToolbar.addSeparator();
		}
		
		// The simple and advanced filter buttons are checkbox-type, so their pressed state follows
		// the visible filter; doActionClick deselects them when the filter closes.
		if (this.getListShowSearch() || this.getListShowFilter()) {
			if (this.getListShowSearch()) {
				ToolStripButton searchButton = new CXToolbarButton("toolbar/search.png", "button.search");
				searchButton.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(searchButton);
			}
			if (this.getListShowFilter()) {
				this.tbSimpleFilterButton = new CXToolbarButton("toolbar/simpleFilter.png","button.showHideSimpleFilter");
				this.tbSimpleFilterButton.setActionType(SelectionType.CHECKBOX);
				this.tbSimpleFilterButton.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(this.tbSimpleFilterButton);
				this.tbAdvancedFilterButton = new CXToolbarButton("toolbar/advancedFilter.png","button.showHideAdvancedFilter");
				this.tbAdvancedFilterButton.setActionType(SelectionType.CHECKBOX);
				this.tbAdvancedFilterButton.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(this.tbAdvancedFilterButton);
			}
			this.mainToolbar.addSeparator();
		}
		
		if (this.getListShowDocJoints() || this.getListShowPrint() ) {
			if (this.getListShowDocJoints()) {
				this.tbDocJointsButton = new CXToolbarButton("toolbar/docJoints.png","button.docJoints");
				this.tbDocJointsButton.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(this.tbDocJointsButton);
			}
			if (this.getListShowPrint()) {
				this.tbPrintPreviewButton = new CXToolbarButton("toolbar/print.png", "button.print");
				this.tbPrintPreviewButton.addClickHandler(this.mainToolbar);
				this.mainToolbar.addButton(this.tbPrintPreviewButton);
			}
			this.mainToolbar.addSeparator();
		}
		
		// REFRESH & EXPORT
		ToolStripButton refreshButton = new CXToolbarButton("toolbar/refresh.png", "button.refresh");
		refreshButton.addClickHandler(this.mainToolbar);
		this.mainToolbar.addButton(refreshButton);
		
		ToolStripButton exportButton = new CXToolbarButton("toolbar/export.png", "button.export");
		exportButton.addClickHandler(this.mainToolbar);
		this.mainToolbar.addButton(exportButton);
        
		// The organisation button also needs the statistics switch.
		if (this.haveOrganisation() && this.getListShowStatistiques()) {
			this.tbOrganisation = new CXToolbarButton("toolbar/organisation.png", "button.organisation");
			this.tbOrganisation.addClickHandler(this.mainToolbar);
			this.mainToolbar.addButton(this.tbOrganisation);
		}
		
		if (this.haveGlobalStatistiques() && this.getListShowStatistiques()) {
			ToolStripButton statButton = new CXToolbarButton("toolbar/stat.png", "button.stat");
			statButton.addClickHandler(this.mainToolbar);
			this.mainToolbar.addButton(statButton);
		}
		
		this.doInitToolbarButtonsAfter();
		
		
		// CONFIG TB
		this.mainToolbar.addFill();

		// Config-menu callback: most items send their icon path to doActionClick, import items
		// send their id, SEARCH items load and apply a saved search, and ALERT items run an alert
		// generator on the selected rows.
		IContextMenuCallback menuCallback = new CXContextMenuCallbackAdapter() {
			@Override
			public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
				if ("TOOLBAR_BUTTON_SHOWPREF".equals(menuID)) {
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				} else if ("TOOLBAR_BUTTON_PRINT_CANVAS".equals(menuID)) {
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				} else if (menuID.startsWith("import.")) {
					CxfListViewObject.this.doActionClick(menuID);
				} else if ("TOOLBAR_BUTTON_FAVORI".equals(menuID)){
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				} else if ("DETECT_DUPLICATE".equals(menuID)){
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				} else if("TOOLBAR_BUTTON_CUSTOM_ATTRIBUTES".equals(menuID)){
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				}  else if("TOOLBAR_BUTTON_ALERTES".equals(menuID)){
					CxfListViewObject.this.doActionClick(menuItem.getIcon());
				} else if (menuID!=null && menuID.startsWith("SEARCH.")) {
					// The saved-search key is the favori prefix plus the id after "SEARCH."; a
					// null result is ignored, and an open advanced filter builder is reloaded with
					// the new criteria.
					String prefID = CxfListViewObject.this.getFavoriPattern() + menuID.substring("SEARCH.".length());
					CXServicesUtils.getPreferenceService().getPref(3, prefID, new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String result) {
							if (result == null) return;
							CxfListViewObject.this.setNewCriteria(CxfClientUtils.jsonToCriteria(result));
							if (CxfListViewObject.this.advancedFilterToolbar != null && CxfListViewObject.this.advancedFilterToolbar.isVisible()) CxfListViewObject.this.createRefreshAdvancedFilterToolbar();
						}
					});
				} else if (menuID!=null && menuID.startsWith("ALERT.")) {
					// Needs at least one selected row; their primary keys are read as integers and
					// sent with the generator id taken from the menu id.
					ListGridRecord[] selectedRecords = CxfListViewObject.this.laListe.getSelectedRecords();
					if (selectedRecords == null || selectedRecords.length == 0) {
						CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
						return;
					}
					try {
						List<Integer> selIDS = new ArrayList<Integer>();
						for (ListGridRecord selRec: selectedRecords) {					
							selIDS.add(selRec.getAttributeAsInt(CxfListViewObject.this.listDS.getCxPKAttribute()));
						}
						// A menu id whose tail is not an integer throws here, and the catch shows
						// that message instead of running the generator.
						Integer alertGeneratorId = Integer.valueOf(menuID.substring("ALERT.".length()));
						// Alert generators can be run only through a generic RPC data source; with
						// any other data source nothing happens.
						if (CxfListViewObject.this.listDS instanceof CxfGenericGwtRpcDataSource) {
							((CxfGenericGwtRpcDataSource)CxfListViewObject.this.listDS).getServiceAsync().executeAlertGenerator(CxfListViewObject.this.listDS.getCxObjectName(), alertGeneratorId, selIDS, new CxfAsyncCallback<Void>() {
								@Override
								protected void doOnSuccess(Void result) {
									showSuccess();
								}
							});
						}
					} catch (Exception e) {
						CxfClientUtils.say(e.getMessage());
					}
				}
			}	
			
		};
		
		this.configContextMenu = new CXContextMenu(menuCallback); 
		// The function passed with this item returns true while the preferences toolbar is
		// visible.
		this.configContextMenu.addMenuItem(-1, "TOOLBAR_BUTTON_SHOWPREF", CxfTraductClient.getString("button.showHidePreferences"), "toolbar/showPref.png", 
			new MenuItemIfFunction() {
				public boolean execute(Canvas target, Menu menu, MenuItem item) {
					if(CxfListViewObject.this.preferencesToolbar != null && CxfListViewObject.this.preferencesToolbar.isVisible())
						return true;
					return false;
				}
		});
		
		// The print-canvas entry sends its icon to doActionClick, which opens a print preview of
		// the grid.
		if (getListShowPrint()) {
			this.configContextMenu.addMenuItem("TOOLBAR_BUTTON_PRINT_CANVAS", CxfTraductClient.getString("button.printCanvas"), "toolbar/printCanvas.png");
		}
		
		if (getListShowImport()) {
			// The import submenu always offers JSON; the file entry is added only when haveImport
			// returns true.
			this.importContextMenu = new CXContextMenu(this.configContextMenu.getMenuCallback());
			this.importContextMenu.addMenuItem("import.json", "JSON");
			if (this.haveImport()) {
				this.importContextMenu.addMenuItem("import.file", CxfTraductClient.getString("all.file"));
			}
			MenuItem importMenuItem = this.configContextMenu.addSubMenu("button.import", this.importContextMenu);
			importMenuItem.setIcon("toolbar/import.png");
		}
		if (getListShowFavori()) {
			this.configContextMenu.addMenuItem("TOOLBAR_BUTTON_FAVORI",
					CxfTraductClient.getString("button.favori"),"toolbar/favori.png");
		}
		
		// detection des doublons
		if(haveDetectDuplicate()){
			// Offered only under the haveDetectDuplicate rule.
			this.configContextMenu.addMenuItem("DETECT_DUPLICATE", CxfTraductClient.getString("winDetectDuplicate.title"), "toolbar/detectDuplicate.png");
		}
		
		// attributs dynamiques
		if(CxfClientUtils.getConnectedUser().isAdmin()) {
			// Custom attributes are managed by admins only, and only for data objects implementing
			// IHasDynamicValues.
			boolean hasCustomAttributes=false;
			if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
				hasCustomAttributes=((CxfGenericGwtRpcDataSource)this.listDS).getNewDataObjectInstance() instanceof IHasDynamicValues;
			} else if (this.listDS instanceof CxfClientDataSourceInfo) {
				hasCustomAttributes=((CxfClientDataSourceInfo)this.listDS).getNewDataObjectInstance() instanceof IHasDynamicValues;
			}
			if (hasCustomAttributes) {
				this.configContextMenu.addMenuItem("TOOLBAR_BUTTON_CUSTOM_ATTRIBUTES", CxfTraductClient.getString("button.customAttributes"), "toolbar/customAttributes.png");
			}
		}
		
		// alertes
		this.configContextMenu.addMenuItem("TOOLBAR_BUTTON_ALERTES", CxfTraductClient.getString("cxsAlert.titreListe"), "toolbar/alerte.png");
		
		// bouton de configuration avec menu contextuel
		this.tbConfigMenuButton = new ToolStripMenuButton();
        // The config button shows only an icon sized to the toolbar button height, with no text
        // title.
        this.tbConfigMenuButton.setTitle(Canvas.imgHTML("toolbar/config.png", CxfLookConstants.TOOLBAR_BUTTON_HEIGHT, CxfLookConstants.TOOLBAR_BUTTON_HEIGHT));            
        this.tbConfigMenuButton.setShowDisabledIcon(false);
        this.tbConfigMenuButton.setMenu(this.configContextMenu);
        this.mainToolbar.addMenuButton(this.tbConfigMenuButton);
        
        // Loads the alert generators of this object whose cxsAlg_when equals 3; the submenu is
        // added when the answer arrives, so it lands after the items added synchronously.
        CxsAlertGeneratorDS.getInstance().fetchData(
        		new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]{
        				new AdvancedCriteria("cxsAlg_objectName", OperatorId.EQUALS, this.listDS.getCxObjectName()),
        				new AdvancedCriteria("cxsAlg_when", OperatorId.EQUALS, Integer.valueOf(3))})	
        		, new CxfDSCallback() {
						@Override
						protected void doOnReturnData(Record[] result) {
							// Each generator becomes an item with id ALERT.<generator id> handled
							// by the config callback; an empty result still adds an empty submenu.
							CxfListViewObject.this.alertContextMenu = new CXContextMenu(CxfListViewObject.this.configContextMenu.getMenuCallback());
							for (int i=0; i<result.length; i++) {
								Record record = result[i];
								CxfListViewObject.this.alertContextMenu.addMenuItem("ALERT."+record.getAttribute("cxsAlg_id"), record.getAttribute("cxsAlg_name"));
							}
							CxfListViewObject.this.configContextMenu.addSubMenu("cxsAlertGenerator", CxfListViewObject.this.alertContextMenu );
						}
        });
        
        // recherches enregistrees
        reloadSearchMenus();
		
		// The panier goto button's title later shows the count written by refreshPanierTitle.
		if (getListShowPanier()) {
			this.mainToolbar.addSeparator();
			this.tbPanierAddButton = new CXToolbarButton("toolbar/panierAdd.png", "button.panierAdd");
			this.tbPanierAddButton.addClickHandler(this.mainToolbar);
			this.mainToolbar.addButton(this.tbPanierAddButton);
			
			this.tbPanierGotoButton = new CXToolbarButton("toolbar/panierGoto.png", "button.panierGoto");
			this.tbPanierGotoButton.setTitleStyle("colorText");
			this.tbPanierGotoButton.addClickHandler(this.mainToolbar);
			this.mainToolbar.addButton(this.tbPanierGotoButton);
		}
	}
	protected void doInitToolbarButtonsBefore() {
	}
	protected void doInitToolbarButtonsAfter() {
	}
	/**
	 * First call builds the filter builder and its button and inserts them just below the main
	 * toolbar; later calls only load lastFetchCriteria into the existing builder. Both paths end
	 * by showing the toolbar.
	 */
	private void createRefreshAdvancedFilterToolbar() {
		if (this.advancedFilterToolbar==null) {
			this.advancedFilterToolbar = new HLayout();
			// Inserting at the main toolbar's index plus one keeps the filter area between the
			// toolbar and the grid.
			this.addMember(this.advancedFilterToolbar, this.getMemberNumber(this.mainToolbar)+1);
			final FilterBuilder filterBuilder = CXDynamicForm.createFilterBuilder(this.listDS);
			IButton filterButton = new IButton(CxfTraductClient.getString("button.filter"));
			filterButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// The builder's criteria go through setNewCriteria, so base criteria are still
					// added to what the user built.
					CxfListViewObject.this.setNewCriteria(filterBuilder.getCriteria());
				}
			});
			// lastFetchCriteria already holds any base criteria merged in, so the builder shows
			// the merged tree.
			if (this.lastFetchCriteria!=null) filterBuilder.setCriteria(this.lastFetchCriteria);
			this.advancedFilterToolbar.addMember(new CXVLayout(filterBuilder, filterButton));
			this.advancedFilterToolbar.setAutoHeight();
		} else {
			// Reaches the builder through the CXVLayout added when the toolbar was built; changing
			// that layout breaks this lookup.
			FilterBuilder filterBuilder = (FilterBuilder)((Layout)this.advancedFilterToolbar.getMember(0)).getMember(0);
			if (this.lastFetchCriteria!=null) filterBuilder.setCriteria(this.lastFetchCriteria);
		}
		this.advancedFilterToolbar.setVisible(true);
	}
	/**
	 * Builds the simple filter toolbar on first show, with a match-style radio group, an
	 * auto-filter checkbox and a clear button, then sets its visibility; hiding before it exists
	 * does nothing.
	 */
	@SuppressWarnings("serial")
	protected void showSimpleFilterToolbar(boolean showSimpleFilter) {
		if (showSimpleFilter && this.simpleFilterToolbar == null) {
			this.simpleFilterToolbar = new CXToolbar();
			this.addMember(this.simpleFilterToolbar, this.getMemberNumber(this.mainToolbar)+1);
			
			RadioGroupItem matchFilterItem = new RadioGroupItem("matchFilter");
			matchFilterItem.setTitle(CxfTraductClient.getString("parListe.matchFilter"));
			matchFilterItem.setVertical(false);
			matchFilterItem.setHeight(1);
            matchFilterItem.setWrap(true);
            matchFilterItem.setWrapTitle(true);
            // Maps matchFilter to radio values: STARTS_WITH is 1, SUBSTRING is 2, anything else is
            // 3.
            if (this.matchFilter.equals(TextMatchStyle.STARTS_WITH)) matchFilterItem.setValue("1");
            else if (this.matchFilter.equals(TextMatchStyle.SUBSTRING)) matchFilterItem.setValue("2");
            else matchFilterItem.setValue("3");
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("1","<span style=\"white-space:nowrap;\">"+CxfTraductClient.getString("parListe.matchFilter.startsWith")+ "</span>");
            values.put("2","<span style=\"white-space:nowrap;\">"+CxfTraductClient.getString("parListe.matchFilter.substring")+ "</span>");
            values.put("3","<span style=\"white-space:nowrap;\">"+CxfTraductClient.getString("parListe.matchFilter.exact")+ "</span>");
            matchFilterItem.setValueMap(values);
            // Changing the match style runs the current filter-editor values again at once with
            // the new operator.
            matchFilterItem.addChangedHandler(new ChangedHandler() {
				@Override
				public void onChanged(ChangedEvent event) {
					String selectedValue = (String)event.getValue();
					if ("1".equals(selectedValue)) CxfListViewObject.this.matchFilter = TextMatchStyle.STARTS_WITH;
					else if ("2".equals(selectedValue)) CxfListViewObject.this.matchFilter = TextMatchStyle.SUBSTRING;
					else CxfListViewObject.this.matchFilter = TextMatchStyle.EXACT;
					
					Criteria currentCriteria = CxfListViewObject.this.laListe.getFilterEditorCriteria();
					CxfListViewObject.this.setNewCriteria(CxfListViewObject.this.convertFilterCriteriaToAdvancedCriteria(currentCriteria));
					CxfListViewObject.this.laListe.setFilterEditorCriteria(currentCriteria);
				}
			});
            this.simpleFilterToolbar.addFormItem(matchFilterItem);
			this.simpleFilterToolbar.addSeparator();
			
			final ToolStripButton clearFilterButton = new ToolStripButton("clearFilter");
			CheckboxItem autoFilterItem = new CheckboxItem("autoFilter");
			autoFilterItem.setTitle(CxfTraductClient.getString("parListe.autoFilter"));
			autoFilterItem.setValue(this.isSimpleFilterAuto);
			// The checkbox flips isSimpleFilterAuto rather than reading its own value, so the two
			// stay in step only while no other code changes the field.
			autoFilterItem.addChangedHandler(new ChangedHandler() {
				@Override
				public void onChanged(ChangedEvent event) {
					CxfListViewObject.this.isSimpleFilterAuto = !CxfListViewObject.this.isSimpleFilterAuto;
					// The editor is hidden and shown again around the change so it is rebuilt with
					// the new keypress setting.
					CxfListViewObject.this.laListe.setShowFilterEditor(false);
					CxfListViewObject.this.laListe.setFilterOnKeypress(CxfListViewObject.this.isSimpleFilterAuto);
					CxfListViewObject.this.laListe.setShowFilterEditor(true);
					
					// The clear button is needed only in manual mode, where values are not applied
					// on each key.
					clearFilterButton.setVisible(!CxfListViewObject.this.isSimpleFilterAuto);
				}
			});
			this.simpleFilterToolbar.addFormItem(autoFilterItem);
			
			this.simpleFilterToolbar.addSeparator();
			clearFilterButton.setTitle(CxfTraductClient.getString("parListe.clearFilter"));
			clearFilterButton.setVisible(!this.isSimpleFilterAuto);
			clearFilterButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Only clears the editor fields; this handler issues no fetch.
					CxfListViewObject.this.laListe.setFilterEditorCriteria(null);
				}
			});
			this.simpleFilterToolbar.addButton(clearFilterButton);
		}
		if (this.simpleFilterToolbar != null)
			this.simpleFilterToolbar.setVisible(showSimpleFilter);
	}
	/**
	 * Prefix shared by every preference key of this list, for example "order." for an object named
	 * order; loadPreferences strips it back off.
	 */
	protected String getFavoriPattern() { 
		return this.listDS.getCxObjectName()+".";
	}
	/**
	 * Builds the preferences toolbar once, with layout (type 1) and search (type 3) pickers,
	 * formula and summary buttons, and save buttons, then shows it.
	 */
	@SuppressWarnings("serial")
	private void createPreferencesToolbar() {
		if (this.preferencesToolbar == null) {
			this.preferencesToolbar = new CXToolbar();
			this.addMember(this.preferencesToolbar, this.getMemberNumber(this.mainToolbar)+1);
			
			// The grid's view state at first build is kept so deleting a saved layout can put the
			// grid back to it.
			final String defaultViewState = this.laListe.getViewState();

			final SelectItem preferenceSelectItem = new SelectItem("name");
			preferenceSelectItem.setTitle(CxfTraductClient.getString("parListe.listePref"));
			preferenceSelectItem.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noPrefSaved"));
			preferenceSelectItem.setOptionDataSource(new CxfListSettingDS());
			preferenceSelectItem.setValueField("id");
			preferenceSelectItem.setDisplayField("name");
			preferenceSelectItem.setPickListWidth(300);
			preferenceSelectItem.setPickListFields(new ListGridField[]{
					new CXTextListField("name", CxfTraductClient.getString("all.name")),
					new CXTextListField("visibility", CxfTraductClient.getString("parListe.visibility"), 45),
					new CXTextListField("isDefault", CxfTraductClient.getString("button.default"), 45),
					new CXRemoveIconListField("icon", new IRecordCallback() {
						@Override
						public void execute(Record selRecord) {
							// The delete icon removes the saved layout, reloads the picker with
							// nothing selected and restores the captured view state.
							String prefID = CxfListViewObject.this.getFavoriPattern() + selRecord.getAttribute("id");
							CXServicesUtils.getPreferenceService().deletePref(1, prefID, new CxfAsyncCallback<Void>() {
								@Override
								protected void doOnSuccess(Void result) {
									CxfListViewObject.this.loadPreferences(1, preferenceSelectItem, null);
									CxfListViewObject.this.laListe.setViewState(defaultViewState);
								}
							});
						}
					})}
			);
			// Pick lists are not cached, so each opening shows the list last set by
			// loadPreferences.
			preferenceSelectItem.setCachePickListResults(false);
			preferenceSelectItem.setAllowEmptyValue(false);
			preferenceSelectItem.setWidth(200);
			this.loadPreferences(1, preferenceSelectItem, null);
			// Choosing a layout fetches its stored view state and applies it to the grid; a null
			// answer is ignored.
			preferenceSelectItem.addChangedHandler(new ChangedHandler() {
				@Override
				public void onChanged(ChangedEvent event) {
					String preferenceName = (String)preferenceSelectItem.getValue();
					String prefID = CxfListViewObject.this.getFavoriPattern() + preferenceName;
					CXServicesUtils.getPreferenceService().getPref(1, prefID, new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String result) {
							if (result != null) CxfListViewObject.this.laListe.setViewState(result);
						}
					});
				}
			});
			
			final SelectItem searchSelectItem = new SelectItem("search");
			searchSelectItem.setTitle(CxfTraductClient.getString("parListe.listeSearch"));
			searchSelectItem.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noSearchSaved"));
			searchSelectItem.setOptionDataSource(new CxfListSettingDS());
			searchSelectItem.setValueField("id");
			searchSelectItem.setDisplayField("name");
			searchSelectItem.setPickListWidth(300);
			searchSelectItem.setPickListFields(new ListGridField[]{
				new CXTextListField("name", CxfTraductClient.getString("all.name")),
				new CXTextListField("visibility", CxfTraductClient.getString("parListe.visibility"), 45),
				new CXRemoveIconListField("icon", new IRecordCallback() {
					@Override
					public void execute(Record selRecord) {
						String prefID = CxfListViewObject.this.getFavoriPattern() + selRecord.getAttribute("id");
						CXServicesUtils.getPreferenceService().deletePref(3, prefID, new CxfAsyncCallback<Void>() {
							@Override
							protected void doOnSuccess(Void result) {
								CxfListViewObject.this.loadPreferences(3, searchSelectItem, null);
								CxfListViewObject.this.reloadSearchMenus();
							}
						});
					}
				})}
			);
			searchSelectItem.setCachePickListResults(false);
			// The search picker allows an empty value, and choosing it drops back to the base
			// criteria only.
			searchSelectItem.setAllowEmptyValue(true);
			searchSelectItem.setWidth(200);
			this.loadPreferences(3, searchSelectItem, null);
			searchSelectItem.addChangedHandler(new ChangedHandler() {
				@Override
				public void onChanged(ChangedEvent event) {
					String preferenceName = (String)searchSelectItem.getValue();
					// An empty choice refetches with null criteria and reloads an open advanced
					// filter.
					if (preferenceName == null) {
						CxfListViewObject.this.setNewCriteria(null);
						if (CxfListViewObject.this.advancedFilterToolbar != null && CxfListViewObject.this.advancedFilterToolbar.isVisible()) CxfListViewObject.this.createRefreshAdvancedFilterToolbar();
						return;
					}
					String prefID = CxfListViewObject.this.getFavoriPattern() + preferenceName;
					CXServicesUtils.getPreferenceService().getPref(3, prefID, new CxfAsyncCallback<String>() {
						@Override
						protected void doOnSuccess(String result) {
							if (result == null) return;
							CxfListViewObject.this.setNewCriteria(CxfClientUtils.jsonToCriteria(result));
							if (CxfListViewObject.this.advancedFilterToolbar != null && CxfListViewObject.this.advancedFilterToolbar.isVisible()) CxfListViewObject.this.createRefreshAdvancedFilterToolbar();
						}
					});
				}
			});
			
			ToolStripButton formulaButton = new ToolStripButton(CxfTraductClient.getString("button.newFormulaField"));
			formulaButton.setIcon("toolbar/newFormulaField.png");
			formulaButton.setAutoFit(true);
			// These buttons use this object as their ClickHandler, so onClick dispatches them by
			// icon to addFormulaField and addSummaryField.
			formulaButton.addClickHandler(this);
			this.preferencesToolbar.addButton(formulaButton);
			
			ToolStripButton summaryButton = new ToolStripButton(CxfTraductClient.getString("button.newSummaryField"));
			summaryButton.setIcon("toolbar/newSummaryField.png");
			summaryButton.setAutoFit(true);
			summaryButton.addClickHandler(this);
			this.preferencesToolbar.addButton(summaryButton);
			this.preferencesToolbar.addSeparator();
			
			ToolStripButton savePreference = new ToolStripButton(CxfTraductClient.getString("button.savePreferences")); 
			savePreference.setIcon("toolbar/savePref.png");
			savePreference.setAutoFit(true);
			savePreference.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// Asks for a name, then stores the grid's view state as type 1 under prefix
					// plus name and reloads the picker with that name selected; blank names are
					// ignored.
					new WinGetListSetting(0, new IStringCallback() {
						@Override
						public void execute(final String value) {
							if ((value == null) || (value.trim().length() == 0))	return;
							String prefID = CxfListViewObject.this.getFavoriPattern() + value;
							String prefValue = CxfListViewObject.this.laListe.getViewState();
							CXServicesUtils.getPreferenceService().savePref(1, prefID, prefValue, new CxfAsyncCallback<Integer>() {
								@Override
								protected void doOnSuccess(Integer result) {
									CxfListViewObject.this.loadPreferences(1, preferenceSelectItem, value);
								}
							});
						}
					});
				}
			});
			this.preferencesToolbar.addButton(savePreference);
			this.preferencesToolbar.addSeparator();
			this.preferencesToolbar.addFormItem(preferenceSelectItem);
			
			this.preferencesToolbar.addSeparator();
			this.tbSaveSearch = new ToolStripButton(CxfTraductClient.getString("button.saveSearch")); 
			this.tbSaveSearch.setIcon("toolbar/saveSearch.png");
			this.tbSaveSearch.setAutoFit(true);
			this.tbSaveSearch.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// A search can be saved only after a fetch with criteria, since the stored
					// value is lastFetchCriteria as JSON.
					if (CxfListViewObject.this.lastFetchCriteria == null) {
						CxfClientUtils.say(CxfTraductClient.getString("parListe.noCurrentSearch"));
						return;
					}
					new WinGetListSetting(1, new IStringCallback() {
						@Override
						public void execute(final String value) {
							if ((value == null) || (value.trim().length() == 0))	return;
							String prefID = CxfListViewObject.this.getFavoriPattern() + value;
							String prefValue = CxfClientUtils.criteriaToJSON(CxfListViewObject.this.lastFetchCriteria);
							CXServicesUtils.getPreferenceService().savePref(3, prefID, prefValue, new CxfAsyncCallback<Integer>() {
								@Override
								protected void doOnSuccess(Integer result) {
									// After saving a search both the picker and the search menu
									// button on the main toolbar are rebuilt.
									CxfListViewObject.this.loadPreferences(3, searchSelectItem, value);
									CxfListViewObject.this.reloadSearchMenus();
								}
							});
						}
					});
				}
			});
			this.preferencesToolbar.addButton(this.tbSaveSearch);
			this.preferencesToolbar.addSeparator();
			this.preferencesToolbar.addFormItem(searchSelectItem);
		}
		this.preferencesToolbar.setVisible(true);
	}
	/**
	 * Loads the saved entries of one preference type into a picker, choosing selectValue
	 * afterwards or clearing the choice. Each key loses the prefix, then splits at its last dot
	 * into a name and a two-character suffix of visibility and default flags.
	 */
	private void loadPreferences(Integer prefType, final SelectItem theSelectItem, final String selectValue) {
		CXServicesUtils.getPreferenceService().getPrefValues(prefType, this.getFavoriPattern(), new CxfAsyncCallback<Map<String, String>>(false) {
			@Override
			protected void doOnSuccess(Map<String, String> result) {
				if (result == null) return;
				String keys[] = result.keySet().toArray(new String[result.size()]);
				ListGridRecord[] values = new ListGridRecord[keys.length];
				String value;
				// For example with prefix "order.", key "order.Late.10" gives id and name "Late",
				// visibility "1" and isDefault "0".
				int prefix =  CxfListViewObject.this.getFavoriPattern().length();
				for (int i=0;i<keys.length;i++) {
					value = keys[i].substring(prefix);		
					// A key without a suffix, like "order.Late", is read as "Late.00", so both
					// flags become "0".
					if (value.indexOf('.') == -1) value = value + ".00";		
					values[i] = new ListGridRecord();
					values[i].setAttribute("id", value.substring(0,value.lastIndexOf('.')));
					values[i].setAttribute("name", value.substring(0,value.lastIndexOf('.')));
					value = value.substring(value.lastIndexOf('.') + 1);
					values[i].setAttribute("visibility", value.substring(0,1));	
					values[i].setAttribute("isDefault", value.substring(1,2));
				}
				// The picker's option data source is cast to CxfClientDataSourceRecords and its
				// records replaced before fetchData refreshes the list.
				CxfClientDataSourceRecords dsSelect = (CxfClientDataSourceRecords)theSelectItem.getOptionDataSource();
				dsSelect.setData(values);
				theSelectItem.fetchData();
				// A value holding a dot loses its last three characters, so "Late.10" selects
				// "Late"; a value without a dot is used as given.
				if (selectValue != null) {
					if (selectValue.indexOf('.') != -1)
						theSelectItem.setValue(selectValue.substring(0,selectValue.length() - 3));
					else
						theSelectItem.setValue(selectValue);
				} else {
					theSelectItem.clearValue();
				}
			}
		});
	}
	/**
	 * Same key parsing as loadPreferences but returns a map from id to name, which hold the same
	 * string. An empty or null result never calls the callback.
	 */
	private void getPreferences(Integer prefType, final IMapStringStringCallback callback) {
		CXServicesUtils.getPreferenceService().getPrefValues(prefType, this.getFavoriPattern(), new CxfAsyncCallback<Map<String, String>>(false) {
			@Override
			protected void doOnSuccess(Map<String, String> result) {
				if (result == null || result.size() == 0) return;
				int prefix =  CxfListViewObject.this.getFavoriPattern().length();
				Map<String, String> preferences =  new HashMap<String, String>();
				for (String key:result.keySet()) {
					String value = key.substring(prefix);		
					if (value.indexOf('.') == -1) value = value + ".00";		
					String id = value.substring(0,value.lastIndexOf('.'));
					String name= value.substring(0,value.lastIndexOf('.'));
					preferences.put(id, name);
				}
				callback.execute(preferences);
			}
		});
	}
	
	/**
	 * Replaces the saved-search menu button, which is placed right after the advanced filter
	 * button. It returns early when search is off or that button is absent, and with no saved
	 * searches the old button is removed and none is added.
	 */
	@SuppressWarnings("serial")
	private void reloadSearchMenus() {
		if (!this.getListShowSearch()) return;
		
		final ToolStripButton advancedFilter = this.mainToolbar.getButtonWithIcon("toolbar/advancedFilter.png");
		if (advancedFilter == null) return;
		
		// Looked up by facet id so an older button is removed before the asynchronous rebuild adds
		// a new one.
		final ToolStripMenuButton searchMenuButton = this.mainToolbar.getMenuButtonByFacetID("parListe.listeSearch");
		if (searchMenuButton != null) this.mainToolbar.removeMember(searchMenuButton);
		
		this.getPreferences(3, new IMapStringStringCallback() {
			@Override
			public void execute(Map<String, String> searches) {
				// The callback can arrive after destroy has cleared the config menu; nothing is
				// built then.
				if (configContextMenu == null) return;
				searchContextMenu = new CXContextMenu(CxfListViewObject.this.configContextMenu.getMenuCallback());
				for (String idSearch : searches.keySet()) {
					CxfListViewObject.this.searchContextMenu.addMenuItem("SEARCH."+idSearch, searches.get(idSearch));
				}
				ToolStripMenuButton searchMenuButton = new ToolStripMenuButton(CxfTraductClient.getString("parListe.listeSearch"), CxfListViewObject.this.searchContextMenu);
				searchMenuButton.setFacetId("parListe.listeSearch");
				// The insert position is taken when the answer arrives, so it follows any toolbar
				// changes made meanwhile.
				int posAdvancedFilter = CxfListViewObject.this.mainToolbar.getMemberNumber(advancedFilter);
				CxfListViewObject.this.mainToolbar.addMenuButton(searchMenuButton, posAdvancedFilter+1);
			}
	    });
	}
	
	/**
	 * Builds a new status bar each call and stores it in statusBar. It holds the count label and,
	 * when the ABC switch is on, an "all" label and 26 letter labels, each of which calls onClick.
	 */
	private HLayout getStatusBar() {
		this.statusBar = new HLayout();
		this.statusBar.setStyleName("cx-StatusBar");
		this.statusBar.setHeight(CxfLookConstants.LISTGRID_STATUSBAR_HEIGHT);
		this.noLines = new Label(CxfTraductClient.getString("parListe.noLines","0"));
		this.noLines.setStyleName("cx-StatusBar-Label");
		this.noLines.setAlign(Alignment.LEFT);
		this.noLines.setAutoWidth();
		this.statusBar.addMember(this.noLines);
		if (getListShowStatusABC()) {
			this.statusBar.addMember(new CXHLayoutSpacer(5));
			Label labelAll = new Label(CxfTraductClient.getString("parListe.all"));
			labelAll.setStyleName("cx-StatusBar-Label");
			labelAll.setAlign(Alignment.LEFT);
			labelAll.setAutoWidth();
			labelAll.addClickHandler(this);
			this.statusBar.addMember(labelAll);
	
			String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			Label label;
			for (int i=0;i<alphabet.length();i++) {
				label = new Label(alphabet.substring(i,i+1));
				label.setBaseStyle("cx-StatusBar-Label");
				label.setAlign(Alignment.CENTER);
				label.setOverflow(Overflow.HIDDEN);
				label.setWidth("*");
				label.addClickHandler(this);
				this.statusBar.addMember(label);
			}
		}
		return this.statusBar;
	}
	/**
	 * Hides every status-bar label whose contents are exactly one character, which includes the
	 * letter labels.
	 */
	@Deprecated
	public void hideStatusABC() {
		if (this.statusBar == null) return;
		Canvas[] statusBarChilds = this.statusBar.getMembers();
		for (int i = 0; i < statusBarChilds.length; i++) {
			if (statusBarChilds[i] instanceof com.smartgwt.client.widgets.Label) {
				if (statusBarChilds[i].getContents().length() != 1) continue;
				statusBarChilds[i].hide();
			}
		}
	}
	/**
	 * Central dispatcher keyed by toolbar icon path or import menu id; keys not listed go to
	 * doToolbarClick for subclasses.
	 */
	protected void doActionClick(String iconName) {
		if ("toolbar/view.png".equals(iconName)) {
			if (this.laListe.getSelectedRecord() != null)
				this.doView(this.laListe.getSelectedRecord());
		} else if ("toolbar/new.png".equals(iconName)) {
			this.doCreate();
		} else if ("toolbar/search.png".equals(iconName)) {
			this.doSearch();
		} else if ("toolbar/duplicate.png".equals(iconName)) {
			if (this.laListe.getSelectedRecord() != null)
				this.doDuplicate(this.laListe.getSelectedRecord());
		} else if ("toolbar/editForm.png".equals(iconName)) {
			// Update goes straight to the action handler and needs a selected row; the grid's own
			// update-list path is doUpdateList.
			if (this.laListe.getSelectedRecord() != null && this.actionHandler != null)
				this.actionHandler.doUpdate(this.laListe.getSelectedRecord());
		} else if ("toolbar/delete.png".equals(iconName)) {
			if (this.laListe.getSelectedRecords() == null || this.laListe.getSelectedRecords().length == 0) return;
			// Prefers an object-specific confirmation key. For an object named invoice with 3 rows
			// selected it uses invoice.confirmDeleteMulti if that key exists, else
			// all.confirmDeleteMulti, with "3" passed to the message.
			String questionKey = (this.laListe.getSelectedRecords().length>1)?".confirmDeleteMulti":".confirmDelete";
			if (CxfTraductClient.existsKey(this.listDS.getCxObjectName()+questionKey)) {
				questionKey = this.listDS.getCxObjectName()+questionKey;
			} else {
				questionKey = "all"+questionKey;
			}
			CxfClientUtils.confirm(CxfTraductClient.getString(questionKey, ""+this.laListe.getSelectedRecords().length), new BooleanCallback() {
				public void execute(Boolean value) {
					// The selection is read again when the user confirms, so rows changed while
					// the dialog was open are the ones deleted.
					if (value == null || !value) return;
					if (CxfListViewObject.this.laListe.getSelectedRecords() != null)
						CxfListViewObject.this.doDelete(CxfListViewObject.this.laListe.getSelectedRecords());
				}
			});
		} else if ("toolbar/simpleFilter.png".equals(iconName)) {
			// Showing the simple filter hides the advanced one and, if the grid has criteria,
			// clears them and refetches with the base criteria; hiding it refetches only when the
			// editor held values.
			this.isSimpleFilterVisibled = !this.isSimpleFilterVisibled;
			if (this.isSimpleFilterVisibled) {
				if (this.advancedFilterToolbar != null) this.advancedFilterToolbar.setVisible(false);
				this.tbAdvancedFilterButton.deselect();
				this.tbAdvancedFilterButton.blur();
				
				if (this.laListe.getCriteria().getValues().size() > 0) {
					this.laListe.clearCriteria();
					this.setNewCriteria(null);
				}
			} else {
				this.tbSimpleFilterButton.deselect();
				this.tbSimpleFilterButton.blur();
				
				if (this.laListe.getFilterEditorCriteria().getValues().size() > 0)
					this.setNewCriteria(null);
			}
				
			
			this.laListe.setShowFilterEditor(this.isSimpleFilterVisibled);
			this.showSimpleFilterToolbar(this.isSimpleFilterVisibled);
		} else if ("toolbar/advancedFilter.png".equals(iconName)) {
			// Closing the advanced filter clears grid criteria and refetches when any were set;
			// opening it first closes the simple filter.
			if (this.advancedFilterToolbar != null && this.advancedFilterToolbar.isVisible()) {
				this.tbAdvancedFilterButton.deselect();
				this.tbAdvancedFilterButton.blur();
				this.advancedFilterToolbar.setVisible(false);
				
				if (this.laListe.getCriteria().getValues().size() > 0) {
					this.laListe.clearCriteria();
					this.setNewCriteria(null);
				}
			} else {
				this.isSimpleFilterVisibled = false;
				this.laListe.setShowFilterEditor(this.isSimpleFilterVisibled);
				this.showSimpleFilterToolbar(this.isSimpleFilterVisibled);
				
				this.tbSimpleFilterButton.deselect();
				this.tbSimpleFilterButton.blur();
				this.createRefreshAdvancedFilterToolbar();
			}
		} else if ("toolbar/showPref.png".equals(iconName)) {
			// The preferences toolbar toggles: hidden if visible, otherwise built or shown.
			if (this.preferencesToolbar != null && this.preferencesToolbar.isVisible())
				this.preferencesToolbar.setVisible(false);
			else {
				this.createPreferencesToolbar();
			}
		} else if ("toolbar/newFormulaField.png".equals(iconName)) {
			this.laListe.addFormulaField();
		} else if ("toolbar/newSummaryField.png".equals(iconName)) {
			this.laListe.addSummaryField();
		} else if ("toolbar/savePref.png".equals(iconName)) {
		} else if ("toolbar/docJoints.png".equals(iconName)) {
			if (this.laListe.getSelectedRecord() != null)
				this.doClickDocJoints(this.laListe.getSelectedRecord());
		} else if ("toolbar/print.png".equals(iconName)) {
			// Needs a selected row but passes the whole selection to the print action.
			if (this.laListe.getSelectedRecord() != null)
				this.doClickPrint(this.laListe.getSelectedRecords());
		} else if ("toolbar/printCanvas.png".equals(iconName)) {
			Canvas.showPrintPreview(this.laListe);
		} else if ("toolbar/export.png".equals(iconName)) {
			// The export menu is built on first use: xls and xlsx always, their ".CAR" variants
			// for data objects with dynamic values, and JSON and file submenus. Every id goes to
			// export.
			if (this.exportContextMenu == null) {
				CXContextMenuCallbackAdapter exportMenuCallback = new CXContextMenuCallbackAdapter() {
					@Override
					public void doContextMenuSelected(String menuID,String menuTitle, MenuItem menuItem) {
						CxfListViewObject.this.export(menuID);
					}
				};
				this.exportContextMenu = new CXContextMenu(exportMenuCallback);
				this.exportContextMenu.addMenuItem("xls", "xls");
				this.exportContextMenu.addMenuItem("xlsx", "xlsx");
				Object newDataObjectInstance=null;
				if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
					CxfGenericGwtRpcDataSource<?, ?> rpcDS = (CxfGenericGwtRpcDataSource<?, ?>) this.listDS;
					newDataObjectInstance = rpcDS.getNewDataObjectInstance();
				} else if (this.listDS instanceof CxfClientDataSourceInfo) {
					CxfClientDataSourceInfo<?> rpcDS = (CxfClientDataSourceInfo<?>) this.listDS;
					newDataObjectInstance = rpcDS.getNewDataObjectInstance();
				}
				if (newDataObjectInstance != null && newDataObjectInstance instanceof IHasDynamicValues) {
					this.exportContextMenu.addMenuItem("xls.CAR", "xls + "+CxfTraductClient.getString("cxsCustomAttribute"));
					this.exportContextMenu.addMenuItem("xlsx.CAR", "xlsx + "+CxfTraductClient.getString("cxsCustomAttribute"));
				}
				
				
				this.exportContextMenu.addSeparator();
				
				CXContextMenu jsonSubMenu = new CXContextMenu(exportMenuCallback);
				// addChoiceMenus builds items whose ids start with json. or file., which export
				// and its helpers then read.
				jsonSubMenu.addChoiceMenus("json.", "all.selectActions");
				this.exportContextMenu.addSubMenu("JSON", jsonSubMenu);
				
				CXContextMenu fileSubMenu = new CXContextMenu(exportMenuCallback);
				fileSubMenu.addChoiceMenus("file.", "all.selectActions");
				this.exportContextMenu.addSubMenu("all.file", fileSubMenu);
			}
			this.exportContextMenu.showContextMenu();
		} else if ("toolbar/stat.png".equals(iconName)) {
			this.doStat(null);
		} else if ("toolbar/organisation.png".equals(iconName)) {
			if (this.laListe.getSelectedRecord() != null)
				this.doOrganisation(this.laListe.getSelectedRecord());
		} else if ("import.file".equals(iconName)) {
			this.doImportFile();
		} else if("import.json".equals(iconName)){
			this.doImportJSON();
		} else if ("toolbar/refresh.png".equals(iconName)) {
			this.refresh();
		} else if ("toolbar/favori.png".equals(iconName)) {
			CxfClientUtils.getFavoris().addActionList(this.listDS, this.doGetTitleForFavoris(), this.initHandler.getListOpenParameters());
		} else if ("toolbar/panierAdd.png".equals(iconName)) {
			this.doPanierAdd();
		} else if ("toolbar/panierGoto.png".equals(iconName)) {
			this.doPanierGoto();
		} else if ("toolbar/detectDuplicate.png".equals(iconName)) {
			this.doDetectDuplicate();
		}else if ("toolbar/customAttributes.png".equals(iconName)) {
			this.doClickCustomAttributes();
		}else if ("toolbar/alerte.png".equals(iconName)) {
			this.doShowAlertes();
		} else {
			this.doToolbarClick(iconName);
		}
	}
	
	/**
	 * Final so subclasses cannot bypass the dispatch. Buttons dispatch by icon; labels come from
	 * the status bar and apply a letter filter or, for a longer label, clear the criteria.
	 */
	@Override
	public final void onClick(ClickEvent event) {
		if (event.getSource() instanceof ToolStripButton) {
			String iconName = ((ToolStripButton)event.getSource()).getIcon();
			this.doActionClick(iconName);
		} else if (event.getSource() instanceof Label){
			Label obj = (Label) event.getSource();
			Canvas[] statusBarChilds = this.statusBar.getMembers();
			for (int i = 0; i < statusBarChilds.length; i++) {
				if (statusBarChilds[i] instanceof com.smartgwt.client.widgets.Label) {
					// Only the clicked label with a single character is highlighted; every other
					// label loses its background.
					if ((obj == statusBarChilds[i] && obj.getContents().length() == 1))
						statusBarChilds[i].setBackgroundColor("#CCECFF");
					else
						statusBarChilds[i].setBackgroundColor(null);
				}
			}
			
			// Both filter toolbars are closed and their buttons reset, so the letter filter is the
			// only user criteria left.
			if (this.tbAdvancedFilterButton != null) {
				this.tbAdvancedFilterButton.deselect();
			}
			
			if (this.advancedFilterToolbar != null){
				this.advancedFilterToolbar.setVisible(false);
			}
			this.isSimpleFilterVisibled = false;
			if (this.tbSimpleFilterButton != null) {
				this.tbSimpleFilterButton.deselect();
				this.tbSimpleFilterButton.blur();
			}
			this.laListe.setShowFilterEditor(this.isSimpleFilterVisibled);
			this.showSimpleFilterToolbar(this.isSimpleFilterVisibled);
			
 			// The letter filters on the first search attribute; with "name,code" and the letter B
 			// the fetch is name STARTS_WITH "B" plus the base criteria.
 			if (obj.getContents().length() == 1){
				final String[] filterFields = this.doGetRechercheAttribute().split(",");
				this.setNewCriteria(new AdvancedCriteria(filterFields[0], OperatorId.STARTS_WITH, obj.getContents()));
			} else {
				this.setNewCriteria(null);
			}
		}
	}
	protected String doGetRechercheAttribute() {
		return this.listDS.getCxRechAttribute();
	}
	protected String doGetTitleForFavoris() {
		return CxfTraductClient.getString(this.listDS.getCxObjectName()+".titreListe");
	}
	/**
	 * Opens a popup list of alerts whose parent type is this object and whose parent id is the
	 * first selected row's key; with no selection it does nothing.
	 */
	protected void doShowAlertes() {
		if (this.laListe.getSelectedRecords()==null || this.laListe.getSelectedRecords().length==0) return;
		
		// The primary key is cast to Integer, so this assumes integer keys.
		final Integer pkValue = (Integer) this.listDS.getCxPKValue(this.laListe.getSelectedRecords()[0]);
		
		ListViewCxsAlert listAlertes = new ListViewCxsAlert(new IListViewInitReadOnlyNoToolbarAdapter() {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]{ 
						new AdvancedCriteria("cxsAle_parentType", OperatorId.EQUALS, CxfListViewObject.this.listDS.getCxObjectName()),
						new AdvancedCriteria("cxsAle_parentId", OperatorId.EQUALS, pkValue)
						});
			}
		});
		listAlertes.setActionHandler(new IListViewActionsPopupAdapter( CxsAlertDS.getInstance() ));
		new WinShowObject(listAlertes, CxfTraductClient.getString("cxsAlert.titreListe"), 600, 400);
	}

	/**
	 * Duplicate detection runs on the object's search attributes split at commas, with null as its
	 * second argument.
	 */
	protected void doDetectDuplicate(){
		CxfClientUtils.executeDetectDuplicates(this.listDS.getCxObjectName() , null , Arrays.asList(this.listDS.getCxRechAttribute().split(",")));
	}
	protected void doClickCustomAttributes() {
		CxfClientUtils.executeCustomAttributes(this.listDS.getCxObjectName());
	}
	private void doPanierGoto() {
		if (this.actionHandler != null) this.actionHandler.doShowPanier();
	}
	private void doPanierChanged() {
		if (this.actionHandler != null) this.actionHandler.doPanierChanged();
	}
	/**
	 * Adds rows to the panier after the user picks option "0" for the selected rows or "1" for all
	 * rows matching the last criteria, then shows a progress bar that the success callback ends.
	 */
	private void doPanierAdd() {
		new WinSelectOption("parListe.addToPanier", null, 300, 150, new IStringCallback() {
			@Override
			public void execute(final String value) {
				// Progress id ADDPANIER.<object>.<profile id> ties the progress bar to this object
				// and the connected user's profile.
				String progressId = "ADDPANIER." + CxfListViewObject.this.listDS.getCxObjectName() + "." + CxfClientUtils.getConnectedUser().getProfilID();
				if ("0".equals(value)) {
					ListGridRecord[] selectedRecords = CxfListViewObject.this.laListe.getSelectedRecords();
					if (selectedRecords == null || selectedRecords.length == 0) {
						CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
						return;
					}
					List<String> selIDS = new ArrayList<String>();
					for (ListGridRecord selRec: selectedRecords) {					
						selIDS.add(selRec.getAttributeAsString(CxfListViewObject.this.listDS.getCxPKAttribute()));
					}
					// Selected primary keys are sent as strings; success ends the progress bar,
					// refreshes the panier count and notifies the action handler.
					CXServicesUtils.getPreferenceService().savePanierObjIDs(CxfListViewObject.this.listDS.getCxObjectName(), selIDS, new CxfAsyncCallback<Void>(false) {
						@Override
						protected void doOnSuccess(Void result) {
							WinProgressBar.end();
							CxfListViewObject.this.refreshPanierTitle();
							CxfListViewObject.this.doPanierChanged();
						}
					});
					// The progress bar is started after the asynchronous call is sent, sized by
					// the number of keys.
					CxfClientUtils.showWorkProgress(progressId, selIDS.size());
				} else if ("1".equals(value)) {
					// Option "1" casts to the generic RPC data source and sizes the progress bar
					// by the grid's total row count.
					CxfGenericGwtRpcDataSource rpcDS =  ((CxfGenericGwtRpcDataSource)CxfListViewObject.this.listDS);
					rpcDS.addToPanier(null, CxfListViewObject.this.getLastCriteria(), new IVoidCallback() {
						@Override
						public void execute() {
							WinProgressBar.end();
							CxfListViewObject.this.refreshPanierTitle();
							CxfListViewObject.this.doPanierChanged();
						}
					});
					CxfClientUtils.showWorkProgress(progressId, CxfListViewObject.this.laListe.getTotalRows());
				}
			}
		});
	}
	/**
	 * Shows the stored panier count for this object on the goto button, as " (0)" when the service
	 * returns null.
	 */
	public void refreshPanierTitle() {
		if (this.tbPanierGotoButton == null) return;
		CXServicesUtils.getPreferenceService().countPanierObjIDs(this.listDS.getCxObjectName(), new CxfAsyncCallback<Integer>(false) {
			@Override
			protected void doOnSuccess(Integer result) {
				if (result == null) {
					CxfListViewObject.this.tbPanierGotoButton.setTitle(" " + "(0)");
				} else {
					CxfListViewObject.this.tbPanierGotoButton.setTitle(" " + "("+result+")");	
				}
			}
		});
	}
	/**
	 * Shows how many documents are attached to the selected row, matched by parent type and parent
	 * id, for integer primary keys; any other key clears the title.
	 */
	protected void refreshDocJointsNumber() {
		if (this.tbDocJointsButton == null) return;
		
		Object pkLigne = this.listDS.getCxPKValue(this.laListe.getSelectedRecord());
		if (pkLigne!=null && pkLigne instanceof Integer) {
			CxuDocumentDS.getInstance().count(this.listDS.getFindByTypeAndIdCriteria(this.laListe.getSelectedRecord(), "cxsDoc_parentType", "cxsDoc_parentId"), new CxfAsyncCallback<Integer>(false) {
				@Override
				protected void doOnSuccess(Integer result) {
					// The count is dropped when it is zero or when the selection is no longer
					// exactly one row by the time the answer arrives.
					if (result == null || result == 0 || CxfListViewObject.this.laListe.getSelectedRecords()==null ||  CxfListViewObject.this.laListe.getSelectedRecords().length!=1) {
						CxfListViewObject.this.tbDocJointsButton.setTitle("");
					} else {
						CxfListViewObject.this.tbDocJointsButton.setTitle(" " + "("+result+")");	
					}
				}
			});
		} else {
			this.tbDocJointsButton.setTitle("");
			
		}
		
	}
	/**
	 * Marks the organisation button with " (*)" when the service reports a hierarchy for the
	 * selected integer key; this check runs only for generic RPC data sources.
	 */
	protected void refreshOrganisation() {
		if (this.tbOrganisation == null) return;
		
		Object pkLigne = this.listDS.getCxPKValue(this.laListe.getSelectedRecord());
		if (pkLigne!=null && pkLigne instanceof Integer) {
			if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
				((CxfGenericGwtRpcDataSource)this.listDS).getServiceAsync().hasHierarchy(pkLigne.toString(), new CxfAsyncCallback<Boolean>(false) {
					@Override
					protected void doOnSuccess(Boolean result) {
						if (result == null || result == false) {
							CxfListViewObject.this.tbOrganisation.setTitle("");
						} else {
							CxfListViewObject.this.tbOrganisation.setTitle(" " + "(*)");	
						}
					}
				});
			}
		} else {
			this.tbOrganisation.setTitle("");	
		}
		
	}
	/**
	 * A view state given by the init handler wins over the saved default;
	 * doAfterPrefListeDefaultLoaded runs in both paths, and in the saved path only after the
	 * answer arrives.
	 */
	protected void loadDefaultListSetting() {
		if (CxfClientUtils.isValeurNonVide(this.initHandler.getListViewState())) {
			this.laListe.setViewState(this.initHandler.getListViewState());
			doAfterPrefListeDefaultLoaded();
			return;
		}
		CXServicesUtils.getPreferenceService().getPrefDefault(1, this.getFavoriPattern(), new CxfAsyncCallback<String>(false) {
			@Override
			protected void doOnSuccess(String result) {
				// The grid is checked again because the answer may arrive after the grid reference
				// has changed.
				if (result != null && laListe != null)
					laListe.setViewState(result);
				doAfterPrefListeDefaultLoaded();
			}
		});
	}
	protected void doAfterPrefListeDefaultLoaded() {
		
	}
	/**
	 * Exports the grid under the current match style and sort; file and JSON formats go to their
	 * helpers, anything else is a spreadsheet export of the visible data columns.
	 */
	@SuppressWarnings("deprecation")
	protected void export(final String format) {
		if (laListe.getDataSource()==null) return;
		
		// Maps matchFilter to the server's match name: STARTS_WITH gives startsWith, SUBSTRING
		// gives contains, anything else gives equals.
		String strMatch = "equals";
		if (this.matchFilter.equals(TextMatchStyle.STARTS_WITH)) strMatch = "startsWith";
		else if (this.matchFilter.equals(TextMatchStyle.SUBSTRING)) strMatch = "contains";
		
		// Builds the server sort string from the grid sort, for example name ascending then date
		// descending becomes "name,date desc" after field names are turned into property names.
		final StringBuilder sortBy = new StringBuilder();
		SortSpecifier[] arrSortBy = this.laListe.getSort();
		if (arrSortBy!=null && arrSortBy.length>0) {
            for (SortSpecifier sortSpecifier: arrSortBy) {
		    	if (sortBy.length()>0) sortBy.append(",");
		    	
				sortBy.append(this.listDS.fieldNameToProperty(sortSpecifier.getField()));
		    	if (sortSpecifier.getSortDirection()== SortDirection.DESCENDING) sortBy.append(" desc");        	
		    }
		}
		
		// Opens the returned temporary file in a browser window; file and JSON exports add
		// forSave=true to the URL. A null file name means nothing opens.
		final IStringCallback exportCallback = new IStringCallback() {
			@Override
			public void execute(String tempFileName) {
				if (tempFileName == null) return;
				String fileUrl = CxfClientUtils.getCXImgURL("cxtemp", tempFileName);
				if (format != null && (format.startsWith("file.") || format.startsWith("json."))) fileUrl += "&forSave=true";
				Window.open(fileUrl, "test", "");
			}
		};
		if (format != null && format.startsWith("file.")) {
			exportToFile(format, strMatch, sortBy.toString(), exportCallback);
			return;
		}else if (format != null && format.startsWith("json.")) {
			exportToJSON(format, strMatch, sortBy.toString(), exportCallback);
			return;
		}
		// The format id is passed as the extension, so "xlsx.CAR" is sent unchanged and a null
		// format becomes "xls".
		String extension = (format==null)?"xls":format;
		
		// Hidden, checkbox, expansion and icon columns are left out, and names are converted to
		// data object properties.
		List<String> exportFields=new ArrayList<String>();
		ListGridField[] allFields = this.laListe.getAllFields();
		for (int i = 0; i < allFields.length; i++) {
		    if (!laListe.fieldIsVisible(allFields[i].getName()) || laListe.isCheckboxField(allFields[i]) || laListe.isExpansionField(allFields[i]) || allFields[i].getType() == ListGridFieldType.ICON) continue;
		    exportFields.add(this.listDS.fieldNameToProperty(allFields[i].getName()));
		}
		// The spreadsheet export filters with the grid's current criteria, while file and JSON
		// exports use lastFetchCriteria.
		Criteria currentCriteria = laListe.getCriteria();
		List<CxfCriteriaInfo> filter = this.listDS.transformCriteriaForServer(currentCriteria, strMatch);
		if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
			((CxfGenericGwtRpcDataSource)this.listDS).exportList(extension, exportFields, filter, sortBy.toString(),null, exportCallback);
		} else if (this.listDS instanceof CxfClientDataSourceInfo) {
			((CxfClientDataSourceInfo)this.listDS).exportList(extension, exportFields, filter, sortBy.toString(),null, exportCallback);
		}
	}
	/**
	 * "file.0" exports the selected rows through an OR of primary-key equality tests; other
	 * choices export rows matching the last criteria. The user then picks an export definition
	 * from a popup cxsExport view.
	 */
	private void exportToFile(String format, final String strMatch, final String sortBy, final IStringCallback exportCallback) {
		Criteria exportCriteria = this.getLastCriteria();
		if ("file.0".equals(format)) {
			ListGridRecord[] selectedRecords = CxfListViewObject.this.laListe.getSelectedRecords();
			if (selectedRecords == null || selectedRecords.length == 0) {
				CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
				return;
			}

			List<AdvancedCriteria> selIDS = new ArrayList<AdvancedCriteria>();
			for (ListGridRecord selRec: selectedRecords) {					
				selIDS.add(new AdvancedCriteria(CxfListViewObject.this.listDS.getCxPKAttribute(), OperatorId.EQUALS, selRec.getAttributeAsInt(CxfListViewObject.this.listDS.getCxPKAttribute())));
			}
			exportCriteria = new AdvancedCriteria(OperatorId.OR, selIDS.toArray(new AdvancedCriteria[selIDS.size()]));
		} else {
			exportCriteria = CxfListViewObject.this.getLastCriteria();
		}
		final List<CxfCriteriaInfo> filter = CxfListViewObject.this.listDS.transformCriteriaForServer(exportCriteria, strMatch);
		
		new WinSelectFromView(new IPopupActionsAdapter() {
			@Override
			public void doSelect(Record[] selRecords) {
				if (selRecords == null || selRecords.length == 0) {
					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
					return;
				}
				// Uses the id of the first chosen export definition; an empty choice shows a
				// message and exports nothing.
				Integer exportId = selRecords[0].getAttributeAsInt("cxsExp_id");
				if (CxfListViewObject.this.listDS instanceof CxfGenericGwtRpcDataSource) {
					((CxfGenericGwtRpcDataSource)CxfListViewObject.this.listDS).exportToFile(exportId, filter, sortBy, null, exportCallback);
				} else if (CxfListViewObject.this.listDS instanceof CxfClientDataSourceInfo) {
					((CxfClientDataSourceInfo)CxfListViewObject.this.listDS).exportToFile(exportId, filter, sortBy, null, exportCallback);
				}
			}
		}, "cxsExport", new IViewInitialisationAdapter() {
				@Override
				public boolean getShowInPopup() {
					return true;
				}
				@Override
				public CXMainAction.Parameters getOpenParameters() {
					// The popup view is opened with req.export.for set to this object's name.
					return new CXMainAction.Parameters(new CxfHashMap("req.export.for", CxfListViewObject.this.listDS.getCxObjectName()));
				}
		});
	}
	/**
	 * Same row choice as exportToFile, with "json.0" for the selected rows, but sends the filter
	 * straight to the JSON export with no definition picker.
	 */
	private void exportToJSON(String format, final String strMatch,final String sortBy, final IStringCallback exportCallback) {
		Criteria exportCriteria = this.getLastCriteria();
		if ("json.0".equals(format)) {
			ListGridRecord[] selectedRecords = CxfListViewObject.this.laListe.getSelectedRecords();
			if (selectedRecords == null || selectedRecords.length == 0) {
				CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
				return;
			}

			List<AdvancedCriteria> selIDS = new ArrayList<AdvancedCriteria>();
			for (ListGridRecord selRec: selectedRecords) {					
				selIDS.add(new AdvancedCriteria(CxfListViewObject.this.listDS.getCxPKAttribute(), OperatorId.EQUALS, selRec.getAttributeAsInt(CxfListViewObject.this.listDS.getCxPKAttribute())));
			}
			exportCriteria = new AdvancedCriteria(OperatorId.OR, selIDS.toArray(new AdvancedCriteria[selIDS.size()]));
		} else {
			exportCriteria = CxfListViewObject.this.getLastCriteria();
		}
		List<CxfCriteriaInfo> filter = CxfListViewObject.this.listDS.transformCriteriaForServer(exportCriteria, strMatch);
		if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
			((CxfGenericGwtRpcDataSource)this.listDS).exportToJSON( filter, sortBy, null, exportCallback);
		} else if (this.listDS instanceof CxfClientDataSourceInfo) {
			((CxfClientDataSourceInfo)this.listDS).exportToJSON( filter, sortBy, null, exportCallback);
		}
		
	}
	protected void doToolbarClick(String iconName) {
	}
	public ListGridRecord getSelectedRecord() {
		return this.laListe.getSelectedRecord();
	}
	public ListGridRecord[] getSelection() {
		return this.laListe.getSelectedRecords();
	}
	/**
	 * Searches only rows already loaded in the grid's result set; the selection is cleared first,
	 * so a value not found leaves nothing selected.
	 */
	public void selectRecord(String property, int value) {
		Record selRec = this.laListe.getResultSet().find(property, value);
		this.laListe.deselectAllRecords();
		if (selRec != null) this.laListe.selectRecord(selRec);
	}
	public void showField(String fieldName) {
		if (this.laListe == null) return;
		ListGridField field = this.laListe.getField(fieldName);
		if (field != null) field.setHidden(false);
	}
	public void hideField(String fieldName) {
		if (this.laListe == null) return;
		ListGridField field = this.laListe.getField(fieldName);
		if (field != null) field.setHidden(true);
	}
	/**
	 * invalidateCache makes the grid fetch again with its current criteria; the redraw mark
	 * refreshes the display.
	 */
	public void refresh() {
		if (this.laListe==null) return;
		this.laListe.invalidateCache();
		this.laListe.markForRedraw();
	}
	public AdvancedCriteria getLastCriteria() {
		return this.lastFetchCriteria;
	}
	/**
	 * Fetches rows from 0 up to the last visible row plus the result set's size, with
	 * lastFetchCriteria and the grid sort, and without a prompt, then swaps in a new result set
	 * seeded with that data and the server's total.
	 */
	public void refreshVisible() {
		
		final DataSource dataSource = this.laListe.getDataSource();
	    Criteria criteria =  this.lastFetchCriteria;
	    Integer[] visibleRows = this.laListe.getVisibleRows();
	    // For example, with the last visible row at 40 and a result size of 75, the request covers
	    // rows 0 to 115.
	    Integer startRow = Integer.valueOf(0),
	    endRow = Integer.valueOf(visibleRows[1].intValue()+this.laListe.getResultSet().getResultSize());
	    
	    final DSRequest request = new DSRequest();
	    request.setStartRow(startRow);
	    request.setEndRow(endRow);
	    request.setSortBy(this.laListe.getSort());
	    request.setShowPrompt(false);
	    dataSource.fetchData(criteria, new DSCallback() {  
            public void execute(DSResponse response, Object rawData, DSRequest request) {
  
            	DataSource dataSource = CxfListViewObject.this.laListe.getDataSource();
            	ResultSet resultSet = new ResultSet(dataSource);  
                resultSet.setInitialLength(response.getTotalRows());  
                resultSet.setInitialData(response.getData());  
                resultSet.setInitialSort(CxfListViewObject.this.laListe.getSort());
                CxfListViewObject.this.laListe.setData(resultSet);  
            }  
        },  
        request); 
		
	}
	/**
	 * Fetches one record by its id, copies its table values into the record shown in the grid, and
	 * redraws only that row.
	 */
	public void refreshRecord(final Record recordFromList) {
		this.listDS.fetchData(this.listDS.getFindByIdCriteria(recordFromList), new CxfDSCallback() {
  			@Override
  			protected void doOnReturnData(Record[] result) {
  				Record newRecord = result[0];
  				CxfListViewObject.this.listDS.copyTableOnly(newRecord, recordFromList);
  				CxfListViewObject.this.getListGrid().refreshRow(CxfListViewObject.this.getListGrid().getRecordIndex(recordFromList));
  			}
  		});
	}
	/**
	 * Linear search of OperatorId by its string value, for example "iContains" returns ICONTAINS;
	 * an unknown value returns null.
	 */
	public OperatorId getOperatorId(String value) {
		for(OperatorId operatorId : OperatorId.values())
		  if (operatorId.getValue().equals(value)) return operatorId;
		return null;
	}
	/**
	 * Turns filter-editor criteria into AdvancedCriteria. Empty input gives null, already-advanced
	 * maps are converted recursively, and a plain field-to-value map becomes an AND of one
	 * criterion per field using matchFilter.
	 */
	private AdvancedCriteria convertFilterCriteriaToAdvancedCriteria(Criteria filterCriteria) {
		if (filterCriteria == null || filterCriteria.getValues() == null || filterCriteria.getValues().size() == 0) return null;

		// Relative date values are resolved by the data source before the map is read.
		filterCriteria = this.listDS.convertRelativeDates(filterCriteria);
		if (filterCriteria.getValues().containsKey("criteria")) return convertToAdvancedCriteria(filterCriteria.getValues());
		
		Map<String, Object> criterias = filterCriteria.getValues();
		if (criterias.containsKey("operator")) return convertToAdvancedCriteria(criterias);

		Criterion[] criterions = new Criterion[criterias.size()];
		for (int i=0;i<criterias.size();i++) {
			String fieldName = (String) criterias.keySet().toArray()[i];

			// STARTS_WITH maps to ISTARTS_WITH, SUBSTRING to ICONTAINS and EXACT to EQUALS. For
			// example {name:"du", city:"Pa"} under SUBSTRING gives AND(name ICONTAINS "du", city
			// ICONTAINS "Pa").
			OperatorId critOperator = OperatorId.EQUALS;
			if (this.matchFilter.equals(TextMatchStyle.STARTS_WITH)) 	critOperator = OperatorId.ISTARTS_WITH;
			else if (this.matchFilter.equals(TextMatchStyle.SUBSTRING)) critOperator = OperatorId.ICONTAINS;
			
			Object fieldValue = criterias.get(fieldName);
			
			// A null value gives a criterion without a value; types other than String, Integer and
			// Date are passed as their string form.
			if (fieldValue == null) criterions[i] = new Criterion(fieldName, critOperator); 
			else if (fieldValue instanceof String)	criterions[i] = new Criterion(fieldName, critOperator, (String)fieldValue);
			else if (fieldValue instanceof Integer) criterions[i] = new Criterion(fieldName, critOperator, (Integer)fieldValue);
			else if (fieldValue instanceof Date)  	criterions[i] = new Criterion(fieldName, critOperator, (Date)fieldValue);
			else 									criterions[i] = new Criterion(fieldName, critOperator, String.valueOf(fieldValue));
		}
		return new AdvancedCriteria(OperatorId.AND,criterions);
	}
	/**
	 * Rebuilds an advanced criteria tree from its map form: a node with a criteria list becomes a
	 * group of converted children under its operator, and a leaf keeps its field and value.
	 */
	private AdvancedCriteria convertToAdvancedCriteria(Map<String, Object> criterias) {

		OperatorId operator = getOperatorId((String)criterias.get("operator"));
		if (criterias.containsKey("criteria")) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> criteriaList = (List<Map<String, Object>>) criterias.get("criteria");
			AdvancedCriteria[] advCriterias = new AdvancedCriteria[criteriaList.size()];
			for (int i=0;i<criteriaList.size();i++) {
				Map<String, Object> critValues = criteriaList.get(i);
				advCriterias[i] = convertToAdvancedCriteria(critValues);
			}
			return new AdvancedCriteria(operator, advCriterias);
		}
		// Text operators on leaves follow the current match style: STARTS_WITH gives ISTARTS_WITH,
		// EXACT gives EQUALS, anything else ICONTAINS; other operators such as greater-than stay
		// as they are.
		if (operator == OperatorId.ICONTAINS || operator == OperatorId.ISTARTS_WITH || operator == OperatorId.EQUALS || operator == OperatorId.IEQUALS) {
			if (this.matchFilter.equals(TextMatchStyle.STARTS_WITH)) operator = OperatorId.ISTARTS_WITH;
			else if (this.matchFilter.equals(TextMatchStyle.EXACT)) operator = OperatorId.EQUALS;
			else operator = OperatorId.ICONTAINS;
		}
		String fieldName = (String) criterias.get("fieldName");
		Object value = criterias.get("value");
		// Value typing follows the same rule as the plain filter conversion, with unknown types
		// passed as strings.
		if (value == null) return new AdvancedCriteria(fieldName, operator);
		if (value instanceof String) return new AdvancedCriteria(fieldName, operator, (String)value);
		if (value instanceof Integer) return new AdvancedCriteria(fieldName, operator, (Integer)value);
		if (value instanceof Date)    return new AdvancedCriteria(fieldName, operator, (Date)value);
		return new AdvancedCriteria(fieldName, operator, String.valueOf(value));
	}
	/**
	 * Request properties for each fetch: a request for dynamic values when the object has custom
	 * attributes, every list open parameter, and the current text match style.
	 */
	protected CxfDSRequest doGetFetchRequestProperties() {
		CxfDSRequest reqProp = new CxfDSRequest();
		//ADD DYNAMICVALUES
		if(CxfSkinMap.hasCustomAttributes(this.listDS.getCxObjectName()))
			reqProp.addGetDynamicValues(this.listDS.getCxObjectName());
		
		// Open parameters are copied into each request, so the server sees the same parameters the
		// list was opened with.
		if (getListOpenParameters()!=null) reqProp.addAll(getListOpenParameters().getAllParams());
		reqProp.setTextMatchStyle(this.matchFilter);
		return reqProp;
	}
	/**
	 * Single entry point for fetching: merges the new criteria with the base criteria, clears the
	 * cache, fetches, updates the save-search button and records lastFetchCriteria.
	 */
	public void setNewCriteria(AdvancedCriteria newCriteria) {
		if (this.laListe==null) return;
		CxfDSRequest reqProp = doGetFetchRequestProperties();
		// The base is replaceInitCriteria when set, otherwise the forced criteria from the init
		// handler.
		AdvancedCriteria fetchCriteria = null, initialCriteria = (this.replaceInitCriteria != null)?this.replaceInitCriteria:this.getListForcedCriteria();
		// With no base the new criteria are used alone. With a base, null or the same object gives
		// the base; otherwise status=1 forced plus name starting with B gives AND(name…,
		// AND(status=1)).
		if (initialCriteria == null) {
			if (newCriteria == null) fetchCriteria = null;
			else fetchCriteria = newCriteria;
		} else {
			if (newCriteria == null) fetchCriteria = initialCriteria;
			else if (newCriteria == initialCriteria) fetchCriteria = initialCriteria;
			else fetchCriteria = new AdvancedCriteria(OperatorId.AND,new AdvancedCriteria[] {
					newCriteria,
					new AdvancedCriteria(OperatorId.AND,new AdvancedCriteria[] {initialCriteria})
			});
		}
		// Clearing the cache first makes the fetch reach the data source even when the criteria
		// match what the grid already holds.
		this.laListe.invalidateCache();
		this.laListe.fetchData(fetchCriteria, new DSCallback() {  
            public void execute(DSResponse response, Object rawData, DSRequest request) {
            }
        }, reqProp);
		
		// Save search is disabled when there are no criteria or they report no operator.
		if (this.tbSaveSearch != null) this.tbSaveSearch.setDisabled(fetchCriteria == null || fetchCriteria.getOperator() == null);
		this.lastFetchCriteria = fetchCriteria;
	}
	
	public ListGrid getListGrid() {
		return this.laListe;
	}
	
	/**
	 * Swaps the base criteria and refetches at once with no user criteria; passing null goes back
	 * to the forced criteria.
	 */
	public void setReplaceInitCriteria(AdvancedCriteria replaceCriteria) {
		this.replaceInitCriteria = replaceCriteria;
		this.setNewCriteria(null);
	}
	
	/**
	 * Frees every context menu built here and clears its field before the layout itself is
	 * destroyed.
	 */
	@Override
	public void destroy() {
		if (this.listContextMenu != null) {
			this.listContextMenu.destroy();
			this.listContextMenu = null;
		}
		if (this.searchContextMenu != null) {
			this.searchContextMenu.destroy();
			this.searchContextMenu = null;
		}
		if (this.alertContextMenu != null) {
			this.alertContextMenu.destroy();
			this.alertContextMenu = null;
		}
		if (this.exportContextMenu != null) {
			this.exportContextMenu.destroy();
			this.exportContextMenu = null;
		}
		if (this.importContextMenu != null) {
			this.importContextMenu.destroy();
			this.importContextMenu = null;
		}
		if (this.configContextMenu != null) {
			this.configContextMenu.destroy();
			this.configContextMenu = null;
		}
		if (this.mailToContextMenu != null) {
			this.mailToContextMenu.destroy();
			this.mailToContextMenu = null;
		}
		super.destroy();
	}

}
