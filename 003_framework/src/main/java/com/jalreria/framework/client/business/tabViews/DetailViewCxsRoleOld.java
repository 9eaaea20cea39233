/*
 * Builds the editing view for a role: a form with the role name, plus side-by-side tiles for
 * navigation entries, menu entries, per-object rights and role settings. Every one of these
 * choices is stored in the role's `cxsRol_functions` record array, one record per function, told
 * apart by `cxsRof_nom`. On load, those records fill `selFunctions`, keyed by name, and the tiles
 * tick whatever matches. On save, `doBeforeSave` rebuilds the whole array from the current state
 * of the tiles and grids. `createForm` must reset `selFunctions` before the tiles are built,
 * because the asynchronous menu callbacks and `doOnFormDataLoaded` both read it.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfObjectRightsDS;
import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.business.CxsRoleDS;
import com.jalreria.framework.client.data.ObjectRightsRecord;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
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
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;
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
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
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
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail view for the role object, created either directly or through the nested `Factory`.
 */
public class DetailViewCxsRoleOld extends CxfDetailViewObject {

	// Modèle à afficher dans la section navigation
	public NavigationTile navigationTile = null;

	// Modèle à afficher dans la section menu
	public NavigationTile menuTile = null;
	/**
	 * Grid of object rights with one checkbox column per operation; the code treats row 0 as the
	 * "tick all" row, both when styling and when saving.
	 */
	private CXListGrid objectsList;
	/**
	 * Grid of role settings, filled asynchronously with one row per entry in the default role
	 * configurations.
	 */
	private CXListGrid settingsListe;

	// Liste des fonctions associées au rôle sélectionné
	public Map<String, Record> selFunctions;

	// DataSource de la liste des droits sur les objets
	public CxfObjectRightsDS rightsDS;

	/**
	 * Uses the shared `CxsRoleDS` instance as the data source.
	 */
	public DetailViewCxsRoleOld(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsRoleDS.getInstance(), objID, openMode, initHandler);
	}

	/**
	 * Logs the creation of the view only when client logging is enabled.
	 */
	public DetailViewCxsRoleOld(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	/**
	 * Lets the view framework create this view, with or without an explicit data source.
	 */
	public static class Factory implements IDetailViewFactory {
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsRoleOld(objID, openMode, initHandler);
		}

		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
		        IDetailViewInit initHandler) {
			return new DetailViewCxsRoleOld(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Builds the whole form, calling the tile builders in sequence, so navigation, menus, objects
	 * and settings appear left to right in the horizontal layout.
	 */
	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		CXDynamicForm theForm = new CXDynamicForm(listDS, currentVm, mode);
		theForm.setWidth("400");
		theForm.setNumCols(2);
		theForm.setFields(new CXTextItem(listDS, "cxsRol_nom"));

		// A fresh map is created on each call, before any tile is built, because the tile
		// callbacks look up leaf names in it.
		selFunctions = new HashMap<String, Record>();
		// With no record, for example when creating a new role, the map stays empty and nothing is
		// preselected.
		Record[] arrFunctionsRecord = theRecord != null ? theRecord.getAttributeAsRecordArray("cxsRol_functions")
		        : null;
		if (arrFunctionsRecord != null) {
			for (Record recFunction : arrFunctionsRecord) {
				selFunctions.put(recFunction.getAttributeAsString("cxsRof_nom"), recFunction);
			}
		}

		CXHLayout cxhLayout = new CXHLayout();
		// The navigation tile exists only when the navigation XML is non-empty; otherwise
		// `navigationTile` is not assigned here, and the save and load code check for null.
		if (CxfSharedUtils.getNavigationXML() != null && CxfSharedUtils.getNavigationXML().length() > 0) {
			navigationTile = createNavigationTile(mode);
			cxhLayout.addMember(navigationTile);
		}

		// Same rule as for navigation: no menu XML means no menu tile.
		if (CxfSharedUtils.getMenuXML() != null && CxfSharedUtils.getMenuXML().length() > 0) {
			menuTile = createMenuTile(mode);
			cxhLayout.addMember(menuTile);
		}

		// Partie définitions des droits sur les objets
		cxhLayout.addMember(createObjectTile(mode));

		// The settings tile needs the record so it can ask the server for this role's
		// configuration values.
		cxhLayout.addMember(createSettingsTile(mode, theRecord));

		// Section 1: informations
		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
		firstSection.setResizeable(false);
		firstSection.setCanCollapse(true);

		// The name form and the tile row share one expanded section, which cannot be resized.
		firstSection.addItem(theForm);

		firstSection.addItem(cxhLayout);
		firstSection.setExpanded(true);

		// Construction du SectionStack
		SectionStack sectionStack = new CXSectionStack();
		sectionStack.addSection(firstSection);

		// gestion des objets à étendre

		if (ExtensionViewFactory.exists("cxsRole")) {
			ExtensionViewFactory.get("cxsRole").extendCreateForm(this, sectionStack, currentVm, mode, theRecord);
		}

		HLayout formLayout = new HLayout();
		formLayout.addMember(sectionStack);

		return formLayout;
	}

	/**
	 * Creation de l'onglet montrant les droits relatifs aux objets metiers
	 *
	 * @param mode
	 *
	 * @return the fully build navigation tile
	 */
	private NavigationTile createObjectTile(int mode) {
		// Takes the remaining width ("*") but never shrinks below 400 pixels.
		NavigationTile objectTile = new NavigationTile();
		objectTile.setTitle("Objects");
		objectTile.setWidth("*");
		objectTile.setMinWidth(400);

		// Anonymous subclass that gives row 0 its own style, so the "tick all" row stands apart
		// from the object rows.
		objectsList = new CXListGrid() {
			// Customisation du rendu de la liste (rendu special des cellules en cliquable pour tout cocher/decocher )
			@Override
			protected String getBaseStyle(ListGridRecord record, int rowNum, int colNum) {
				if (rowNum == 0) {
					return "listSelectAll";
				}
				return super.getBaseStyle(record, rowNum, colNum);
			}
		};
		// Editing is disabled only when `mode` is 1; unlike the settings grid, any other mode
		// allows edits.
		objectsList.setCanEdit(mode != 1);
		objectsList.setShowAllRecords(true);
		objectsList.setEditByCell(true);
		objectsList.setEditEvent(ListGridEditEvent.CLICK);
		// Edits are saved locally, cell by cell, on click, so ticking a box changes the local
		// record rather than calling a server; `onChangeModule` and `doBeforeSave` still flush
		// pending edits with `saveAllEdits`.
		objectsList.setSaveLocally(true);
		objectsList.setSaveByCell(true);
		objectsList.setAutoSaveEdits(true);
		objectsList.setMinWidth(400);
		objectsList.setAutoFetchData(true);
		rightsDS = new CxfObjectRightsDS();

		// Gestion des cases 'tout cocher' (première ligne)
		ChangedHandler selectAllHandler = new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				if (event.getRowNum() == 0) {
					// The cast assumes checkbox values arrive as `Boolean`.
					Boolean value = (Boolean) event.getValue();
					String property = objectsList.getFieldName(event.getColNum());
					// Starts at 1 so the "tick all" row is not overwritten. For example, ticking
					// the `temView` box on row 0 sets `temView` to true on rows 1 through
					// `getTotalRows() - 1`.
					for (int i = 1; i < objectsList.getTotalRows(); i++) {
						objectsList.getRecord(i).setAttribute(property, value.booleanValue());
					}
					objectsList.markForRedraw();
				} else { // Annulation tentative de selection par clic sur une cellule vide car les colonnes n'ont pas
					     // le meme nombre de lignes
					objectsList.setEditValue(0, event.getColNum(), false);
				}
			}
		};

		// The object label column is read-only and is also the sort field.
		ListGridField labelField = new ListGridField("objectLabel", "Objet", 250);
		labelField.setCanEdit(false);

		ListGridField createField = new CXCheckboxListField("temCreate", CxfTraductClient.getString("all.create"));
		createField.addChangedHandler(selectAllHandler);
		ListGridField updateField = new CXCheckboxListField("temUpdate", CxfTraductClient.getString("all.update"));
		updateField.addChangedHandler(selectAllHandler);
		ListGridField deleteField = new CXCheckboxListField("temDelete", CxfTraductClient.getString("all.delete"));
		deleteField.addChangedHandler(selectAllHandler);
		ListGridField viewField = new CXCheckboxListField("temView", CxfTraductClient.getString("all.view"));
		viewField.addChangedHandler(selectAllHandler);

		objectsList.setDataSource(rightsDS);
		objectsList.setFields(new ListGridField[] { labelField, createField, updateField, deleteField, viewField });
		objectsList.setSortField("objectLabel");

		SectionStackSection objectSection = new SectionStackSection(CxfTraductClient.getString("chapitre.accessTables"));

		// Builds the options for the module filter from all modules, trimmed to those the
		// connected user has rights for.
		LinkedHashMap<String, String> moduleIds = CxfSharedUtils.getModuleIds();
		// Selection du module
		String allModules = CxfClientUtils.getConnectedUser().getRights().get("modules");
		// When the user's "modules" right is null or blank, no module is removed. Otherwise a
		// module stays if it is "common" (in any case) or if its id occurs anywhere inside the
		// rights string.
		if (allModules != null && allModules.trim().length() > 0) {
			// Iterates over a copy of the keys so entries can be removed from `moduleIds` during
			// the loop.
			for (String moduleId : new ArrayList<String>(moduleIds.keySet())) {
				if (!moduleId.equalsIgnoreCase("common") && allModules.indexOf(moduleId) == -1) {
					moduleIds.remove(moduleId);
				}
			}
		}
		// The empty key is the "all" choice; `onChangeModule` treats an empty value as "clear the
		// filter".
		moduleIds.put("", CxfTraductClient.getString("all.tout"));
		// With one module plus "all" the size is 2 and no selector is shown; two modules plus
		// "all" give 3, and the selector appears.
		if (moduleIds.size() > 2) { // si il y a au moins 2 modules (en plus de "tout"), alors afficher le select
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
					// A null value is passed on as null, which `onChangeModule` handles like the
					// empty "all" key.
					onChangeModule(event.getValue() == null ? null : event.getValue().toString());
				}
			});

			dynForm.setFields(editor);
			objectSection.addItem(dynForm);
		}

		// Footer label that shows the row count; it starts with a non-breaking space, so it keeps
		// its height before data arrives.
		final Label noLines = new Label("&nbsp;");
		noLines.setAutoHeight();
		noLines.setPadding(2);

		// The grid's result set reports data changes; the label shows a count only when the length
		// is known and greater than zero, and a blank otherwise.
		ResultSet dataProperties = new ResultSet();
		dataProperties.addDataChangedHandler(new DataChangedHandler() {
			@Override
			public void onDataChanged(DataChangedEvent event) {
				RecordList data = objectsList.getDataAsRecordList();
				if (data != null && (data instanceof ResultSet) && ((ResultSet) data).lengthIsKnown()
				        && data.getLength() > 0) {
					noLines.setContents(CxfTraductClient.getString("parListe.noLines", String.valueOf(data.getLength())));
				} else {
					noLines.setContents(" ");
				}
			}
		});
		objectsList.setDataProperties(dataProperties);

		CXListFooter listControls = new CXListFooter();
		listControls.setMembers(new Canvas[] { noLines, new CXHLayoutSpacer() });

		// Replaces the default grid parts with header, body and the custom footer that holds the
		// count label.
		objectsList.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY, listControls });

		objectSection.addItem(objectsList);
		objectSection.setCanCollapse(false);
		objectSection.setCanReorder(false);
		objectSection.setExpanded(true);
		objectTile.addNavSection(objectSection);

		// creation de la liste initiale des objets
		ObjectRightsRecord[] rightsRecords = ObjectRightsRecord.getData(true);
		for (int i = 0; i < rightsRecords.length; i++) {
			rightsRecords[i].setAttribute("id", i);
		}
		rightsDS.setData(rightsRecords);
		return objectTile;
	}

	/**
	 * Creates the navigation tile
	 *
	 * @return the fully build navigation tile
	 */
	private NavigationTile createNavigationTile(final int mode) {
		// Création du tile pour la navigation

		final NavigationTile navigationTile = new NavigationTile();

		navigationTile.setTitle("Navigation");
		SectionStackSection titleSection = new SectionStackSection("Navigation");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);

		navigationTile.addSection(titleSection);

		// The callback runs after `createForm` has returned, so it reads `selFunctions` as it
		// stands then; this may already include records merged by `doOnFormDataLoaded`.
		CXServicesUtils.getConnectionService()
		        .getAllMenus("app.navigation.default", new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
			        @Override
			        protected void doOnSuccess(Collection<XMLMenuDesc> result) {
				        // Each menu description becomes one navigation section built from its
				        // converted menu record; the last argument, `mode == 1`, is passed through
				        // to the tile.
				        for (XMLMenuDesc unMenu : result) {
					        // boucle sur les sections
					        CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);

					        NavigationStackSection newSection = navigationTile.add(leMenu.getTitle(), leMenu, null,
					                true, mode == 1);

					        TreeNode[] dataList = newSection.getAllNodes();

					        for (int i = 0; i < dataList.length; i++) {
						        // Si la node est un leaf (sans enfants)
						        if (!((CxfMenuRecord) dataList[i]).hasChildren()) {
							        String menuID = dataList[i].getName();

							        Record functionRecord = selFunctions.get(menuID);

							        if (functionRecord != null) {
								        // Copying `cxsRof_id` onto the node lets `doBeforeSave`
								        // reuse the existing function id instead of sending a new
								        // function.
								        dataList[i].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
								        newSection.selectRecord(dataList[i]);
							        }

						        }

					        }

					        // When `mode` is 1, the menu record is marked as not selectable after
					        // its section has been built and its selections applied.
					        if (mode == 1) {
						        leMenu.setCanNotSelect();
					        }

				        }

				        // Expands the section at index 0 once all sections have been added.
				        navigationTile.expandNavSection(0);

			        }
		        });

		return navigationTile;
	}

	/**
	 * Creates the menu tile
	 *
	 * @return the fully build menu tile
	 */
	private NavigationTile createMenuTile(final int mode) {
		// Création du tile pour les menus

		final NavigationTile menuTile = new NavigationTile();

		menuTile.setTitle("Menus");
		SectionStackSection titleSection = new SectionStackSection("Menus");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);

		menuTile.addSection(titleSection);

		CXServicesUtils.getConnectionService()
		        .getAllMenus("app.menus.default", new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
			        @Override
			        protected void doOnSuccess(Collection<XMLMenuDesc> result) {
				        for (XMLMenuDesc unMenu : result) {
					        // boucle sur les sections
					        CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);

					        NavigationStackSection newSection = menuTile.add(leMenu.getTitle(), leMenu, null, true,
					                mode == 1);

					        TreeNode[] dataList = newSection.getAllNodes();

					        for (int i = 0; i < dataList.length; i++) {
						        // Si la node est un leaf (sans enfants)
						        if (!((CxfMenuRecord) dataList[i]).hasChildren()) {
							        String menuID = dataList[i].getName();

							        Record functionRecord = selFunctions.get(menuID);

							        if (functionRecord != null) {
								        dataList[i].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
								        newSection.selectRecord(dataList[i]);
							        }

						        }

					        }

					        if (mode == 1) {
						        leMenu.setCanNotSelect();
					        }

				        }

				        menuTile.expandNavSection(0);

			        }
		        });

		return menuTile;
	}

	/**
	 * Builds the settings grid: id, translated description and an editable value. Its rows come
	 * from the server's configuration values for this role merged into the default configurations.
	 */
	private NavigationTile createSettingsTile(int mode, final Record theRecord) {
		NavigationTile roleSettingsTile = new NavigationTile();
		roleSettingsTile.setTitle(CxfTraductClient.getString("chapitre.settings"));
		roleSettingsTile.setWidth(250);
		roleSettingsTile.setMinWidth(250);

		settingsListe = new CXListGrid();
		settingsListe.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY });
		settingsListe.sort("cxsRof_nom", SortDirection.ASCENDING);
		// Settings can be edited only when `mode` is 0, which is stricter than the objects grid.
		settingsListe.setCanEdit(mode == 0);
		settingsListe.setEditorCustomizer(new ListGridEditorCustomizer() {
			@Override
			public FormItem getEditor(ListGridEditorContext context) {
				// Only the value column gets a custom editor; returning null keeps the grid's
				// default editor for other columns.
				if (!context.getEditField().getName().equals("cxsRof_settingsValue")) {
					return null;
				}
				final String key = context.getEditedRecord().getAttributeAsString("cxsRof_settingsKey");
				final CxfRoleConfigurationInfo defaultRoleConfigurationInfo = CxfRoleConfigurations
				        .getDefaultConfigurations().get(key);
				LinkedHashMap<String, String> valueMap = null;
				// Choices come from the translated value map named by `getValuesKey` when that key
				// is set, and from the configuration's own values map otherwise.
				if (defaultRoleConfigurationInfo != null) {
					if (defaultRoleConfigurationInfo.getValuesKey() != null
					        && !defaultRoleConfigurationInfo.getValuesKey().isEmpty()) {
						valueMap = CxfTraductClient.getValueMap(defaultRoleConfigurationInfo.getValuesKey());
					} else if (!defaultRoleConfigurationInfo.getValuesMap().isEmpty()) {
						valueMap = defaultRoleConfigurationInfo.getValuesMap();
					}
				}

				// Without choices the default text editor is used, except for "cxf.look.skin",
				// which always gets a select item, even one with no value map.
				if (valueMap == null && !"cxf.look.skin".equals(key)) {
					return null;
				}
				SelectItem si = new SelectItem();
				// An empty choice is allowed, so a setting can be cleared back to no value.
				si.setAllowEmptyValue(true);
				if (valueMap != null) {
					si.setValueMap(valueMap);
				}
				return si;
			};
		});
		CXTextListField valueField = new CXTextListField("cxsRof_settingsValue",
		        CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_value"), 80, true);
		// Shows the display label for a stored value. It first tries the translated value map,
		// then the configuration's own values map, and finally falls back to the raw value as
		// text.
		valueField.setCellFormatter(new CellFormatter() {
			@Override
			public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
				if (value == null) {
					return null;
				}
				final CxfRoleConfigurationInfo defaultRoleConfigurationInfo = CxfRoleConfigurations
				        .getDefaultConfigurations().get(record.getAttributeAsString("cxsRof_settingsKey"));
				if (defaultRoleConfigurationInfo != null) {
					// A failed lookup in the translated map is swallowed, so the formatter moves
					// on to the values map rather than failing the cell.
					if (!CxfClientUtils.isValeurVide(defaultRoleConfigurationInfo.getValuesKey())) {
						try {
							return CxfTraductClient.getValueMapValue((String) value,
							        defaultRoleConfigurationInfo.getValuesKey());
						} catch (Exception e) {
							// pas trouvé dans la valueMap, continuer la recherche
						}
					}
					if (defaultRoleConfigurationInfo.getValuesMap() != null
					        && !defaultRoleConfigurationInfo.getValuesMap().isEmpty()) {
						// When a non-empty values map exists, an unmapped value shows as null instead of the
						// raw value.
						return defaultRoleConfigurationInfo.getValuesMap().get(value);
					}
				}
				return value.toString();
			}
		});
		settingsListe.setFields(
		        new ListGridField[] { new CXTextListField("cxsRof_settingsId", "id", 50, false, false),
		                new CXTextListField("cxsRof_settingsDescription",
		CxsApplicationConfigDS.getInstance().getCxFieldTitle("cxsApc_key"), false), valueField });

		SectionStackSection objectSection = new SectionStackSection(CxfTraductClient.getString("chapitre.settings"));
		objectSection.setCanCollapse(false);
		objectSection.setCanReorder(false);
		objectSection.setExpanded(true);
		objectSection.addItem(settingsListe);
		roleSettingsTile.addNavSection(objectSection);
		// With no record, the role id passed is null. The callback first registers every
		// configuration returned by the server, then builds one grid row per default configuration
		// key.
		CxsRoleDS.getInstance().getServiceAsync()
		        .getConfigValues(theRecord != null ? theRecord.getAttributeAsInt("cxsRol_id") : null,
		                new CxfAsyncCallback<Map<String, CxfRoleConfigurationInfo>>() {
			                @Override
			                protected void doOnSuccess(Map<String, CxfRoleConfigurationInfo> result) {
				                // A null result leaves the grid empty.
				                if (result == null) {
					                return;
				                }
				                for (CxfRoleConfigurationInfo serverRoleConfiguration : result.values()) {
					                CxfRoleConfigurations.addConfiguration(serverRoleConfiguration);
				                }

				                final RecordList listData = new RecordList();
				                final Map<String, CxfRoleConfigurationInfo> defaultConfigurations = CxfRoleConfigurations
				                        .getDefaultConfigurations();
				                for (String key : defaultConfigurations.keySet()) {
					                CxfRoleConfigurationInfo roleConfigurationInfo = defaultConfigurations.get(key);
					                ListGridRecord listGridRecord = new ListGridRecord();
					                // The configuration id becomes `cxsRof_id` on save, and the
					                // key, prefixed with "s.", becomes `cxsRof_nom`.
					                listGridRecord.setAttribute("cxsRof_settingsId", roleConfigurationInfo.getId());
					                listGridRecord.setAttribute("cxsRof_settingsKey", roleConfigurationInfo.getKey());
					                listGridRecord.setAttribute("cxsRof_settingsDescription",
					                        CxfTraductClient.getString(key));
					                listGridRecord.setAttribute("cxsRof_settingsValue", roleConfigurationInfo.getValue());
					                listData.add(listGridRecord);
				                }
				                settingsListe.setData(listData);
			                }
		                });
		return roleSettingsTile;

	}

	/**
	 * Filters the objects grid by module. Pending edits are saved first, and the method calls
	 * itself again from the save callback, so the filter only applies once the grid has no
	 * changes.
	 */
	protected void onChangeModule(final String selectedModule) {
		if (objectsList.hasChanges()) {
			objectsList.saveAllEdits(new Function() {
				@Override
				public void execute() {
					onChangeModule(selectedModule);
				}
			});
		} else {
			// A null or blank module shows all objects.
			if (selectedModule == null || selectedModule.trim().length() == 0) {
				objectsList.clearCriteria();
			} else {
				// selection du module + modules communs
				objectsList.filterData(new AdvancedCriteria(OperatorId.OR, new AdvancedCriteria[] {
				        new AdvancedCriteria("modules", OperatorId.IS_NULL),
				        new AdvancedCriteria("modules", OperatorId.CONTAINS, selectedModule) }));
			}
		}
	}

	/**
	 * Before saving data set selected functions
	 *
	 * @return true if data is valid and the save operation can continue
	 */
	@Override
	protected boolean doBeforeSave() {
		// Pending grid edits abort this save. The callback resubmits the form once the edits are
		// stored, and the next pass reaches the code below because nothing is pending any more.
		if (objectsList.hasChanges()) {
			objectsList.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}
		// Same deferral for the settings grid; the objects grid is handled first, so both may take
		// a separate resubmission.
		if (settingsListe.hasChanges()) {
			settingsListe.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}
		// Traitement pour la section navigation
		Record fonction;
		// Collects the complete function list; whatever is not added here is not part of the
		// submitted `cxsRol_functions` value.
		List<Record> listFonctions = new ArrayList<Record>();

		if (navigationTile != null) {
			for (ListGridRecord selRecord : navigationTile.getSelection()) {

				fonction = new Record();

				// A `cxsRof_id` is copied only for nodes that were already role functions, so
				// newly ticked entries go out without an id.
				if (selRecord.getAttribute("cxsRof_id") != null) {
					fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
				}

				fonction.setAttribute("cxsRof_nom", selRecord.getAttributeAsString("name"));
				// Navigation and menu entries always carry access "1".
				fonction.setAttribute("cxsRof_access", "1");

				listFonctions.add(fonction);

			}
		}

		// Traitement pour la section menu
		if (menuTile != null) {
			// Menu selections are added the same way as navigation selections, with the leaf name
			// and access "1".
			for (ListGridRecord selRecord : menuTile.getSelection()) {

				fonction = new Record();

				if (selRecord.getAttribute("cxsRof_id") != null) {
					fonction.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
				}

				fonction.setAttribute("cxsRof_nom", selRecord.getAttributeAsString("name"));
				fonction.setAttribute("cxsRof_access", "1");

				listFonctions.add(fonction);

			}
		}

		// Traitement pour la section gestion des droits sur les objets (la ligne 0 est la ligne 'tout cocher')
		Record[] rightsRecords = rightsDS.getCacheData();

		for (int i = 1; i < rightsRecords.length; i++) {
			Record selRecord = rightsRecords[i];
			Record fonction2 = new Record();

			if (selRecord.getAttribute("cxsRof_id") != null) {
				fonction2.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_id"));
			}
			// Pour les objets, le cxsRol_functions aura pour cxsRof_nom "o.CX_TABLE_NAME" où CX_TABLE_NAME est la clé
			// de la ligne
			// ou, si c'est un réglage, "s.cxsRof_settingsKey" où cxsRof_settingsKey est la clé du réglage
			fonction2.setAttribute("cxsRof_nom", "o." + selRecord.getAttributeAsString("objectName"));
			// Access code of four fixed positions, for create, update, delete and view; each
			// unticked right stays "X". For example, create plus view gives "CXXV", and no rights
			// gives "XXXX".
			StringBuilder sb = new StringBuilder("XXXX");
			// construction du cxsRof_access
			if (selRecord.getAttribute("temCreate") != null && selRecord.getAttributeAsBoolean("temCreate")) {
				sb.setCharAt(0, 'C');
			}
			if (selRecord.getAttribute("temUpdate") != null && selRecord.getAttributeAsBoolean("temUpdate")) {
				sb.setCharAt(1, 'U');
			}
			if (selRecord.getAttribute("temDelete") != null && selRecord.getAttributeAsBoolean("temDelete")) {
				sb.setCharAt(2, 'D');
			}
			if (selRecord.getAttribute("temView") != null && selRecord.getAttributeAsBoolean("temView")) {
				sb.setCharAt(3, 'V');
			}
			fonction2.setAttribute("cxsRof_access", sb.toString());
			listFonctions.add(fonction2);
		}
		// Mise à jour des réglages (section réglages)
		for (int i = 0; i < settingsListe.getTotalRows(); i++) {
			Record selRecord = settingsListe.getRecord(i);
			Record fonction2 = new Record();

			// on copie la ligne telle qu'elle (sauf pour le nom)
			if (selRecord.getAttribute("cxsRof_settingsId") != null) {
				fonction2.setAttribute("cxsRof_id", selRecord.getAttributeAsInt("cxsRof_settingsId"));
			}
			fonction2.setAttribute("cxsRof_nom", "s." + selRecord.getAttributeAsString("cxsRof_settingsKey"));
			fonction2.setAttribute("cxsRof_access", selRecord.getAttributeAsString("cxsRof_settingsValue"));
			listFonctions.add(fonction2);
		}

		// Replaces the function array in the values manager before the parent class continues the
		// save.
		currentVm.setValue("cxsRol_functions", listFonctions.toArray(new Record[listFonctions.size()]));

		return super.doBeforeSave();
	}

	/**
	 * Mise à jour du selectFunction après avoir récupéré la donnée de la fonction
	 */
	@Override
	protected void doOnFormDataLoaded() {

		// Runs after the role's data reaches the form; it pushes the stored functions into the
		// grids and tiles, which may have been built before this data arrived.
		if (currentVm.getValue("cxsRol_functions") != null) {
			Record[] dbFunctions = currentVm.getValueAsRecordArray("cxsRol_functions");

			// Mise à jour de la liste des fonctions selectionnées
			for (Record recordFunction : dbFunctions) {
				// Entries are added or overwritten but never removed, so the map keeps what
				// `createForm` put in.
				selFunctions.put(recordFunction.getAttributeAsString("cxsRof_nom"), recordFunction);
			}
			// Cas particulier pour la partie matérialisant la gestion des droits sur les objets
			// il faut alimenter les cases à cocher selon les valeurs enregistrées dans dbFunctions
			Record[] rightsRecords = rightsDS.getCacheData();
			// Checks every cached row, including row 0; only rows whose object name has an "o."
			// entry are changed.
			for (int i = 0; i < rightsRecords.length; i++) {
				String objectName = rightsRecords[i].getAttributeAsString("objectName");
				if (objectName != null && selFunctions.containsKey("o." + objectName)) {
					Record functionRecord = selFunctions.get("o." + objectName);
					String objectRights = functionRecord.getAttributeAsString("cxsRof_access");
					// Decodes the access code written by `doBeforeSave`, one position per right,
					// with length checks so short codes leave the remaining rights false. For
					// example, "CXXV" ticks create and view and leaves update and delete unticked.
					rightsRecords[i].setAttribute("temCreate", objectRights.length() > 0 && objectRights.charAt(0) == 'C');
					rightsRecords[i].setAttribute("temUpdate", objectRights.length() > 1 && objectRights.charAt(1) == 'U');
					rightsRecords[i].setAttribute("temDelete", objectRights.length() > 2 && objectRights.charAt(2) == 'D');
					rightsRecords[i].setAttribute("temView", objectRights.length() > 3 && objectRights.charAt(3) == 'V');
					// Keeps the function id so saving updates the existing object-rights function.
					rightsRecords[i].setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
				}
			}
			// The cached records were changed in place, so the grid's cache is invalidated and it
			// is redrawn to show the new checkbox values.
			objectsList.invalidateCache();
			objectsList.markForRedraw();

			// il faut mettre à jour les autres éléments, y compris dans l'onglet navigation

			if (navigationTile != null) {
				// Only sections that already exist are updated; sections added later by the
				// asynchronous callback apply `selFunctions` themselves.
				for (SectionStackSection section : navigationTile.getSections()) {
					if (section instanceof NavigationStackSection) {

						NavigationStackSection tileSection = (NavigationStackSection) section;

						TreeNode[] dataList = tileSection.getAllNodes();

						for (int nodeIndex = 0; nodeIndex < dataList.length; nodeIndex++) {
							// Si la node est un leaf (sans enfants)
							if (!((CxfMenuRecord) dataList[nodeIndex]).hasChildren()) {
								String menuID = dataList[nodeIndex].getName();

								Record functionRecord = selFunctions.get(menuID);

								if (functionRecord != null) {
									dataList[nodeIndex]
									        .setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
									tileSection.selectRecord(dataList[nodeIndex]);
								}

							}

						}

					}
				}
			}

			// Parcours de la liste des différents menus

			if (menuTile != null) {

				// Repeats the navigation update for the menu tile, matching leaf names against
				// `selFunctions`.
				for (SectionStackSection section : menuTile.getSections()) {
					if (section instanceof NavigationStackSection) {

						NavigationStackSection tileSection = (NavigationStackSection) section;

						TreeNode[] dataList = tileSection.getAllNodes();

						for (int nodeIndex = 0; nodeIndex < dataList.length; nodeIndex++) {
							// Si la node est un leaf (sans enfants)
							if (!((CxfMenuRecord) dataList[nodeIndex]).hasChildren()) {
								String menuID = dataList[nodeIndex].getName();

								Record functionRecord = selFunctions.get(menuID);

								if (functionRecord != null) {
									dataList[nodeIndex]
									        .setAttribute("cxsRof_id", functionRecord.getAttributeAsInt("cxsRof_id"));
									tileSection.selectRecord(dataList[nodeIndex]);
								}

							}

						}

					}
				}

			}
		}
	}
}
