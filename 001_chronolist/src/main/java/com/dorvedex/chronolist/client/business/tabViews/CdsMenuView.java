/*
 * Builds the page that edits the application menu: a tree grid bound to CdsMenuDS sits next to a
 * list of drag sources, and the list holds fixed entries (folder, HTML link, three profile
 * screens) followed by the records fetched from CdsScreenDS. Dragging a list entry onto the tree
 * reaches MenuDropHandler, which cancels the native drop and asks for a name. It saves a new menu
 * record through the data source and inserts it into the tree only after the server replies, then
 * renumbers positions. Moves inside the tree keep the native drop and renumber one second later.
 * The handler reads the screenList field, which the constructor sets before the grid is shown.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXTreeGrid;
import com.jalreria.framework.client.windows.WinSelectTranslationKey;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DragDataAction;
import com.smartgwt.client.types.FetchMode;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.util.ValueCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeGridField;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.smartgwt.client.widgets.tree.events.FolderDropEvent;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;
import com.dorvedex.chronolist.client.AppClientInit;
import com.dorvedex.chronolist.client.business.CdsMenuDS;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.Map;

/**
 * Page Menu pour les personnalisation.
 * 
 */
public class CdsMenuView extends VLayout {

	/**
	 * Returned by Factory.getDescription.
	 */
	private static final String DESCRIPTION = CdsMenuView.class.getName();
	/**
	 * Shared with MenuDropHandler, which treats its first selected record as the item being
	 * dropped.
	 */
	private CXListGrid screenList;

	public CdsMenuView() {
		this(null, null);
	}

	/**
	 * The body reads neither parameter, so the no-argument constructor passing nulls builds the
	 * same view.
	 */
	public CdsMenuView(IViewInitialisation viewParams, IViewAction viewAction) {

		final CXTreeGrid actionGrid = new CXTreeGrid() {

			@Override
			protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {
				// Called per cell because record components are shown by cell; only the
				// buttonField column gets a component, and returning null leaves every other cell
				// plain.
				String fieldName = getFieldName(colNum);

				if (fieldName.equals("buttonField")) {
					IButton button = new IButton();
					button.setHeight(18);
					button.setWidth(65);
					button.setTitle(CxfTraductClient.getString("all.translations"));
					button.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// The key is "cdsMenu." followed by the record's mnu_id, e.g.
							// "cdsMenu.12". A non-null result replaces mnu_nom on the record and
							// redraws its row, while null leaves the row unchanged.
							new WinSelectTranslationKey("cdsMenu." + record.getAttributeAsInt("mnu_id"), new IStringCallback() {
								public void execute(String value) {
									if (value != null) {
										record.setAttribute("mnu_nom", value);
										refreshRow(getRecordIndex(record));
									}
								}
							});
						}
					});
					return button;
				}
				return null;
			}
		};

		// The whole tree comes back in one basic fetch rather than folder by folder, so the
		// openAll call in the fetch callback can open every folder.
		actionGrid.setLoadDataOnDemand(false);
		actionGrid.setDataFetchMode(FetchMode.BASIC);
		actionGrid.setGroupStartOpen(GroupStartOpen.ALL);
		actionGrid.setHeight(400);
		actionGrid.setCanEdit(true);
		actionGrid.setCanSort(false);
		actionGrid.setRecordComponentHeight(24);
		actionGrid.setShowRecordComponents(true);
		actionGrid.setShowRecordComponentsByCell(true);
		// Removing, reordering and drag in or out are all enabled; drops from either the tree
		// itself or screenList go to MenuDropHandler.
		actionGrid.setCanRemoveRecords(true);
		actionGrid.setFolderIcon("[SKIN]/folder.png");
		actionGrid.setNodeIcon("[SKIN]/file.png");
		actionGrid.setCanFreezeFields(true);
		actionGrid.setCanReorderRecords(true);
		actionGrid.setCanDragRecordsOut(true);
		actionGrid.setCanAcceptDroppedRecords(true);
		actionGrid.setCellHeight(24);

		actionGrid.addFolderDropHandler(new MenuDropHandler(actionGrid));

		TreeGridField nameField = new TreeGridField("mnu_nom", CdsMenuDS.getInstance().getCxFieldTitle("mnu_nom"), 200);
		nameField.setFrozen(true);

		// No data field backs this column; its cells hold the buttons built in
		// createRecordComponent.
		TreeGridField nameTradButton = new TreeGridField("buttonField", " ", 100);
		nameTradButton.setAlign(Alignment.CENTER);
		TreeGridField screenField = new TreeGridField("scr_nom", CdsMenuDS.getInstance().getCxFieldTitle("scr_nom"), 175);
		screenField.setCanEdit(false);
		TreeGridField openModeField = new TreeGridField("mnu_openMode", CdsMenuDS.getInstance().getCxFieldTitle("mnu_openMode"), 100);
		openModeField.setAlign(Alignment.LEFT);
		openModeField.setCanEdit(true);

		TreeGridField tableField = new TreeGridField("tab_nomDB", CdsTableDS.getInstance().getCxObjectTitle(), 175);
		tableField.setCanEdit(false);

		// Kept hidden; its values are rewritten by refreshPositions and seeded by drops.
		TreeGridField positionField = new TreeGridField("mnu_position", CdsMenuDS.getInstance().getCxFieldTitle("mnu_position"));
		positionField.setHidden(true);
		positionField.setWidth(20);

		TreeGridField paramField = new TreeGridField("mnu_param", CdsMenuDS.getInstance().getCxFieldTitle("mnu_param"), 175);
		paramField.setCanEdit(true);
		paramField.setWrap(true);
		paramField.setHidden(true);

		actionGrid.setFields(nameField, screenField, openModeField, tableField, nameTradButton, positionField, paramField);
		// Auto-fetch is off so the explicit fetch below can open all folders in its success
		// callback.
		actionGrid.setAutoFetchData(false);
		actionGrid.setDataSource(CdsMenuDS.getInstance());
		actionGrid.fetchData(null, new CxfDSCallback() {
			@Override
			protected void doOnSuccess(DSResponse response) {
				actionGrid.getData().openAll();
			}
		});

		screenList = new CXListGrid(250, 400);
		screenList.setFields(new IconsListField(), new CXTextListField(CdsScreenDS.getInstance(), "scr_nom"));
		screenList.setCanDrag(true);
		screenList.setCanDragRecordsOut(true);
		// COPY keeps each entry in the list after it is dragged, so the same source can be dropped
		// many times.
		screenList.setDragDataAction(DragDataAction.COPY);

		// on 'load' manualy folder
		TreeNode folderRecord = new TreeNode();
		// The fixed entries have no scr_id and carry their kind in mnu_param; onFolderDrop checks
		// "FOLDER" and "HTML" and copies any other value as-is.
		folderRecord.setAttribute("scr_nom", CxfTraductClient.getString("cdsMenu.folder"));
		folderRecord.setAttribute("mnu_param", "FOLDER");

		screenList.addData(folderRecord);

		TreeNode htmlRecord = new TreeNode();
		htmlRecord.setAttribute("scr_nom", CxfTraductClient.getString("cxsHtml"));
		htmlRecord.setAttribute("mnu_param", "HTML");
		screenList.addData(htmlRecord);

		TreeNode profilEditMeRecord = new TreeNode();
		profilEditMeRecord.setAttribute("scr_nom", CxfTraductClient.getString("cxfProfilEditMe"));
		profilEditMeRecord.setAttribute("mnu_param", "cxfProfilEditMe");
		screenList.addData(profilEditMeRecord);

		TreeNode profilChangePwdRecord = new TreeNode();
		profilChangePwdRecord.setAttribute("scr_nom", CxfTraductClient.getString("cxfProfilChangePassword"));
		profilChangePwdRecord.setAttribute("mnu_param", "cxfProfilChangePassword");
		screenList.addData(profilChangePwdRecord);

		TreeNode profilAccessibilityRecord = new TreeNode();
		profilAccessibilityRecord.setAttribute("scr_nom", CxfTraductClient.getString("cxfAccessibility"));
		profilAccessibilityRecord.setAttribute("mnu_param", "cxfAccessibility");
		screenList.addData(profilAccessibilityRecord);

		// Screens are appended after the fixed entries; they carry scr_id, which sends them down
		// the screen branch when dropped.
		CdsScreenDS.getInstance().fetchData(null, new CxfDSCallback() {
			@Override
			protected void doOnReturnData(final Record[] result) {
				for (Record record : result) {
					screenList.addData(record);
				}
			}
		});

		addMember(new CXHLayout(true, 10, actionGrid, screenList));

		CXButton btnChargeMenus = new CXButton(CxfTraductClient.getString("button.reloadMenus"));
		btnChargeMenus.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Only publishes the event; this page rebuilds nothing itself.
				CxfEventBus.publish("eventReloadDynamicMenu");
			}
		});
		addMember(btnChargeMenus);

		setPadding(10);
		setMembersMargin(10);
	}

	/**
	 * Icon column: a record with neither scr_id nor mnu_param gets the open-folder icon; any
	 * record with either attribute gets the file icon.
	 */
	private final class IconsListField extends CXTextListField {
		public IconsListField() {
			setWidth(25);
			setCanEdit(false);
			setCanSort(false);
			setName("iconField");
			setTitle(" ");
			setCellFormatter(new CellFormatter() {
				@Override
				public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
					if (record.getAttributeAsString("scr_id") == null && record.getAttributeAsString("mnu_param") == null) {
						return CxfClientUtils.getCXIconHTML("[SKIN]TreeGrid/folder_open.png");
					} else {
						return CxfClientUtils.getCXIconHTML("[SKIN]TreeGrid/file.png");
					}
				}
			});
		}
	}

	/**
	 * Handles drops on the menu tree, both moves within it and new items from screenList, and
	 * keeps mnu_position in step with tree order.
	 */
	private final class MenuDropHandler implements FolderDropHandler {
		private final TreeGrid actionGrid;

		private MenuDropHandler(TreeGrid actionGrid) {
			this.actionGrid = actionGrid;
		}

		@Override
		public void onFolderDrop(final FolderDropEvent event) {

			// A drag from a TreeGrid is a move inside the menu. The native move is not cancelled,
			// and if the first node has an mnu_id, refreshPositions runs once 1000 ms later;
			// returning false stops the repeat.
			if (event.getSourceWidget() instanceof TreeGrid) {
				if (event.getNodes()[0].getAttribute("mnu_id") != null) {
					Scheduler.get().scheduleFixedPeriod(new Scheduler.RepeatingCommand() {
						public boolean execute() {
							refreshPositions();
							return false; // = Timer should be canceled
						}
					}, 1000);
				}

				return;
			}

			// Any other source is screenList; with nothing selected there is no item to add.
			if (screenList.getSelectedRecords() == null || screenList.getSelectedRecords().length == 0)
				return;

			// Drop index plus the target folder's mnu_position: index 2 in a folder at position 5
			// gives 7, while a root drop or a folder without a position keeps 2. The value is
			// stored on the source record and later copied to the new node.
			int position = event.getIndex();
			if (event.getFolder() != null && event.getFolder().getAttribute("mnu_position") != null) {
				position += Integer.parseInt(event.getFolder().getAttribute("mnu_position"));
			}
			screenList.getSelectedRecords()[0].setAttribute("mnu_position", position);

			// The name prompt is prefilled with the source's scr_nom, or an empty string when it
			// has none.
			String defaultValue = "";
			if (screenList.getSelectedRecords()[0].getAttribute("scr_nom") != null) {
				defaultValue = screenList.getSelectedRecords()[0].getAttribute("scr_nom");
			}

			Dialog dialogProperties = new Dialog();
			dialogProperties.setWidth(400);

			SC.askforValue(CxfSharedUtils.getApplicationName(), CxfTraductClient.getString("cdsMenu.nom"), defaultValue, new ValueCallback() {
				@Override
				public void execute(String value) {
					// Null means the prompt was cancelled, so nothing is created.
					if (value == null) {
						return;
					}

					try {
						final Record selRecord = screenList.getSelectedRecords()[0];
						final TreeNode record = new TreeNode();
						record.setAttribute("mnu_nom", value);

						if (selRecord.getAttribute("scr_id") != null) {
							record.setAttribute("scr_nom", selRecord.getAttribute("scr_nom"));
							record.setAttribute("scr_id", selRecord.getAttributeAsInt("scr_id"));
						} else {
							if ("FOLDER".equalsIgnoreCase(selRecord.getAttribute("mnu_param"))) {
								record.setIsFolder(true);
							} else if ("HTML".equalsIgnoreCase(selRecord.getAttribute("mnu_param"))) {
								record.setAttribute("mnu_nom", CxfTraductClient.getString("cxsHtml"));
								if (!value.toLowerCase().startsWith("http://") && !value.toLowerCase().startsWith("https://")) {
									record.setAttribute("mnu_param", "http://" + value);
								} else {
									record.setAttribute("mnu_param", value);
								}
								record.setIsFolder(false);
							} else {
								record.setAttribute("mnu_param", selRecord.getAttribute("mnu_param"));
								record.setIsFolder(false);
							}
						}

						// The parent comes from the target folder's mnu_id; a root drop or a
						// folder without mnu_id leaves mnu_parent unset.
						if (event.getFolder() != null && event.getFolder().getAttribute("mnu_id") != null) {
							record.setAttribute("mnu_parent", Integer.valueOf(event.getFolder().getAttribute("mnu_id")));
						}
						if (selRecord.getAttribute("mnu_position") != null) {
							record.setAttribute("mnu_position", selRecord.getAttributeAsInt("mnu_position"));
						}

						// The node reaches the tree only after the add returns: values from
						// result[0] are copied onto it, and it is placed at the drop folder and
						// index. Positions are then renumbered, and the saved record's screen is
						// passed to AppClientInit.loadScreenInfo.
						CdsMenuDS.getInstance().addData(record, new CxfDSCallback() {
							@Override
							protected void doOnReturnData(final Record[] result) {
								CdsMenuDS.getInstance().copyTableOnly(result[0], record);

								actionGrid.getTree().add(record, event.getFolder(), event.getIndex());
								refreshPositions();

								CdsMenuInfo cdsMenuInfo = new CdsMenuInfo();
								CdsMenuDS.getInstance().copyValues(result[0], cdsMenuInfo);
								CdsScreenInfo screenInfo = cdsMenuInfo.getScreen();
								AppClientInit.loadScreenInfo(screenInfo); // update screen references
							}
						});
					} catch (Exception e) {
						// Any exception while building or sending the record is shown to the user
						// as its message.
						CxfClientUtils.say(e.getMessage());
					}
				}
			}, dialogProperties);

			// cancel event as user will validate in SC.askfor...
			event.cancel();
		}

		/**
		 * Walks all nodes in tree order with a counter from 0. A node whose mnu_position already
		 * equals the counter is left alone; any other node gets the counter value and is saved
		 * with its old values. Positions 0,1,5,2 become 0,1,2,3: the third and fourth nodes are
		 * both updated.
		 */
		private final void refreshPositions() {
			int position = 0;
			TreeNode[] allNodes = actionGrid.getData().getAllNodes();
			for (ListGridRecord treeNode : allNodes) {
				if (treeNode.getAttribute("mnu_position") != null && Integer.parseInt(treeNode.getAttribute("mnu_position")) == position) {
					position++;
					continue;
				}

				Map oldValues = treeNode.toMap();
				treeNode.setAttribute("mnu_position", position++);
				actionGrid.updateData(treeNode, null, new CxfDSRequest(oldValues));
			}
		}
	}

	/**
	 * id stays null until create runs, then holds the ID of the last view it built.
	 */
	public static class Factory implements IViewFactory {
		private String id;

		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
			CdsMenuView view = new CdsMenuView(viewParams, viewAction);
			this.id = view.getID();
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
}
