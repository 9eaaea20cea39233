/*
 * Edits a role: its name, the navigation and menu items it may use, per-object
 * create/update/delete/view rights, role settings and per-field hidden or read-only access.
 * createForm builds the layout and seeds selFunctions from the record's cxsRol_functions. The menu
 * trees and the settings grid then fill in from asynchronous server calls, and doOnFormDataLoaded
 * fills the objects grid, the hidden-fields grid and the tree selections from the loaded
 * functions. In entry mode, a change to a tree selection calls updateObjectsTile, which asks the
 * server for matching object rights and rebuilds rightsDS. doBeforeSave flushes pending grid
 * edits, then flattens every selection back into one cxsRol_functions array whose entries are
 * distinguished by name prefix.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfObjectRightsDS;
import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.business.CxsRoleDS;
import com.jalreria.framework.client.data.ObjectRightsRecord;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.client.widgets.NavigationStackSection;
import com.jalreria.framework.client.widgets.NavigationTile;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.data.ResultSet;
import com.smartgwt.client.data.events.DataChangedEvent;
import com.smartgwt.client.data.events.DataChangedHandler;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridEditorContext;
import com.smartgwt.client.widgets.grid.ListGridEditorCustomizer;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.ChangedEvent;
import com.smartgwt.client.widgets.grid.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailViewCxsRole extends CxfDetailViewObject {

	/**
	 * Attribute keys of the hidden-fields grid rows; FIELD_NAME holds the full "object.property"
	 * path, which doBeforeSave stores with the "f." prefix.
	 */
	private static final String FIELD_NAME = "fieldName";
	private static final String FIELD_TITLE = "fieldTitle";
	private static final String TABLE_TITLE = "tableName";

	/**
	 * Stays null when the navigation XML is null or empty; updateObjectsTile, doBeforeSave and
	 * doOnFormDataLoaded all check for null before reading its selection.
	 */
	public NavigationTile navigationTile = null;
	/**
	 * Stays null when the menu XML is null or empty, with the same null checks as navigationTile.
	 */
	public NavigationTile menuTile = null;
	private CXListGrid objectsList;
	private CXListGrid settingsListe;
	private CXListGrid hiddenFieldsList;
	/**
	 * Role functions keyed by cxsRof_nom; an object entry looks like "o.<object>", a field entry
	 * like "f.<object>.<property>", a setting like "s.<key>", and a tree item uses its bare name.
	 * A later duplicate name overwrites the earlier record.
	 */
	public Map<String, Record> selFunctions;
	/**
	 * Client-side data behind objectsList; when built from loaded data in entry mode, or by
	 * updateObjectsTile, index 0 is the "(All)" pseudo record, and the loops in updateObjectsTile
	 * and doBeforeSave start at index 1 to skip it.
	 */
	public CxfObjectRightsDS rightsDS;

	/**
	 * Uses the shared CxsRoleDS instance as the data source.
	 */
	public DetailViewCxsRole(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsRoleDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsRole(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// The creation log line is built only when client logging is on, so the StringBuilder
		// costs nothing otherwise.
		if (CxfClientLog.isLogEnabled())
		CxfClientLog.logEvent(new StringBuilder("CREATE DetailViewObject ")
				.append(listDS.getCxObjectName()).toString(), "end");
	}
	
	/**
	 * Factory that the view framework can use to open this detail view, with or without an
	 * explicit data source.
	 */
	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsRole(objID, openMode, initHandler);
		}
		
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsRole(ds, objID, openMode, initHandler);
		}
	}

	@Override
	protected Canvas createForm(int mode, Record theRecord) {
		// Only the role name is a plain form field; everything else is held in the grids and trees
		// and reaches the record through doBeforeSave.
		CXDynamicForm theForm = new CXDynamicForm(listDS, currentVm, mode);
		theForm.setWidth("400");
		theForm.setNumCols(2);
		theForm.setFields(new CXTextItem(listDS, "cxsRol_nom"));
		// Recreated on each form build so entries from a previously shown record do not leak into
		// this one; a null record, as for a new role, leaves it empty.
		selFunctions = new HashMap<String, Record>();
		Record[] arrFunctionsRecord = theRecord != null? theRecord
				.getAttributeAsRecordArray("cxsRol_functions") : null;
		if (arrFunctionsRecord != null) {
			for (final Record recFunction : arrFunctionsRecord) {
				selFunctions.put(recFunction.getAttributeAsString("cxsRof_nom"), recFunction);
			}
		}
		CXHLayout cxhLayout = new CXHLayout();
		// Each menu tile is built only when its XML description is non-empty; the tiles read
		// selFunctions in their async callbacks, so it must be filled before this point.
		if(CxfSharedUtils.getNavigationXML()!=null && CxfSharedUtils.getNavigationXML().length()>0){
			navigationTile = createNavigationTile(mode);
			cxhLayout.addMember(navigationTile);
		}
		if(CxfSharedUtils.getMenuXML()!=null && CxfSharedUtils.getMenuXML().length()>0){
			menuTile = createMenuTile(mode);
			cxhLayout.addMember(menuTile);
		}
		// The objects tile is always built because it creates objectsList and rightsDS, which
		// updateObjectsTile, onChangeModule and doBeforeSave use without null checks.
		cxhLayout.addMember(createObjectTile(mode));
		SectionStackSection generalSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.generalInfo"));
		generalSection.setResizeable(false);
		generalSection.setCanCollapse(true);
		generalSection.addItem(theForm);
		generalSection.addItem(cxhLayout);
		generalSection.setExpanded(true);
		
		// A second row for the settings and hidden-fields grids, placed in a section that starts
		// collapsed.
		cxhLayout = new CXHLayout();
		cxhLayout.addMember(createSettingsTile(mode, theRecord));
		cxhLayout.addMember(createHiddenFieldsTile(mode, theRecord));
		SectionStackSection optionsSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.complInfo"));
		optionsSection.setResizeable(false);
		optionsSection.setCanCollapse(true);
		optionsSection.addItem(cxhLayout);
		optionsSection.setExpanded(false);
		
		final SectionStack sectionStack = new CXSectionStack();
		// MUTEX lets only one section be expanded at a time, so opening the options section
		// collapses the general one.
		sectionStack.setVisibilityMode(VisibilityMode.MUTEX);
		sectionStack.addSection(generalSection);
		sectionStack.addSection(optionsSection);

		// Extension
		if (ExtensionViewFactory.exists("cxsRole")) {
			ExtensionViewFactory.get("cxsRole").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
		}

		HLayout formLayout = new HLayout();
		formLayout.addMember(sectionStack);
		return formLayout;
	}

	/**
	 * Opens a property picker; its callback receives an "object.property" string and appends a row
	 * to hiddenFieldsList unless that exact path is already present.
	 */
	protected void clickAddFields() {
		IStringCallback callback = new IStringCallback() {
			public void execute(String property) {
				if (hiddenFieldsList.getDataAsRecordList().find(FIELD_NAME, property) != null) {
					CxfClientUtils.say (CxfTraductClient.getString("winDetectDuplicate.fieldAlreadyInList"));
					return;
				}
				// The path is split at its first dot: "client.address.city" gives object "client"
				// and property "address.city", and the object name selects the data source that
				// supplies both titles.
				String objName = property.substring(0, property.indexOf("."));
				String fieldProperty = property.substring(property.indexOf(".") + 1);
				CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objName).getDS();
				ListGridRecord newRecord = new ListGridRecord();
				newRecord.setAttribute(TABLE_TITLE, ds.getCxObjectTitle());
				newRecord.setAttribute(FIELD_TITLE, ds.getCxFieldTitleForProperty(fieldProperty));
				newRecord.setAttribute(FIELD_NAME, property);
				// New rows start as hidden ("H"); the user can switch them to read-only ("R") in
				// the grid.
				newRecord.setAttribute("cxsRof_access", "H");
				hiddenFieldsList.addData(newRecord);
			}
		};
		// The window takes the callback; nothing else happens here until a property is chosen.
		new WinSelectAppProperty(null, true, callback);
	}
		
	/**
	 * Builds the grid of per-field restrictions; it is editable only in mode 0, and its footer
	 * carries the add and remove buttons.
	 */
	private CXSectionStack createHiddenFieldsTile(int mode, Record theRecord) {
		final CXSectionStack hiddenSettingsTile = new CXSectionStack();
		hiddenSettingsTile.setWidth100();
		CXListFooter listControls = new CXListFooter();
		ToolStripButton addFieldsButton = new ToolStripButton();
		addFieldsButton.setIcon("icons/16/add.png");
		addFieldsButton.setTooltip(CxfTraductClient.getString("button.add"));
		addFieldsButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				DetailViewCxsRole.this.clickAddFields();
			}
		});
		ToolStripButton deleteButton = new ToolStripButton();
		deleteButton.setIcon("icons/16/remove.png");
		deleteButton.setTooltip(CxfTraductClient.getString("button.delete"));
		deleteButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Removes the selected rows from the grid's local data; the change reaches the
				// role only through doBeforeSave.
				hiddenFieldsList.removeSelectedData();
			}
		});
		listControls.setMembers(new Canvas[] { new CXHLayoutSpacer(), addFieldsButton, deleteButton });

		// Shared by the editor and the display column so the stored codes H and R show as
		// translated labels; insertion order puts "hidden" first in the dropdown.
		final LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
		valueMap.put("H", CxfTraductClient.getString("all.hidden"));
		valueMap.put("R", CxfTraductClient.getString("all.readOnly"));
		
		ListGridEditorCustomizer listGridEditor = new ListGridEditorCustomizer() {
			public FormItem getEditor(ListGridEditorContext context) {
				// Returning null keeps the grid's default editor for every column except the
				// access one.
				if (!context.getEditField().getName().equals("cxsRof_access")) {
					return null;
				}
				SelectItem si = new SelectItem();
				// The access value cannot be emptied; a new edit defaults to hidden.
				si.setAllowEmptyValue(false);
				si.setValueMap(valueMap);
				si.setDefaultValue("H");
				return si;
			}
		};
		
		hiddenFieldsList = new CXListGrid();
		hiddenFieldsList.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY,
				listControls });
		// Rows are kept sorted by their full property path.
		hiddenFieldsList.sort(FIELD_NAME, SortDirection.ASCENDING);
		hiddenFieldsList.setCanEdit(mode == 0);
		hiddenFieldsList.setEditorCustomizer(listGridEditor);
		
		CXTextListField accessListField = new CXTextListField("cxsRof_access", CxfTraductClient.getString("all.value"));
		accessListField.setValueMap(valueMap);

		hiddenFieldsList.setFields(new ListGridField[] {
				new CXTextListField(TABLE_TITLE, CxfTraductClient.getString("all.objectName"), false, true),
				new CXTextListField(FIELD_TITLE, CxfTraductClient.getString("all.fieldName"), false, true),
				new CXTextListField(FIELD_NAME, CxfTraductClient.getString("all.property"), false, true),
				accessListField
		});
		SectionStackSection objectSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.hiddenFields"));
		objectSection.setCanCollapse(false);
		objectSection.setCanReorder(false);
		objectSection.setExpanded(true);
		objectSection.addItem(hiddenFieldsList);
		hiddenSettingsTile.addSection(objectSection);

		return hiddenSettingsTile;
	}
	
	private NavigationTile createObjectTile(int mode) {
		final NavigationTile objectTile = new NavigationTile();
		objectTile.setTitle("Objects");
		objectTile.setWidth("*");
		objectTile.setMinWidth(400);
		
		// Row 0 gets a distinct style only when it really is the "(All)" record; in other modes
		// row 0 is an ordinary object.
		objectsList = new CXListGrid() {
			@Override
			protected String getBaseStyle(ListGridRecord record, int rowNum, int colNum) {
				if (rowNum == 0 && "(All)".equals(record.getAttributeAsString("objectName"))) {
					return "listSelectAll";
				}
				return super.getBaseStyle(record, rowNum, colNum);
			}
		};
		// The rights grid is editable in every mode except 1.
		objectsList.setCanEdit(mode != 1);
		objectsList.setShowAllRecords(true);
		// Each checkbox click opens a cell edit that is saved at once into rightsDS, so
		// getCacheData in updateObjectsTile and doBeforeSave sees the toggled values.
		objectsList.setEditByCell(true);
		objectsList.setEditEvent(ListGridEditEvent.CLICK);
		objectsList.setSaveByCell(true);
		objectsList.setAutoSaveEdits(true);
		objectsList.setMinWidth(400);
		objectsList.setAutoFetchData(true);
		// A fresh data source per build; updateObjectsTile and doOnFormDataLoaded replace its
		// contents wholesale with setData.
		rightsDS = new CxfObjectRightsDS();
		
		// Toggling a checkbox on row 0 copies its value as an edit value into the same column of
		// every other row; toggling any other row clears row 0 in that column. Example: checking
		// "(All)" under view sets view on rows 1 to n-1.
		ChangedHandler selectAllHandler = new ChangedHandler() {
			public void onChanged(ChangedEvent event) {
				if (event.getRowNum() == 0) {
					Boolean value = (Boolean) event.getValue();
					
					for (int i = 1; i < objectsList.getTotalRows(); i++) {
						objectsList.setEditValue(i, event.getColNum(), value.booleanValue());
					}
				} else {
					objectsList.setEditValue(0, event.getColNum(), Boolean.FALSE);
				}
			}
		};

		// The label is built as "translated name (object name)" and is read-only; only the four
		// flag columns can be edited.
		ListGridField labelField = new ListGridField("objectLabel", "Objet", 350);
		labelField.setCanEdit(false);
		ListGridField createField = new CXCheckboxListField("temCreate", CxfTraductClient.getString("all.create"));
		createField.setCanToggle(true);
		createField.addChangedHandler(selectAllHandler);
		ListGridField updateField = new CXCheckboxListField("temUpdate", CxfTraductClient.getString("all.update")); 
		updateField.setCanToggle(true);
		updateField.addChangedHandler(selectAllHandler);
		ListGridField deleteField = new CXCheckboxListField("temDelete", CxfTraductClient.getString("all.delete")); 
		deleteField.setCanToggle(true);
		deleteField.addChangedHandler(selectAllHandler);
		ListGridField viewField = new CXCheckboxListField("temView", CxfTraductClient.getString("all.view")); 
		viewField.setCanToggle(true);
		viewField.addChangedHandler(selectAllHandler);
		objectsList.setDataSource(rightsDS);
		objectsList.setFields(labelField, createField, updateField, deleteField, viewField);
		objectsList.setSortField("objectLabel");

		SectionStackSection objectSection = new SectionStackSection(CxfTraductClient.getString("chapitre.accessTables"));
		
		// The module selector offers only modules the connected user may see; when the user's
		// "modules" right is null or blank, every module is kept.
		LinkedHashMap<String, String> moduleIds = CxfSharedUtils.getModuleIds();
		// On ne retient que les modules autorisés pour l'utilisateur connecté
		String allModules = CxfClientUtils.getConnectedUser().getRights().get("modules");
		if (allModules != null && allModules.trim().length() > 0) {
			// Iterates over a copy of the keys because entries are removed from the map inside the
			// loop.
			for ( String moduleId : new ArrayList<String>(moduleIds.keySet())) {
				// "common" is always kept; any other id counts as allowed when it appears anywhere
				// in the user's modules string.
				if (!moduleId.equalsIgnoreCase("common") && allModules.indexOf(moduleId) == -1) {
					moduleIds.remove(moduleId);
				}
			}
		}
		// The empty key means "all modules"; onChangeModule treats it as clearing the filter.
		moduleIds.put("",CxfTraductClient.getString("all.tout"));
		// More than two entries means at least two real modules besides "all"; with one module or
		// none, no selector is shown.
		if (moduleIds.size() > 2 ) {
			CXDynamicForm dynForm = new CXDynamicForm();
			dynForm.setAutoWidth();
			dynForm.setAutoHeight();
			dynForm.setNumCols(2);
			dynForm.setWrapItemTitles(false);
			SelectItem editor = new SelectItem("module", CxfTraductClient.getString("chapitre.accessTables"));
			editor.setWidth(150);
			editor.setValueMap(moduleIds);
			editor.addChangedHandler(new com.smartgwt.client.widgets.form.fields.events.ChangedHandler() {
				@Override
				public void onChanged(com.smartgwt.client.widgets.form.fields.events.ChangedEvent event) {
					DetailViewCxsRole.this.onChangeModule(event.getValue() == null ? null : event.getValue().toString());
				}
			});
			dynForm.setFields(editor);
			objectSection.addItem(dynForm);
		}
		
	
		// Footer label showing the row count; it starts with a non-breaking space so it keeps its
		// height before data arrives.
		final Label noLines = new Label("&nbsp;");
		noLines.setAutoHeight();
		noLines.setPadding(2);
		// The handler is attached to the ResultSet template, so it fires whenever the grid's
		// fetched data changes, filtering included.
		ResultSet dataProperties = new ResultSet();
		dataProperties.addDataChangedHandler(new DataChangedHandler() {
			public void onDataChanged(DataChangedEvent event) {
				RecordList data = objectsList.getDataAsRecordList();
				// The count is shown only when the result length is known and positive; otherwise
				// the label is blanked.
				if (data != null && data instanceof ResultSet && ((ResultSet)data).lengthIsKnown() && data.getLength() > 0) {
					noLines.setContents (CxfTraductClient.getString("parListe.noLines", String.valueOf(data.getLength()) ));
				} else {
					noLines.setContents(" ");
				}
			}
		});
		objectsList.setDataProperties(dataProperties);
		CXListFooter listControls = new CXListFooter();
		listControls.setMembers(new Canvas[] { noLines, new CXHLayoutSpacer() });

		objectsList.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY,
				listControls });

		objectSection.addItem(objectsList);
		objectSection.setCanCollapse(false);
		objectSection.setCanReorder(false);
		objectSection.setExpanded(true);
		objectTile.addNavSection(objectSection);
		return objectTile;
	}

	/**
	 * The tile is returned empty and filled when the menu list arrives; leaves found in
	 * selFunctions are preselected then, and doOnFormDataLoaded does the same again for data
	 * loaded later.
	 */
	private NavigationTile createNavigationTile(int mode) {
		final NavigationTile navigationTile = new NavigationTile();
		navigationTile.setTitle("Navigation");
		
		SectionStackSection titleSection = new SectionStackSection("Navigation");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);
		
		navigationTile.addSection(titleSection);

		IVoidCallback selectionChangedHandler = new IVoidCallback() {
			public void execute() {
				updateObjectsTile();
			}
		};

		// Each returned menu becomes one tree section of the tile.
		CXServicesUtils.getConnectionService().getAllMenus("app.navigation.default",
				new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
					@Override
					protected void doOnSuccess(Collection<XMLMenuDesc> result) {
						for (XMLMenuDesc unMenu : result) {
							final CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);
							final NavigationStackSection newSection = navigationTile.add(leMenu.getTitle(), leMenu, null, true,
									mode == 1);
							
							// Coche les éléments déjà sélectionnés
							TreeNode[] dataList = newSection.getAllNodes();
							for (int i = 0; i < dataList.length; i++) {
								if (!((CxfMenuRecord) dataList[i]).hasChildren()) {
									final String menuID = dataList[i].getName();
									final Record functionRecord = selFunctions.get(menuID);
									if (functionRecord != null) {
										dataList[i].setAttribute("cxsRof_id",
												functionRecord.getAttributeAsInt("cxsRof_id"));
										newSection.selectRecord(dataList[i]);
									}
								}
							}
							// In view mode the menu is made unselectable; in entry mode a
							// selection change recomputes the object rights; in other modes
							// neither is set up.
							if (isInModeView()) {
								leMenu.setCanNotSelect();
							} else if (isInModeSaisie()) {
								newSection.setSelectionChangedCallback(selectionChangedHandler);
							}
						}
						// Opens the first tree section once all sections are added.
						navigationTile.expandNavSection(0);
					}
				});
		return navigationTile;
	}

	/**
	 * Same flow as createNavigationTile, applied to the menus description and stored in menuTile.
	 */
	private NavigationTile createMenuTile(int mode) {
		final NavigationTile menuTile = new NavigationTile();
		menuTile.setTitle("Menus");

		SectionStackSection titleSection = new SectionStackSection("Menus");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);

		menuTile.addSection(titleSection);
		IVoidCallback selectionChangedHandler = new IVoidCallback() {
			public void execute() {
				updateObjectsTile();
			}
		};
		CXServicesUtils.getConnectionService().getAllMenus("app.menus.default",
				new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
					@Override
					protected void doOnSuccess(Collection<XMLMenuDesc> result) {
						for (XMLMenuDesc unMenu : result) {
							final CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);
							final NavigationStackSection newSection = menuTile.add(leMenu.getTitle(), leMenu, null, true,
									mode == 1);
							
							// Coche les éléments déjà sélectionnés
							TreeNode[] dataList = newSection.getAllNodes();
							for (int i = 0; i < dataList.length; i++) {
								if (!((CxfMenuRecord) dataList[i]).hasChildren()) {
									final String menuID = dataList[i].getName();
									final Record functionRecord = selFunctions.get(menuID);
									if (functionRecord != null) {
										dataList[i].setAttribute("cxsRof_id",
												functionRecord.getAttributeAsInt("cxsRof_id"));
										newSection.selectRecord(dataList[i]);
									}
								}
							}
							if (isInModeView()) {
								leMenu.setCanNotSelect();
							} else if (isInModeSaisie()) {
								newSection.setSelectionChangedCallback(selectionChangedHandler);
							}
						}
						menuTile.expandNavSection(0);
					}
				});
		return menuTile;
	}

	/**
	 * Builds the settings grid, editable only in mode 0, whose rows come from the role
	 * configuration registry after the server has supplied this role's values.
	 */
	private SectionStack createSettingsTile(int mode, Record theRecord) {
		final CXSectionStack roleSettingsTile = new CXSectionStack();
		roleSettingsTile.setWidth(400);
		settingsListe = new CXListGrid();
		settingsListe.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY });
		settingsListe.sort("cxsRof_nom", SortDirection.ASCENDING);
		settingsListe.setCanEdit(mode == 0);
		settingsListe.setEditorCustomizer(new ListGridEditorCustomizer() {
			public FormItem getEditor(ListGridEditorContext context) {
				// Only the value column gets a custom editor; returning null keeps the default one
				// elsewhere.
				if (!context.getEditField().getName().equals("cxsRof_settingsValue")) {
					return null;
				}
				String key = context.getEditedRecord().getAttributeAsString("cxsRof_settingsKey");
				CxfRoleConfigurationInfo defaultRoleConfigurationInfo = CxfRoleConfigurations.getDefaultConfigurations()
						.get(key);
				LinkedHashMap<String, String> valueMap = null;
				
				if (defaultRoleConfigurationInfo != null) {
					// A translation values key takes precedence over an inline values map; with
					// neither, the default text editor is used, except that "cxf.look.skin" always
					// gets a select.
					if (defaultRoleConfigurationInfo.getValuesKey() != null && !defaultRoleConfigurationInfo.getValuesKey().isEmpty()) {
						valueMap = CxfTraductClient.getValueMap(defaultRoleConfigurationInfo.getValuesKey());
					} else if (! defaultRoleConfigurationInfo.getValuesMap().isEmpty()) {
						valueMap = defaultRoleConfigurationInfo.getValuesMap();
					}
				}
				
				if (valueMap == null && !"cxf.look.skin".equals(key)) {
					return null;
				}
				
				SelectItem si = new SelectItem();
				// An empty choice is allowed so a setting can be cleared.
				si.setAllowEmptyValue(true);
				if (valueMap != null) {
					si.setValueMap(valueMap);
				}
				return si;
			}
		});

		CXTextListField valueField = new CXTextListField("cxsRof_settingsValue", CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_value"),
		130, true);
		
		// Shows a setting's stored code as its label: first through the translated value map when
		// a values key is set, then through the inline values map, else the raw value.
		valueField.setCellFormatter(new CellFormatter() {
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				if (value == null) {
					return null;
				}
				CxfRoleConfigurationInfo defaultRoleConfigurationInfo = CxfRoleConfigurations.getDefaultConfigurations()
						.get(record.getAttributeAsString("cxsRof_settingsKey"));
				if (defaultRoleConfigurationInfo != null) {
					if (! CxfClientUtils.isValeurVide(defaultRoleConfigurationInfo.getValuesKey())) {
						// A failed translation lookup is swallowed so the inline values map is
						// tried next.
						try {
							return CxfTraductClient.getValueMapValue((String) value, defaultRoleConfigurationInfo.getValuesKey());
						} catch (Exception e) {
							// Tentative suivante
						}
					}
					if (defaultRoleConfigurationInfo.getValuesMap() != null && !defaultRoleConfigurationInfo.getValuesMap().isEmpty()) {
						// When a values map exists but lacks the stored code, this returns null
						// rather than the raw value.
						return defaultRoleConfigurationInfo.getValuesMap().get(value);
					}
				}
				return value.toString();
			}
		});
		settingsListe.setFields(new ListGridField[] {
				new CXTextListField("cxsRof_settingsId", "id", 50, false, false),
				new CXTextListField("cxsRof_settingsDescription",
						CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_key"), false), valueField });
		SectionStackSection objectSection = new SectionStackSection(
				CxfTraductClient.getString("chapitre.settings"));
		objectSection.setCanCollapse(false);
		objectSection.setCanReorder(false);
		objectSection.setExpanded(true);
		objectSection.addItem(settingsListe);
		roleSettingsTile.addSection(objectSection);
		
		// A null role id, as for a new role, is passed as is to fetch configuration values.
		CxsRoleDS.getInstance().getServiceAsync().getConfigValues(
				theRecord != null? theRecord.getAttributeAsInt("cxsRol_id") : null,
				new CxfAsyncCallback<Map<String,CxfRoleConfigurationInfo>>() {
					@Override
					protected void doOnSuccess(Map<String, CxfRoleConfigurationInfo> result) {
						// A null result leaves the settings grid empty.
						if (result == null) return;
						
						// Server values are passed to the shared registry first, so the rows built
						// next from getDefaultConfigurations reflect them.
						for (CxfRoleConfigurationInfo serverRoleConfiguration : result.values()) {
							CxfRoleConfigurations.addConfiguration(serverRoleConfiguration);
						}
						
						RecordList listData = new RecordList();
						ListGridRecord listGridRecord;
						Map<String, CxfRoleConfigurationInfo> defaultConfigurations = CxfRoleConfigurations.getDefaultConfigurations();
						// One row per registered configuration; the description is the translation
						// of its key, and the id ends up as cxsRof_id on save.
						for (String key: defaultConfigurations.keySet()) {
							CxfRoleConfigurationInfo roleConfigurationInfo = defaultConfigurations.get(key);
							
							listGridRecord = new ListGridRecord();
							listGridRecord.setAttribute("cxsRof_settingsId", roleConfigurationInfo.getId());
							listGridRecord.setAttribute("cxsRof_settingsKey", roleConfigurationInfo.getKey());
							listGridRecord.setAttribute("cxsRof_settingsDescription", CxfTraductClient.getString(key));
							listGridRecord.setAttribute("cxsRof_settingsValue", roleConfigurationInfo.getValue());
							listData.add(listGridRecord);
						}
						
						// Replaces the grid's data entirely, so repeated replies do not duplicate
						// rows.
						settingsListe.setData(listData);
					}
		});
		
		return roleSettingsTile;
	}
	
	/**
	 * Sends the current tree selections and object rights to the server and rebuilds the objects
	 * grid from the rights it returns for the selected functions.
	 */
	public void updateObjectsTile(){
		Map<String, String> functionsMap = new HashMap<String, String>();
		if (navigationTile != null) {
			for (ListGridRecord selRecord : navigationTile.getSelection()) {
				// Each selected tree item is sent under its name with the value "1".
				functionsMap.put(selRecord.getAttributeAsString("name"), "1");
			}
		}
		if (menuTile != null) {
			for (ListGridRecord selRecord : menuTile.getSelection()) {
				functionsMap.put(selRecord.getAttributeAsString("name"), "1");
			}
		}
		Record[] rightsRecords = rightsDS.getCacheData();
		for(int i = 1; i < rightsRecords.length; i++) { //On passe l'enregistrement (All)
			Record selRecord = rightsRecords[i];
			// Rights are encoded as four characters, each position replaced when its flag is set;
			// example: create and view checked gives "CXXV". A null flag counts as unchecked.
			StringBuilder sb = new StringBuilder("XXXX");
			if ( selRecord.getAttribute("temCreate") != null && selRecord.getAttributeAsBoolean("temCreate"))
				sb.setCharAt(0, 'C');
			if ( selRecord.getAttribute("temUpdate") != null && selRecord.getAttributeAsBoolean("temUpdate"))
				sb.setCharAt(1, 'U');
			if ( selRecord.getAttribute("temDelete") != null && selRecord.getAttributeAsBoolean("temDelete"))
				sb.setCharAt(2, 'D');
			if ( selRecord.getAttribute("temView") != null && selRecord.getAttributeAsBoolean("temView"))
				sb.setCharAt(3, 'V');
			functionsMap.put(new StringBuilder("o.").append(selRecord.getAttributeAsString("objectName")).toString(), sb.toString());
		}
		// A new role with no id yet is sent as -1.
		Integer rolID = (Integer)currentVm.getValue("cxsRol_id");
		CxsRoleDS.getInstance().getServiceAsync().getObjectRightsFromMenu(rolID == null ? -1 : rolID.intValue(),
				functionsMap,
				new CxfAsyncCallback<List<CxsRoleFonctionInfo>>() {
					@Override
					protected void doOnSuccess(List<CxsRoleFonctionInfo> result) {
						// The reply is rebuilt with the "(All)" record first so row 0 keeps its
						// select-all behavior.
						List<ObjectRightsRecord> rightsRecordsList = new ArrayList<ObjectRightsRecord>();
						/* Enregistrement spécial 'tout' */
						ObjectRightsRecord allRecord = new ObjectRightsRecord("(All)", CxfTraductClient.getString("all.tout"));
						allRecord.setAttribute("id", CxfClientUtils.generatePositiveId());
						rightsRecordsList.add(allRecord);
						
						for (CxsRoleFonctionInfo functionInfo : result) {
							// Only "o." entries become rows; other returned functions are ignored
							// here.
							if (functionInfo.getNom().startsWith("o.")) {
								String objectRights = functionInfo.getAccess();
								String objectName = functionInfo.getNom().substring("o.".length());
								String modules = CxfGwtRpcDataSource.getModulesForDbTable(objectName);
								ObjectRightsRecord rightsRecord = new ObjectRightsRecord(objectName, new StringBuilder(String.valueOf(CxfTraductClient.getString(objectName))).append(" (").append(objectName).append(")").toString());
								rightsRecord.setAttribute("id", CxfClientUtils.generatePositiveId());
								rightsRecord.setAttribute("modules", modules);
								// Each flag is set only when the code is long enough and its
								// position holds the expected letter: "CU" gives create and update
								// true, delete and view false.
								rightsRecord.setAttribute("temCreate", objectRights.length() > 0 && objectRights.charAt(0) == 'C');
								rightsRecord.setAttribute("temUpdate", objectRights.length() > 1 && objectRights.charAt(1) == 'U');
								rightsRecord.setAttribute("temDelete", objectRights.length() > 2 && objectRights.charAt(2) == 'D');
								rightsRecord.setAttribute("temView",   objectRights.length() > 3 && objectRights.charAt(3) == 'V');
								rightsRecord.setAttribute("cxsRof_id", functionInfo.getId());
								rightsRecordsList.add(rightsRecord);
							}
						}
						// Replacing rightsDS alone does not refresh the grid; invalidating its
						// cache makes it fetch the new rows, then it is redrawn.
						rightsDS.setData(rightsRecordsList.toArray(new ObjectRightsRecord[0]));
						objectsList.invalidateCache();
						objectsList.markForRedraw();
					}
		});
	}

	/**
	 * Filtre la liste des objects à afficher selon le module sélectionné.
	 * On affiche les objets sans module ainsi que ceux dont la liste des
	 * modules contient le module sélectionné.
	 * 
	 * @param selectedModule module sélectionné, vide ou null pour tout afficher
	 */
	protected void onChangeModule(final String selectedModule) {
		// Filtering with unsaved cell edits could lose them, so edits are saved first and the
		// method re-runs from the save callback.
		if (objectsList.hasChanges())  { // Enregistre d'abord les modifications en cours
			objectsList.saveAllEdits(new Function() {
				@Override
				public void execute() {
					onChangeModule(selectedModule);
				}
			});
			return;
		}
		if (selectedModule == null || selectedModule.trim().length() == 0) {
			objectsList.clearCriteria();
		} else {
			objectsList.filterData(new AdvancedCriteria(OperatorId.OR,
					new AdvancedCriteria[] {
							new AdvancedCriteria("modules", OperatorId.IS_NULL),
							new AdvancedCriteria("modules", OperatorId.CONTAINS, selectedModule)
			}));
		}
	}

	/**
	 * Returns false to stop this save while any grid has pending edits; the save callback submits
	 * again, which re-enters this method. Grids are checked in order objects, settings, hidden
	 * fields, one per pass.
	 */
	@Override
	protected boolean doBeforeSave() {
		// Si modifications en cours sur les objets, les enregistre et relance l'enregistrement
		if (objectsList.hasChanges())  {
			objectsList.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}
		// Si modifications en cours sur les paramètres, les enregistre et relance l'enregistrement
		if (settingsListe.hasChanges())  {
			settingsListe.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}
		// Si modifications en cours sur les champs cachés, les enregistre et relance l'enregistrement
		if (hiddenFieldsList.hasChanges())  {
			hiddenFieldsList.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}
		
		// Rebuilds the role's full function list from scratch; the assigned array replaces
		// cxsRol_functions.
		List<Record> listFonctions = new ArrayList<Record>();
		if (navigationTile != null) {
			for (ListGridRecord selRecord : navigationTile.getSelection()) {
				Record fonction = new Record();
				// A known cxsRof_id is kept so the stored row is matched; selections without one
				// go without an id.
				if (selRecord.getAttribute("cxsRof_id") != null) {
					fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
				}
				fonction.setAttribute("cxsRof_nom", selRecord.getAttributeAsString("name"));
				// Tree items carry the fixed access "1".
				fonction.setAttribute("cxsRof_access", "1"); // pour navigation
				listFonctions.add(fonction);
			}
		}
		if (menuTile != null) {
			for (ListGridRecord selRecord : menuTile.getSelection()) {
				Record fonction = new Record();
				if (selRecord.getAttribute("cxsRof_id") != null) {
					fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
				}
				fonction.setAttribute("cxsRof_nom", selRecord.getAttributeAsString("name"));
				fonction.setAttribute("cxsRof_access", "1"); // pour navigation
				listFonctions.add(fonction);
			}
		}
		
		Record[] rightsRecords = rightsDS.getCacheData();
		for (int i = 1; i < rightsRecords.length; i++) { // On doit ignorer le premier enregistrement
			Record selRecord = rightsRecords[i];
			Record fonction = new Record();
			if (selRecord.getAttribute("cxsRof_id") != null) {
				fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
			}
			// Object rights go under "o.<object>" with the same four-character code as
			// updateObjectsTile.
			fonction.setAttribute("cxsRof_nom", new StringBuilder("o.").append(selRecord.getAttributeAsString("objectName")).toString());
			StringBuilder sb = new StringBuilder("XXXX");
			if ( selRecord.getAttribute("temCreate") != null && selRecord.getAttributeAsBoolean("temCreate"))
				sb.setCharAt(0, 'C');
			if ( selRecord.getAttribute("temUpdate") != null && selRecord.getAttributeAsBoolean("temUpdate"))
				sb.setCharAt(1, 'U');
			if ( selRecord.getAttribute("temDelete") != null && selRecord.getAttributeAsBoolean("temDelete"))
				sb.setCharAt(2, 'D');
			if ( selRecord.getAttribute("temView") != null && selRecord.getAttributeAsBoolean("temView"))
				sb.setCharAt(3, 'V');
			fonction.setAttribute("cxsRof_access", sb.toString());
			listFonctions.add(fonction);
		}
		
		// Every settings row is written under "s.<key>", whether or not its value was changed.
		for (int i = 0; i < settingsListe.getTotalRows(); i++) {
			Record selRecord = settingsListe.getRecord(i);
			Record fonction = new Record();
			if (selRecord.getAttribute("cxsRof_settingsId") != null) {
				fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_settingsId"));
			}
			fonction.setAttribute("cxsRof_nom", new StringBuilder("s.").append(selRecord.getAttributeAsString("cxsRof_settingsKey")).toString());
			fonction.setAttribute("cxsRof_access", selRecord.getAttributeAsString("cxsRof_settingsValue"));
			listFonctions.add(fonction);			
		}
		
		// Hidden-field rows go under "f.<object>.<property>" with H or R as access.
		for (int i = 0; i < hiddenFieldsList.getTotalRows(); i++) {
			Record selRecord = hiddenFieldsList.getRecord(i);
			Record fonction = new Record();
			if (selRecord.getAttribute("cxsRof_id") != null) {
				fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
			}
			fonction.setAttribute("cxsRof_nom", new StringBuilder("f.").append(selRecord.getAttributeAsString("fieldName")).toString());
			fonction.setAttribute("cxsRof_access", selRecord.getAttributeAsString("cxsRof_access"));
			listFonctions.add(fonction);			
		}
		
		
		currentVm.setValue("cxsRol_functions", listFonctions.toArray(new Record[listFonctions.size()]));

		// The parent's checks decide whether the save proceeds once the functions are in place.
		return super.doBeforeSave();
	}
	
	@Override
	protected void doOnFormDataLoaded() {
		// Nothing is loaded when the record has no functions, leaving the grids and tree
		// selections as they are.
		if (currentVm.getValue("cxsRol_functions") != null) {
			Record[] dbFunctions = currentVm.getValueAsRecordArray("cxsRol_functions");
			// Adds the loaded functions to the map that createForm created; entries with the same
			// name overwrite earlier ones.
			for (Record recordFunction : dbFunctions) {
				selFunctions.put(recordFunction.getAttributeAsString("cxsRof_nom"), recordFunction);
			}
			List<ObjectRightsRecord> rightsRecordsList = new ArrayList<ObjectRightsRecord>();
			// The "(All)" record is only added in entry mode; in other modes row 0 is a real
			// object, so the row 0 style checks for "(All)", and the index 1 loops only run in
			// entry mode (menu changes and save).
			if (isInModeSaisie()) {
				/* Enregistrement spécial 'tout' */
				ObjectRightsRecord allRecord = new ObjectRightsRecord("(All)", CxfTraductClient.getString("all.tout"));
				allRecord.setAttribute("id", CxfClientUtils.generatePositiveId());
				rightsRecordsList.add(allRecord);
			}
			// "o." entries fill the rights grid and "f." entries the hidden-fields grid; tree item
			// names are used below and "s." settings come from the server call in
			// createSettingsTile.
			for (String key : selFunctions.keySet()) {
				if (key.startsWith("o.")) {
					Record functionRecord = selFunctions.get(key);
					// The access code is decoded position by position, as in updateObjectsTile.
					String objectRights = functionRecord.getAttributeAsString("cxsRof_access");
					String objectName = key.substring("o.".length());
					String modules = CxfGwtRpcDataSource.getModulesForDbTable(objectName);
					ObjectRightsRecord rightsRecord = new ObjectRightsRecord(objectName, new StringBuilder(String.valueOf(CxfTraductClient.getString(objectName))).append(" (").append(objectName).append(")").toString());
					rightsRecord.setAttribute("id", CxfClientUtils.generatePositiveId());
					rightsRecord.setAttribute("modules", modules);
					rightsRecord.setAttribute("temCreate", objectRights.length() > 0 && objectRights.charAt(0) == 'C');
					rightsRecord.setAttribute("temUpdate", objectRights.length() > 1 && objectRights.charAt(1) == 'U');
					rightsRecord.setAttribute("temDelete", objectRights.length() > 2 && objectRights.charAt(2) == 'D');
					rightsRecord.setAttribute("temView",   objectRights.length() > 3 && objectRights.charAt(3) == 'V');
					rightsRecord.setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
					rightsRecordsList.add(rightsRecord);
				} else if (key.startsWith("f.")) {
					Record functionRecord = selFunctions.get(key);
					String fieldOptions = functionRecord.getAttributeAsString("cxsRof_access");
					String property = key.substring("f.".length());
					ListGridRecord fieldRecord = new ListGridRecord();
					fieldRecord.setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
					fieldRecord.setAttribute("fieldName", property);
					
					// The property path is split at its first dot into object and property, which
					// supply the titles shown in the grid.
					String objName = property.substring(0, property.indexOf("."));
					String fieldProperty = property.substring(property.indexOf(".") + 1);
					
					CxfGwtRpcDataSource ds = CxfDSUtils.getDSFactory(objName).getDS();
					
					fieldRecord.setAttribute(TABLE_TITLE, ds.getCxObjectTitle());
					fieldRecord.setAttribute(FIELD_TITLE, ds.getCxFieldTitleForProperty(fieldProperty));
					
					fieldRecord.setAttribute("cxsRof_access", fieldOptions);
					hiddenFieldsList.addData(fieldRecord);
				}
			}
			// Replaces the rights data and refreshes the grid so the new rows are fetched and
			// drawn.
			rightsDS.setData(rightsRecordsList.toArray(new ObjectRightsRecord[0]));
			objectsList.invalidateCache();
			objectsList.markForRedraw();
			// Preselects matching leaves for menu sections that already arrived; sections arriving
			// later are preselected by their own callbacks, so either order of replies ends with
			// the same selection.
			if (navigationTile != null) {
				for (SectionStackSection section : navigationTile.getSections()) {
					if (section instanceof NavigationStackSection) {
						final NavigationStackSection tileSection = (NavigationStackSection)section;
						TreeNode[] dataList = tileSection.getAllNodes();
						for (int j = 0; j < dataList.length; j++) {
							if (! ((CxfMenuRecord)dataList[j]).hasChildren()) {
								String menuID = dataList[j].getName();
								Record functionRecord = selFunctions.get(menuID);
								if (functionRecord != null) {
									dataList[j].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
									tileSection.selectRecord(dataList[j]);
								}
							}
						}
					}
				}
			}
			// Same preselection as above, for the menus tile.
			if (menuTile != null) {
				for (SectionStackSection section : menuTile.getSections()) {
					if (section instanceof NavigationStackSection) {
						final NavigationStackSection tileSection = (NavigationStackSection)section;
						TreeNode[] dataList = tileSection.getAllNodes();
						for (int j = 0; j < dataList.length; j++) {
							if (! ((CxfMenuRecord)dataList[j]).hasChildren()) {
								String menuID = dataList[j].getName();
								Record functionRecord = selFunctions.get(menuID);
								if (functionRecord != null) {
									dataList[j].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
									tileSection.selectRecord(dataList[j]);
								}
							}
						}
					}
				}
			}
		}
	}
	
}
