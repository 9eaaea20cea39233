/*
 * Builds an editor screen where a user reshapes the application's menu and navigation trees and
 * then saves both. The constructor creates one NavigationTile for each non-empty XML source, and
 * each tile fills itself asynchronously from the connection service, one section per loaded menu.
 * Section header menus encode the section id plus an operation suffix in their item ids, and
 * menuCallback decodes these into add, edit, delete and move operations. Right-clicks go through
 * onRightMouseDown, which records the tile, tree grid and selected record that the record context
 * menu later reads, so record operations depend on a prior right-click. Ids starting "m." belong
 * to the menu tile and "n." to the navigation tile; entries created here get a "custom" prefix
 * plus a generated negative id.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsCustomMenuDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.toolbars.CXToolbarSaveCancel;
import com.jalreria.framework.client.toolbars.IToolbarSaveCancelActions;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.client.widgets.NavigationStackSection;
import com.jalreria.framework.client.widgets.NavigationTile;
import com.jalreria.framework.client.windows.WinCxsCustomMenuAction;
import com.jalreria.framework.shared.CxfHashMapStringObject;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.RightMouseDownEvent;
import com.smartgwt.client.widgets.events.RightMouseDownHandler;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemIfFunction;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.smartgwt.client.widgets.tree.events.FolderDropEvent;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A VLayout holding a save/cancel toolbar above a horizontal layout of at most two tiles; the view
 * registers itself as the right-mouse-down handler of both tiles.
 */
public class CxsCustomMenuView extends VLayout implements RightMouseDownHandler {

	/**
	 * Suffixes appended to a section id to form that section's header menu item ids; menuCallback
	 * strips the matching suffix to get the id back, e.g. "m.custom-3" + ".moveUp" gives
	 * "m.custom-3.moveUp".
	 */
	private static final String ADD_SECTION_AFTER = ".addAfter";

	private static final String ADD_SECTION_BEFORE = ".addBefore";

	private static final String EDIT_SECTION = ".edit";

	private static final String DELETE_SECTION = ".delete";

	private static final String MOVE_SECTION_UP = ".moveUp";

	private static final String MOVE_SECTION_DOWN = ".moveDown";

	/**
	 * Prefixes of record context-menu item ids; the rest of the id ("addBefore", "addAfter" or
	 * "addAsChild") is passed unchanged as the placement argument of addMenuEntry.
	 */
	private static final String NODE_TYPE_ACTION = "action_";

	private static final String NODE_TYPE_FOLDER = "folder_";

	private static final String NODE_TYPE_SEPARATOR = "separator_";

	/**
	 * Whole ids, not prefixes, of the edit and delete items of the record context menu; the
	 * callback compares them with equals.
	 */
	private static final String ACTION_DELETE = "delete";

	private static final String ACTION_EDIT = "edit";

	/**
	 * Keys of the value map passed to and returned from WinCxsCustomMenuAction.
	 */
	public static final String MENU_ACTION_TITLE = "ma_title";

	public static final String MENU_ACTION_ACTION = "ma_action";

	public static final String MENU_ACTION_ICON = "ma_icon";

	public static final String MENU_ACTION_FILTER = "ma_filter";

	/**
	 * Returned by Factory.getDescription.
	 */
	private static final String DESCRIPTION = CxsCustomMenuView.class.getName();

	/**
	 * Stays null when the navigation XML is null or empty; the section methods then find no tile
	 * for "n." ids.
	 */
	private NavigationTile navigationTile = null;

	/**
	 * Stays null when the menu XML is null or empty; doClickOK then saves a null menu description.
	 */
	private NavigationTile menuTile = null;

	/**
	 * Tile from the latest right-click; read by the record menu callback, the separator enable
	 * rule and deleteSelectedMenuEntry.
	 */
	private NavigationTile lastTile = null;

	/**
	 * Tree grid from the latest right-click; the record callback locates its section, and edits
	 * redraw it.
	 */
	private TreeGrid lastTreeGrid = null;

	/**
	 * Record selected in lastTreeGrid at the latest right-click, possibly null; it is the anchor
	 * for insertions and the target of edit and delete.
	 */
	private CxfMenuRecord lastSelectedRecord = null;

	/**
	 * One header menu per section id, created lazily and destroyed in destroy().
	 */
	private Map<String, CXContextMenu> sectionsContextMenuMap = new HashMap<String, CXContextMenu>();

	/**
	 * Record menu shared by every tree grid, built on first right-click on a grid.
	 */
	private CXContextMenu menuRecordsContextMenu;

	/**
	 * Save on the toolbar runs doClickOK and cancel runs doClickCancel; both end by replacing the
	 * view's content with a message.
	 */
	public CxsCustomMenuView() {
		String title = CxfTraductClient.getString("cxsCustomMenu");
		final CXToolbar toolbar = new CXToolbarSaveCancel(new IToolbarSaveCancelActions() {
			public void doSave() {
				doClickOK();
			}

			public void doCancel() {
				doClickCancel();
			}
		}, title);
		addMember(toolbar);
		CXHLayout cxhLayout= new CXHLayout();
		// A tile is built only for non-null, non-empty XML, so either tile field may remain null.
		if (CxfSharedUtils.getNavigationXML() != null && CxfSharedUtils.getNavigationXML().length() > 0) {
			navigationTile = createNavigationTile();
			cxhLayout.addMember(navigationTile);
		}

		if (CxfSharedUtils.getMenuXML() != null && CxfSharedUtils.getMenuXML().length() > 0) {
			menuTile = createMenuTile();
			cxhLayout.addMember(menuTile);
		}
		addMember(cxhLayout);
		// Registers the screen in the navigation history under its translated title and the
		// "cxsCustomMenu" key.
		CxfClientUtils.getNavigationHistory().addActionMenu(CxfTraductClient.getString("cxsCustomMenu"), "cxsCustomMenu");
	}

	/**
	 * Adds a fixed title section first, so loaded sections start at index 1, which is why
	 * moveSectionUp refuses to move a section to index 1. The tile is returned at once; its
	 * sections arrive when the "app.navigation.default" call succeeds.
	 */
	private NavigationTile createNavigationTile() {
		final NavigationTile navigationTile = new NavigationTile();
		navigationTile.addRightMouseDownHandler(this);
		navigationTile.setTitle("Navigation");
		SectionStackSection titleSection = new SectionStackSection("Navigation");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);
		navigationTile.addSection(titleSection);
		CXServicesUtils.getConnectionService().getAllMenus("app.navigation.default", // The menu id
				new CxfAsyncCallback<Collection<XMLMenuDesc>>() {// The callback
							@Override
							protected void doOnSuccess(Collection<XMLMenuDesc> result) {
								for (XMLMenuDesc unMenu : result) {
									CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);
									// Each section takes the loaded menu's id, which the section
									// operations later match against, and gets the cached header
									// menu for that id.
									NavigationStackSection navigationStackSection = navigationTile.add(leMenu.getTitle(), leMenu, null, false, false);
									navigationStackSection.setID(unMenu.getId());
									navigationStackSection.addHeaderContextMenu(getSectionsContextMenu(unMenu.getId()));
									// Cancels the whole drop when any dragged node is a standard
									// XML menu entry, so standard entries cannot be moved into
									// another folder.
									navigationStackSection.setCanReparentNodes(new FolderDropHandler() {
										@Override
										public void onFolderDrop(FolderDropEvent event) {
											for (final TreeNode draggedNode : event.getNodes()) {
												if (CxsCustomMenuInfo.isStandardXmlMenu(draggedNode.getName())) {
													event.cancel();
													CxfClientUtils.say(CxfTraductClient.getString("all.operationCancel"));
													return;
												}
											}
										}
									});
								}
								// Runs after every loaded section has been added, so the expansion
								// targets an existing section.
								navigationTile.expandNavSection(0);

							}

						});
		return navigationTile;
	}

	/**
	 * Same construction as createNavigationTile, loading "app.menus.default" instead, with a
	 * "Menus" title section at index 0.
	 */
	private NavigationTile createMenuTile() {
		final NavigationTile menuTile = new NavigationTile();
		menuTile.addRightMouseDownHandler(this);
		menuTile.setTitle("Menus");
		
		SectionStackSection titleSection = new SectionStackSection("Menus");
		titleSection.setCanReorder(false);
		titleSection.setCanCollapse(false);
		titleSection.setResizeable(false);
		menuTile.addSection(titleSection);
		CXServicesUtils.getConnectionService().getAllMenus("app.menus.default", // The menu id
				new CxfAsyncCallback<Collection<XMLMenuDesc>>() {// The callback
							@Override
							protected void doOnSuccess(Collection<XMLMenuDesc> result) {
								for (XMLMenuDesc unMenu : result) {
									CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);
									NavigationStackSection navigationStackSection = menuTile.add(leMenu.getTitle(), leMenu, null, false, false);
									navigationStackSection.setID(unMenu.getId());
									navigationStackSection.addHeaderContextMenu(getSectionsContextMenu(unMenu.getId()));
									navigationStackSection.setCanReparentNodes(new FolderDropHandler() {
										@Override
										public void onFolderDrop(FolderDropEvent event) {
											for (final TreeNode draggedNode : event.getNodes()) {
												if (CxsCustomMenuInfo.isStandardXmlMenu(draggedNode.getName())) {
													event.cancel();
													CxfClientUtils.say(CxfTraductClient.getString("all.operationCancel"));
													return;
												}
											}
										}
									});
								}
								menuTile.expandNavSection(0);

							}

						});
		return menuTile;
	}

	/**
	 * Converts each existing tile back to a description, restores the ids used when loading,
	 * passes null for a missing tile, and saves both in one call; only success shows the OK
	 * message.
	 */
	protected void doClickOK() {
		XMLMenuDesc menus = menuTile!=null?menuTile.toXMLMenuDesc():null;
		if(menus!=null)
			menus.setId("app.menus.default");
		XMLMenuDesc navigation = navigationTile!=null?navigationTile.toXMLMenuDesc():null;
		if(navigation!=null)
			navigation.setId("app.navigation.default");
		CxsCustomMenuDS.getInstance().getServiceAsync().saveCustomMenus(menus, navigation, new CxfAsyncCallback<Void>() {
			@Override
			protected void doOnSuccess(Void result) {
				showOK();
			}
		});
	}

	/**
	 * Replaces the editor with the translated success message.
	 */
	protected void showOK() {
		showMessageKey("all.operationOK");
	}

	/**
	 * Neither reloads nor restores anything; it only replaces the editor with the cancel message.
	 */
	protected void doClickCancel() {
		showMessageKey("all.operationCancel");
	}

	/**
	 * Translates the key and shows it through showError, so every message clears the editor
	 * content.
	 */
	protected void showMessageKey(String msgKey) {
		showError(CxfTraductClient.getString(msgKey));
	}

	/**
	 * Marks each child for destruction instead of destroying it immediately; nothing happens when
	 * there are no children.
	 */
	protected void destroyChildren() {
		Canvas[] children = this.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++) {
			children[i].markForDestroy();
		}
	}

	/**
	 * Clears the display, then makes a centered, shadowed, full-width label the only member.
	 */
	protected void showError(String errorMessage) {
		// clear display
		destroyChildren();

		// error label
		Label errLabel = new Label();
		errLabel.setContents(errorMessage);
		errLabel.setAlign(Alignment.CENTER);
		errLabel.setStyleName("detailViewError");
		errLabel.setShowShadow(true);
		errLabel.setShadowDepth(10);
		errLabel.setWidth100();

		setMembers(errLabel);
	}

	/**
	 * The context menus are not members of this layout, so they are destroyed explicitly before
	 * the layout itself.
	 */
	public void destroy() {
		for (CXContextMenu contextMenu : sectionsContextMenuMap.values()) {
			contextMenu.destroy();
		}
		if (menuRecordsContextMenu != null) {
			menuRecordsContextMenu.destroy();
		}
		super.destroy();
	}

	/**
	 * Every section gets add above and add below; edit, delete and move are offered only for ids
	 * starting "m.custom" or "n.custom", the ids getMNCPrefix gives to sections created here, so
	 * loaded standard sections cannot be edited, deleted or moved.
	 */
	private final class CXSectionContextMenu extends CXContextMenu {
		private CXSectionContextMenu(final String sectionId) {
			super(menuCallback);
			addMenuItem(sectionId + ADD_SECTION_BEFORE, CxfTraductClient.getString("cxsCustomMenu.addSectionAbove"));
			addMenuItem(sectionId + ADD_SECTION_AFTER, CxfTraductClient.getString("cxsCustomMenu.addSectionBelow"));
			
			if(sectionId.startsWith("m.custom") ||  sectionId.startsWith("n.custom")) {
				addMenuItem(sectionId + EDIT_SECTION, CxfTraductClient.getString("cxsCustomMenu.editSection"));
				addMenuItem(sectionId + DELETE_SECTION, CxfTraductClient.getString("cxsCustomMenu.deleteSection"));
				addMenuItem(sectionId + MOVE_SECTION_UP, CxfTraductClient.getString("all.monter"));
				addMenuItem(sectionId + MOVE_SECTION_DOWN, CxfTraductClient.getString("all.descendre"));
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this callback already exists when the
	 * tiles create section menus. Each suffix is tested separately and the endings differ, so one
	 * id triggers one operation, e.g. "n.custom-5.delete" calls deleteSection("n.custom-5").
	 */
	private final CXContextMenuCallbackAdapter menuCallback = new CXContextMenuCallbackAdapter() {
		@Override
		public void doContextMenuSelected(final String menuID, final String menuTitle, final MenuItem menuItem) {
			if (menuID.endsWith(ADD_SECTION_AFTER)) {
				addSection(menuID.substring(0, menuID.length() - ADD_SECTION_AFTER.length()), true);
			}

			if (menuID.endsWith(ADD_SECTION_BEFORE)) {
				addSection(menuID.substring(0, menuID.length() - ADD_SECTION_BEFORE.length()), false);
			}
			
			if (menuID.endsWith(EDIT_SECTION)) {
				editSection(menuID.substring(0, menuID.length() - EDIT_SECTION.length()));
			}
			
			if (menuID.endsWith(DELETE_SECTION)) {
				deleteSection(menuID.substring(0, menuID.length() - DELETE_SECTION.length()));
			}
			
			if (menuID.endsWith(MOVE_SECTION_UP)) {
				moveSectionUp(menuID.substring(0, menuID.length() - MOVE_SECTION_UP.length()));
			}
			
			if (menuID.endsWith(MOVE_SECTION_DOWN)) {
				moveSectionDown(menuID.substring(0, menuID.length() - MOVE_SECTION_DOWN.length()));
			}
		}
	};

	/**
	 * Builds a new view on each create call and remembers only the last view's id; getID returns
	 * null before the first create.
	 */
	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			final CxsCustomMenuView view = new CxsCustomMenuView();
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	/**
	 * Returns the cached menu for the id, creating and storing it on first request, so sections
	 * sharing an id share one menu.
	 */
	private CXContextMenu getSectionsContextMenu(String sectionId) {
		if (!sectionsContextMenuMap.containsKey(sectionId)) {
			sectionsContextMenuMap.put(sectionId, new CXSectionContextMenu(sectionId));
		}
		return sectionsContextMenuMap.get(sectionId);
	}

	/**
	 * Builds the menu once: submenus to add an action, a folder or a separator before or after the
	 * selected record (actions and folders also as child), followed by edit and delete.
	 */
	private Menu getMenuRecordsContextMenu() {
		if (menuRecordsContextMenu == null) {
			CXContextMenuCallbackAdapter menuCallback = new CXContextMenuCallbackAdapter() {
				@Override
				public void doContextMenuSelected(final String menuID, final String menuTitle, final MenuItem menuItem) {
					// Finds the section holding lastTreeGrid, then fetches it again by number to
					// get it as a NavigationStackSection; without a section nothing happens.
					SectionStackSection curentSection = lastTile.sectionForItem(lastTreeGrid);
					int sectionNumber = lastTile.getSectionNumber(curentSection.getName());	// Will get section number according to the section name
					NavigationStackSection selectedSection = (NavigationStackSection) lastTile.getSection(sectionNumber);
					if (selectedSection == null) {
						return;
					}
					// The prefix selects the entry type and the remainder is the placement, e.g.
					// "folder_addAsChild" calls addFolderMenuEntry with "addAsChild".
					if (menuID.startsWith(NODE_TYPE_ACTION)) {
						addActionMenuEntry(selectedSection, lastSelectedRecord, menuID.substring(NODE_TYPE_ACTION.length()));
					} else if (menuID.startsWith(NODE_TYPE_FOLDER)) {
						addFolderMenuEntry(selectedSection, lastSelectedRecord, menuID.substring(NODE_TYPE_FOLDER.length()));
					} else if (menuID.startsWith(NODE_TYPE_SEPARATOR)) {
						addSeparatorMenuEntry(selectedSection, lastSelectedRecord, menuID.substring(NODE_TYPE_SEPARATOR.length()));
					} else if (ACTION_EDIT.equals(menuID)) {
						editSelectedMenuEntry(selectedSection, lastSelectedRecord);
					} else if (ACTION_DELETE.equals(menuID)) {
						deleteSelectedMenuEntry(selectedSection, lastSelectedRecord);
					}

				}

			};

			menuRecordsContextMenu = new CXContextMenu(menuCallback);
			
			CXContextMenu folderBeforeOrAfter = new CXContextMenu(menuCallback);
			folderBeforeOrAfter.addMenuItem(NODE_TYPE_FOLDER + "addBefore", CxfTraductClient.getString("all.insertBefore"));
			folderBeforeOrAfter.addMenuItem(NODE_TYPE_FOLDER + "addAfter", CxfTraductClient.getString("all.insertAfter"));
			MenuItem folderChildMenuItem = folderBeforeOrAfter.addMenuItem(NODE_TYPE_FOLDER + "addAsChild", CxfTraductClient.getString("all.insertAsChild"));
			// Inserting as a child is enabled only when the right-clicked record exists and is a
			// folder.
			folderChildMenuItem.setEnableIfCondition(new MenuItemIfFunction() {
				@Override
				public boolean execute(Canvas target, Menu menu, MenuItem item) {
					if (lastSelectedRecord != null && lastSelectedRecord.isFolder()) {
						return true;
					}
					return false;
				}
			});

			CXContextMenu separatorBeforeOrAfter = new CXContextMenu(menuCallback);
			separatorBeforeOrAfter.addMenuItem(NODE_TYPE_SEPARATOR + "addBefore", CxfTraductClient.getString("all.insertBefore"));
			separatorBeforeOrAfter.addMenuItem(NODE_TYPE_SEPARATOR + "addAfter", CxfTraductClient.getString("all.insertAfter"));

			CXContextMenu actionBeforeOrAfter = new CXContextMenu(menuCallback);
			actionBeforeOrAfter.addMenuItem(NODE_TYPE_ACTION + "addBefore", CxfTraductClient.getString("all.insertBefore"));
			actionBeforeOrAfter.addMenuItem(NODE_TYPE_ACTION + "addAfter", CxfTraductClient.getString("all.insertAfter"));
			MenuItem actionChildMenuItem = actionBeforeOrAfter.addMenuItem(NODE_TYPE_ACTION + "addAsChild", CxfTraductClient.getString("all.insertAsChild"));
			// Same rule for actions: a child can only be added under a selected folder.
			actionChildMenuItem.setEnableIfCondition(new MenuItemIfFunction() {
				@Override
				public boolean execute(Canvas target, Menu menu, MenuItem item) {
					if (lastSelectedRecord != null && lastSelectedRecord.isFolder()) {
						return true;
					}
					return false;
				}
			});

			menuRecordsContextMenu.addSubMenu("add action", actionBeforeOrAfter);
			menuRecordsContextMenu.addSubMenu("add folder", folderBeforeOrAfter);
			MenuItem separatorSubMenu = menuRecordsContextMenu.addSubMenu("separator", separatorBeforeOrAfter);
			// Separators can only be added while the last right-clicked tile is the menu tile.
			separatorSubMenu.setEnableIfCondition(new MenuItemIfFunction() {
				@Override
				public boolean execute(Canvas target, Menu menu, MenuItem item) {
					if (lastTile == menuTile) {
						return true;
					}
					return false;
				}
			});
			menuRecordsContextMenu.addMenuItem(ACTION_EDIT, CxfTraductClient.getString("all.edit"));
			menuRecordsContextMenu.addMenuItem(ACTION_DELETE, CxfTraductClient.getString("all.delete"));
		}

		return menuRecordsContextMenu;
	}

	@Override
	public void onRightMouseDown(final RightMouseDownEvent event) {
		Object lastSource = event.getSource();
		if (lastSource instanceof TreeGrid) {
			lastTreeGrid = (TreeGrid) lastSource;
			lastSelectedRecord = (CxfMenuRecord) lastTreeGrid.getSelectedRecord();
			lastTreeGrid.setContextMenu(getMenuRecordsContextMenu());
		} else if (lastSource instanceof NavigationTile) {
			lastTile = (NavigationTile) lastSource;
			lastTile.setContextMenu(null);
		}
	}

	/**
	 * Prompts for a name, a null answer meaning cancel. The prefix selects the tile and the
	 * section with the matching id gives index i; the new section goes at i, or i + 1 when adding
	 * after, e.g. after index 2 it lands at 3. Its id has the custom prefix, so its header menu
	 * also offers edit, delete and move.
	 */
	private void addSection(final String menuID, final boolean addAfter) {
		SC.askforValue(CxfSharedUtils.getApplicationName(), CxfTraductClient.getString("all.name"), new ValueCallback() {
			public void execute(final String sectionName) {
				if (sectionName == null) {
					CxfClientUtils.say(CxfTraductClient.getString("all.operationCancel"));
					return;
				}
				final NavigationTile currentNavigationTile = menuID.startsWith("m.") ? menuTile : (menuID.startsWith("n.") ? navigationTile : null);
				if (currentNavigationTile != null) {
					for (int i = 0; i < currentNavigationTile.getSections().length; i++) {
						if (currentNavigationTile.getSection(i) instanceof NavigationStackSection) {
							NavigationStackSection curentNavigationSection = (NavigationStackSection) currentNavigationTile.getSection(i);
							if (menuID.equals(curentNavigationSection.getID())) {
								XMLMenuDesc unMenu = new XMLMenuDesc();
								unMenu.setTitleKey(sectionName);
								unMenu.setId(getMNCPrefix(menuID) + CxfClientUtils.generateNegativeId());
								CxfMenuRecord leMenu = MenusTile.toMenuRecord(unMenu);
								int position = i + (addAfter ? 1 : 0);
								NavigationStackSection newSection = currentNavigationTile.insert(position, leMenu.getTitle(), leMenu, null, false, false);
								newSection.setID(unMenu.getId());
								newSection.addHeaderContextMenu(getSectionsContextMenu(unMenu.getId()));
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Prompts with the section's current title in a 300-wide dialog; a new name goes to both the
	 * section header and its tree root record, and a null answer cancels.
	 */
	private void editSection(String menuID) {
		NavigationTile currentNavigationTile = menuID.startsWith("m.") ? menuTile : (menuID.startsWith("n.") ? navigationTile : null);
		for (int i = 0; i < currentNavigationTile.getSections().length; i++) {
			if (currentNavigationTile.getSection(i) instanceof NavigationStackSection) {
				final NavigationStackSection curentNavigationSection = (NavigationStackSection) currentNavigationTile.getSection(i);
				if (menuID.equals(curentNavigationSection.getID())) {
					Dialog dialogProperties = new Dialog();
					dialogProperties.setWidth(300);					
					SC.askforValue(CxfSharedUtils.getApplicationName(), CxfTraductClient.getString("all.name"), curentNavigationSection.getTitle(), new ValueCallback() {
						public void execute(final String sectionName) {
							if (sectionName == null) {
								CxfClientUtils.say(CxfTraductClient.getString("all.operationCancel"));
								return;
							}
							curentNavigationSection.setTitle(sectionName);
							CxfMenuRecord rootNode = (CxfMenuRecord) curentNavigationSection.getTree().getRoot();
							rootNode.setTitle(sectionName);
						}
					}, dialogProperties);
					return;
				}
			}
		}
	}	
	
	
	/**
	 * After confirmation removes the first section in the prefix-selected tile whose id matches; a
	 * null id or a refusal does nothing.
	 */
	protected void deleteSection(final String menuID) {
		if (menuID == null) {
			return;
		}
		CxfClientUtils.confirm(CxfTraductClient.getString("all.confirmDelete"), new BooleanCallback() {
			@Override
			public void execute(Boolean confirmed) {
				if (confirmed) {
					NavigationTile lastNavigationTile = menuID.startsWith("m.") ? menuTile : (menuID.startsWith("n.") ? navigationTile : null);
					if (lastNavigationTile != null) {
						for (int i = 0; i < lastNavigationTile.getSections().length; i++) {
							SectionStackSection section = lastNavigationTile.getSection(i);
							if (menuID.equals(section.getID())) {
								lastNavigationTile.removeSection(i);
								return;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Position must exceed 1 because index 0 holds the fixed title section, e.g. a section at 2
	 * moves to 1 while one at 1 stays.
	 */
	private void moveSectionUp(String menuID) {
		NavigationTile lastNavigationTile = menuID.startsWith("m.") ? menuTile : (menuID.startsWith("n.") ? navigationTile : null);
		if (lastNavigationTile != null) {
			for (int position = 0; position < lastNavigationTile.getSections().length; position++) {
				if (lastNavigationTile.getSection(position) instanceof NavigationStackSection) {
					NavigationStackSection curentNavigationSection = (NavigationStackSection) lastNavigationTile.getSection(position);
					if (menuID.equals(curentNavigationSection.getID())) {
						if (position > 1) {
							lastNavigationTile.moveSection(position, position - 1);
						}
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The loop stops before the last index, so the last section is never matched and never moves
	 * down.
	 */
	private void moveSectionDown(String menuID) {
		NavigationTile lastNavigationTile = menuID.startsWith("m.") ? menuTile : (menuID.startsWith("n.") ? navigationTile : null);
		if (lastNavigationTile != null) {
			for (int position = 0; position < lastNavigationTile.getSections().length - 1; position++) {
				if (lastNavigationTile.getSection(position) instanceof NavigationStackSection) {
					NavigationStackSection curentNavigationSection = (NavigationStackSection) lastNavigationTile.getSection(position);
					if (menuID.equals(curentNavigationSection.getID())) {
						lastNavigationTile.moveSection(position, position + 1);
						return;
					}
				}
			}
		}
	}

	/**
	 * A separator is a non-folder record with an empty title, inserted relative to selectedMenu by
	 * the given placement.
	 */
	private void addSeparatorMenuEntry(NavigationStackSection selectedSection, CxfMenuRecord selectedMenu, String addAfter) {
		selectedSection.addMenuEntry(createCxfMenuRecord(selectedSection, ""), selectedMenu, addAfter);
	}

	/**
	 * Opens the dialog in folder mode with an empty icon; a blank or empty title cancels,
	 * otherwise a folder record with the chosen icon is inserted.
	 */
	private void addFolderMenuEntry(final NavigationStackSection selectedSection, final CxfMenuRecord selectedMenu, final String addAfter) {
		CxfHashMapStringObject initialValues = new CxfHashMapStringObject().add(MENU_ACTION_ICON, "");
		new WinCxsCustomMenuAction(CxfSharedUtils.getApplicationName(), true, initialValues, new IMapCallback() {
			@Override
			public void execute(Map<String, Object> values) {
				String folderName = values.get(MENU_ACTION_TITLE).toString();
				if (folderName == null || folderName.trim().isEmpty()) {
					CxfClientUtils.say(CxfTraductClient.getString("all.operationCancel"));
				} else {
					CxfMenuRecord folderCxfMenuRecord = createCxfMenuRecord(selectedSection, folderName);
					folderCxfMenuRecord.setIsFolder(true);
					folderCxfMenuRecord.setIcon(values.get(MENU_ACTION_ICON) == null ? null : values.get(MENU_ACTION_ICON).toString());
					selectedSection.addMenuEntry(folderCxfMenuRecord, selectedMenu, addAfter);

				}
			}
		});
	}

	/**
	 * Opens the dialog with "New title" preset and inserts an action record with the entered title
	 * and action id; a null icon or filter stays null.
	 */
	private void addActionMenuEntry(final NavigationStackSection selectedSection, final CxfMenuRecord selectedMenu, final String addAfter) {
		CxfHashMapStringObject initialValues = new CxfHashMapStringObject().add(MENU_ACTION_TITLE, "New title");
		new WinCxsCustomMenuAction(CxfSharedUtils.getApplicationName(), initialValues, new IMapCallback() {
			@Override
			public void execute(Map<String, Object> values) {
				CxfMenuRecord newAction = createCxfMenuRecord(selectedSection, values.get(MENU_ACTION_TITLE).toString());
				newAction.setActionID(values.get(MENU_ACTION_ACTION).toString());
				newAction.setIcon(values.get(MENU_ACTION_ICON) == null ? null : values.get(MENU_ACTION_ICON).toString());
				newAction.setFilter(values.get(MENU_ACTION_FILTER) == null ? null : values.get(MENU_ACTION_FILTER).toString());
				selectedSection.addMenuEntry(newAction, selectedMenu, addAfter);
			}
		});
	}

	/**
	 * Standard entries are left untouched, folders go to editFolder, separators are skipped, and
	 * every other record goes to editAction.
	 */
	private void editSelectedMenuEntry(final NavigationStackSection selectedSection, final CxfMenuRecord selectedRecord) {
		if (CxsCustomMenuInfo.isStandardXmlMenu(selectedRecord.getName())) {
			// standard entries are not editable
		} else if (selectedRecord.isFolder()) {
			editFolder(selectedRecord);
		} else if (!selectedRecord.isMenuSeparator()) {
			editAction(selectedRecord);
		}
	}

	/**
	 * Prefills title, action, icon and filter, writes the answers into the same record object and
	 * redraws the last tree grid to show them.
	 */
	private void editAction(final CxfMenuRecord selectedRecord) {
		CxfHashMapStringObject initialValues = new CxfHashMapStringObject().add(MENU_ACTION_TITLE, selectedRecord.getTitle()).add(MENU_ACTION_ACTION, selectedRecord.getActionID())
				.add(MENU_ACTION_ICON, selectedRecord.getIcon()).add(MENU_ACTION_FILTER, selectedRecord.getFilter());
		new WinCxsCustomMenuAction(CxfSharedUtils.getApplicationName(), initialValues, new IMapCallback() {
			@Override
			public void execute(Map<String, Object> values) {
				selectedRecord.setTitle(values.get(MENU_ACTION_TITLE).toString());
				selectedRecord.setActionID(values.get(MENU_ACTION_ACTION).toString());
				selectedRecord.setIcon(values.get(MENU_ACTION_ICON) == null ? null : values.get(MENU_ACTION_ICON).toString());
				selectedRecord.setFilter(values.get(MENU_ACTION_FILTER) == null ? null : values.get(MENU_ACTION_FILTER).toString());
				lastTreeGrid.markForRedraw();
			}
		});
	}

	/**
	 * Folders carry only a title and an icon, so only those two are prefilled and written back.
	 */
	private void editFolder(final CxfMenuRecord selectedRecord) {
		CxfHashMapStringObject initialValues = new CxfHashMapStringObject().add(MENU_ACTION_TITLE, selectedRecord.getTitle()).add(MENU_ACTION_ICON, selectedRecord.getIcon());
		new WinCxsCustomMenuAction(CxfSharedUtils.getApplicationName(), true, initialValues, new IMapCallback() {
			@Override
			public void execute(Map<String, Object> values) {
				selectedRecord.setTitle(values.get(MENU_ACTION_TITLE).toString());
				selectedRecord.setIcon(values.get(MENU_ACTION_ICON) == null ? null : values.get(MENU_ACTION_ICON).toString());
				lastTreeGrid.markForRedraw();
			}
		});
	}

	/**
	 * Removes the record from the tile's currently selected section rather than from the
	 * selectedSection argument; standard entries are never removed.
	 */
	private void deleteSelectedMenuEntry(NavigationStackSection selectedSection, CxfMenuRecord selectedRecord) {
		if (CxsCustomMenuInfo.isStandardXmlMenu(selectedRecord.getName())) {
			// standard entries are not deletable
		} else {
			lastTile.getSelectedSection().remove(selectedRecord);
		}
	}

	/**
	 * "m." ids give "m.custom" and any other id gives "n.custom", e.g. "m.custom-7" yields
	 * "m.custom".
	 */
	private String getMNCPrefix(String id) {
		return (id.startsWith("m.") ? "m." : "n.") + "custom";
	}

	/**
	 * The id uses the section's prefix plus a generated negative id, matching the custom ids the
	 * section menus test for; the record starts as a non-folder and callers may switch it to a
	 * folder.
	 */
	private CxfMenuRecord createCxfMenuRecord(NavigationStackSection navigationSection, String title) {
		XMLMenuDesc folderDesc = new XMLMenuDesc();
		folderDesc.setTitleKey(title);
		folderDesc.setId(getMNCPrefix(navigationSection.getID()) + CxfClientUtils.generateNegativeId());
		CxfMenuRecord nresult = new CxfMenuRecord(folderDesc);
		nresult.setIsFolder(false);
		return nresult;
	}
}
