/*
 * Shows one object's hierarchy twice, as a tree grid backed by a CxfHierarchyDSClient and as an
 * org chart whose data table holds an id, a parent id and a tooltip for each object. Nothing is
 * built until the async getHierarchyFor call succeeds and runs buildUI, so the chart, tree grid
 * and toolbar actions exist only after that callback. Each edit (reparenting, breaking links,
 * deleting subtrees, adding objects, renaming) updates the chart table, mostly also the tree data
 * source, and then redraws. Saving reads only the chart table: column 1 gives each object's parent
 * and rows flagged "dirty" give new names.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfHierarchyDSClient;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXOrgChart;
import com.jalreria.framework.client.vizualisation.CXOrgChartSelection;
import com.jalreria.framework.client.vizualisation.IOrgChartChange;
import com.jalreria.framework.client.widgets.CXTreeGrid;
import com.jalreria.framework.client.widgets.CXVLayout;
import com.jalreria.framework.client.windows.WinSelectFromView;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.Selection;
import com.google.gwt.visualization.client.visualizations.OrgChart;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.DrawEvent;
import com.smartgwt.client.widgets.events.DrawHandler;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.EditorExitEvent;
import com.smartgwt.client.widgets.grid.events.EditorExitHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeGridField;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.smartgwt.client.widgets.tree.events.FolderDropEvent;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * CxfOrganisationView - shows a hierarchy of objects as a tree grid and an organisation chart.
 */

public class CxfOrganisationView extends VLayout {

	/**
	 * Pixel width shared by the tree grid and the left-hand column that holds it.
	 */
	private static final int TREEGRID_WIDTH = 300;

	/**
	 * Cast to CxfGenericGwtRpcDataSource for every hierarchy service call; also supplies the
	 * object name, title and primary-key attribute.
	 */
	protected CxfGwtRpcDataSource listDS;
	/**
	 * Save and goto callbacks; may be null, so each use is guarded.
	 */
	protected CxfOrgViewActions actions;
	/**
	 * Client-side copy of the hierarchy that the tree grid fetches from; every edit method keeps
	 * it in step with the chart table.
	 */
	protected CxfHierarchyDSClient treeDS;
	protected TreeGrid treeGrid;
	/**
	 * Its data table is what saveChangesInOrganisation reads, so it is the record of parents and
	 * renamed objects.
	 */
	protected CXOrgChart chart;
	/**
	 * Tracks chart selections and reports reparenting through the IOrgChartChange given in
	 * buildUI.
	 */
	protected CXOrgChartSelection selectionHandler;
	/**
	 * Set at the start of buildUI, before any cell HTML is built, because every chart cell's
	 * double-click handler refers to the goto button by this id.
	 */
	private String gotoButtonId;

	/**
	 * Returns with an empty layout; the UI is added later, only from doOnSuccess of the hierarchy
	 * request for objID.
	 */
	public CxfOrganisationView (CxfGwtRpcDataSource listDS, String objID, boolean canUpdate, CxfOrgViewActions actions) {
		this.listDS = listDS;
		this.actions = actions;

		setHeight100();
		setWidth100();

		Set<String> selHierarchy = new HashSet<String>();
		selHierarchy.add(objID);
		// Final copies so the anonymous callback can capture them.
		final String objIDfinal = objID;
		final boolean canUpdatefinal = canUpdate;
		((CxfGenericGwtRpcDataSource)listDS).getServiceAsync().getHierarchyFor(selHierarchy,
				new CxfAsyncCallback<Collection<CxuHierarchyInfo>>() {
					@Override
					protected void doOnSuccess(Collection<CxuHierarchyInfo> completeHierarchy) {
						buildUI(completeHierarchy,objIDfinal, canUpdatefinal);
					}
				});

	}

	protected void buildUI (Collection<CxuHierarchyInfo> completeHierarchy, String currentID, final boolean canUpdate) {
		gotoButtonId = CxfClientUtils.generatePrefixedId("OrgGOTO");
		// Clicks reach doClick with the icon path, so the icon strings set here are the dispatch
		// keys and must match those tested in doClick.
		CXToolbar orgToolBar = new CXToolbar() {
			@Override
			protected void doCreateToolbar() {
				super.doCreateToolbar();
				ToolStripButton addButton = new ToolStripButton();
				addButton.setIcon("toolbar/organisation_add.png");
				addButton.setTitle(CxfTraductClient.getString("button.add"));
				addButton.addClickHandler(this);

				ToolStripButton rompreButton = new ToolStripButton();
				rompreButton.setIcon("toolbar/organisation_rompre.png");
				rompreButton.setTitle(CxfTraductClient.getString("button.break"));
				rompreButton.addClickHandler(this);

				ToolStripButton removeButton = new ToolStripButton();
				removeButton.setIcon("toolbar/organisation_delete.png");
				removeButton.setTitle(CxfTraductClient.getString("button.remove"));
				removeButton.addClickHandler(this);

				ToolStripButton saveButton = new ToolStripButton();
				saveButton.setIcon("toolbar/save.png");
				saveButton.setTitle(CxfTraductClient.getString("button.save"));
				// Without update rights the save button is disabled and gets no click handler, so
				// saveChangesInOrganisation can't be reached from it.
				if (canUpdate) 
					saveButton.addClickHandler(this);
				else
					saveButton.disable();

				ToolStripButton gotoButton = new ToolStripButton();
				gotoButton.setIcon("toolbar/view.png");
				gotoButton.setTitle(CxfTraductClient.getString("all.goto"));
				// The fixed id lets the double-click script in each chart cell trigger this
				// button.
				gotoButton.setID(gotoButtonId);
				gotoButton.addClickHandler(this);

				addButton(addButton);
				addButton(rompreButton);
				addButton(removeButton);
				addSeparator();
				addButton(saveButton);
				addSeparator();
				addButton(gotoButton);
			}

			@Override
			protected void doClick (String iconName, String facetId) {
				super.doClick(iconName, facetId);
				if ("toolbar/organisation_add.png".equalsIgnoreCase(iconName))
					addNewObjectsToOrganisation();
				else if ("toolbar/organisation_rompre.png".equalsIgnoreCase(iconName))
					rompreSelectionInOrganisation();
				else if ("toolbar/organisation_delete.png".equalsIgnoreCase(iconName))
					deleteSelectionInOrganisation();
				else if ("toolbar/save.png".equalsIgnoreCase(iconName))
					saveChangesInOrganisation();
				else if ("toolbar/view.png".equalsIgnoreCase(iconName))
					gotoSelection();
			}
		};
		addMember(orgToolBar);

		treeDS = new CxfHierarchyDSClient();
		// Filled before initTreeGrid creates the grid, since the grid auto-fetches from treeDS
		// when drawn.
		treeDS.setData(completeHierarchy);

		OrgChart.Options chartOptions = OrgChart.Options.create();
		chartOptions.setSize(OrgChart.Size.MEDIUM);
		chartOptions.setAllowCollapse(false);
		// HTML is allowed so the formatted value of column 0, built by getCellHTML, renders as
		// markup.
		chartOptions.setAllowHtml(true);

		DataTable chartData = DataTable.create();
		chartData.addColumn(AbstractDataTable.ColumnType.STRING, "Name");
		chartData.addColumn(AbstractDataTable.ColumnType.STRING, "Parent");
		chartData.addColumn(AbstractDataTable.ColumnType.STRING, "Tooltip");
		for (CxuHierarchyInfo hierarchyInfo : completeHierarchy) {
			int pos = chartData.addRow();
			// Column 0 keeps the id as value and the HTML as formatted value; later code finds
			// rows by id and saves the formatted value of dirty rows.
			chartData.setCell(pos, 0, hierarchyInfo.getId().toString(), getCellHTML(hierarchyInfo,currentID), null);
			// Roots get an empty parent string; rompreSelectionInOrganisation writes the same
			// empty string to make an object a root.
			chartData.setValue(pos, 1, (hierarchyInfo.getParent() != null ? hierarchyInfo.getParent().getId().toString() : ""));
			// Every row gets this same fixed text in column 2, here and in
			// addNewObjectsToOrganisation.
			chartData.setValue(pos, 2, "XXXXXX");
		}
		chart = new CXOrgChart(chartData, chartOptions);
		Label status = new Label();
		status.setAutoHeight();
		// Hidden at first; handed to the selection handler and placed under the tree grid.
		status.setVisibility(Visibility.HIDDEN);
		selectionHandler = new CXOrgChartSelection(chart, status, new IOrgChartChange() {
			public void changeSelection (Integer lastRow) {
			}

			// Each selected row except the parent row itself gets the parent's id, so an object
			// can't become its own parent; e.g. selRows {3, 5} with parentRow 5 changes only row
			// 3.
			public void changeParent (Set<Integer> selRows, Integer parentRow) {
				String parentId = chart.getValueString(parentRow, 0);
				CxuHierarchyInfo parentOBJ = treeDS.getData(Integer.valueOf(parentId));
				for (Integer selectRow : selRows) {
					String selectedID = chart.getValueString(selectRow, 0);
					if (!selectedID.equals(parentId)) {
						chart.setValue(selectRow, 1, parentId);
						CxuHierarchyInfo selOBJ = treeDS.getData(Integer.valueOf(selectedID));
						if (selOBJ != null) {
							selOBJ.setParent(parentOBJ);
							treeDS.updateData(selOBJ);
						}
					}
				}
				chart.redraw();
				// The tree grid is refetched from treeDS so it shows the new parents, then the
				// chart selection is cleared.
				treeGrid.invalidateCache();
				treeGrid.fetchData();
				treeGrid.redraw();
				selectionHandler.effaceSelection();
			}
		});
		chart.addSelectHandler(selectionHandler);
		initTreeGrid();

		HLayout treeGridLayout = new HLayout();
		treeGridLayout.setWidth100();
		treeGridLayout.setHeight100();
		treeGridLayout.setMembersMargin(10);
		// Tree grid and status label share the fixed-width left column; the chart fills the rest
		// of the row.
		CXVLayout eastContainer = new CXVLayout(treeGrid, status);
		eastContainer.setWidth(TREEGRID_WIDTH);
		treeGridLayout.addMember(eastContainer);
		treeGridLayout.addMember(chart);
		addMember(treeGridLayout);
	}

	/**
	 * Builds a fixed-size div for one chart node whose double-click clicks the goto button,
	 * holding a two-cell table: an optional image and the escaped name, bold when the id equals
	 * currentID.
	 */
	protected String getCellHTML (CxuHierarchyInfo hierarchyInfo, String currentID) {
		StringBuilder cellTitle = new StringBuilder();
		cellTitle.append("<div ondblclick=\"generateToolStripButtonClick('" + gotoButtonId + "');\"");
		cellTitle.append(" style=\"white-space:normal;");
		cellTitle.append("width:").append(CxfLookConstants.ORGANISATION_WIDTH).append("px;");
		cellTitle.append("height:").append(CxfLookConstants.ORGANISATION_HEIGHT).append("px;");
		cellTitle.append("\"><table style=\"border-width:0px;");
		cellTitle.append("width:").append(CxfLookConstants.ORGANISATION_WIDTH).append("px;");
		cellTitle.append("height:").append(CxfLookConstants.ORGANISATION_HEIGHT).append("px;");
		cellTitle.append("\" cellpadding=0 cellspacing=0 ><tr><td>");
		// Image string forms: "a;b;c" gives getCXImgURL(a, b, c), "a;b" gives getCXImgURL(a, b,
		// null), and a value without ';' is used with the list's object name.
		if (hierarchyInfo.getImage() != null) {
			String imgURL = null;
			if (hierarchyInfo.getImage().indexOf(';') != -1) {
				String[] imageParts = hierarchyInfo.getImage().split(";");
				if (imageParts.length > 2)
					imgURL = CxfClientUtils.getCXImgURL(imageParts[0], imageParts[1], imageParts[2]);
				else
					imgURL = CxfClientUtils.getCXImgURL(imageParts[0], imageParts[1], null);
			} else
				imgURL = CxfClientUtils.getCXImgURL(listDS.getCxObjectName(), hierarchyInfo.getImage(), null);
			cellTitle.append("<img src='").append(imgURL).append("'");
			// The image stays hidden until it loads, then is shown and passed to scaleImage with
			// 40 by 40.
			cellTitle.append(" onload=\"this.style.display='block';scaleImage(this, 40, 40);\"");
			cellTitle.append(" style='display:none;'>");
		}
		cellTitle.append("</td><td style='text-align:center;vertical-align:middle;'>");
		// Ids are compared as strings; a null currentID, as passed for added objects, never
		// matches, so those names are never bold.
		if (hierarchyInfo.getId().toString().equals(currentID))
			cellTitle.append("<b>").append(toCellName(hierarchyInfo.getNom())).append("</b>");
		else
			cellTitle.append(toCellName(hierarchyInfo.getNom()));
		cellTitle.append("</td></tr></table>");
		cellTitle.append("</div>");
		return cellTitle+"";
	}

	/**
	 * Escapes all HTML in the name, then restores only escaped "<br>" as a real line break; e.g.
	 * "A<br>B & C" becomes "A<br>B &amp; C". Null is returned unchanged.
	 */
	private static String toCellName (String nom) {
		if (nom == null)
			return nom;
		return CxfClientUtils.replace(SafeHtmlUtils.htmlEscape(nom), "&lt;br&gt;", "<br>");
	}

	protected void initTreeGrid () {
		treeGrid = new CXTreeGrid () {
			@Override
			protected String getIcon (final Record node, boolean defaultState) {
				String strIcon = super.getIcon(node, defaultState);

				if (node.getAttribute(CxfHierarchyDSClient.HIE_IMAGE) != null) {

					String imgURL = node.getAttribute(CxfHierarchyDSClient.HIE_IMAGE);

					if (imgURL.indexOf(';') != -1) {
						String[] imageParts = imgURL.split(";");
						if (imageParts.length > 2)
							imgURL = CxfClientUtils.getCXImgURL(imageParts[0], imageParts[1], imageParts[2]);
						else
							imgURL = CxfClientUtils.getCXImgURL(imageParts[0], imageParts[1], null);
					} else
						imgURL = CxfClientUtils.getCXImgURL(listDS.getCxObjectName(), imgURL, null);

					strIcon = imgURL;
				}

				return strIcon;
			}
		};

		treeGrid.setWidth(TREEGRID_WIDTH);
		treeGrid.setDataSource(treeDS);
		treeGrid.setNodeIcon("icons/16/person.png");
		treeGrid.setFolderIcon("icons/16/person.png");
		// The whole tree is loaded in one fetch rather than per folder.
		treeGrid.setLoadDataOnDemand(false);
		treeGrid.setAutoFetchData(true);
		treeGrid.setCanEdit(true);
		treeGrid.setCanFreezeFields(true);
		treeGrid.setCanDropOnLeaves(true);
		treeGrid.setCanReparentNodes(true);
		treeGrid.setGroupStartOpen(GroupStartOpen.FIRST);

		TreeGridField nameField = new TreeGridField(CxfHierarchyDSClient.HIE_NOM, listDS.getCxObjectTitle());
		// False here, so names are read-only unless a subclass overrides doCanEditDetails, which
		// is what makes the editor-exit rename path reachable.
		nameField.setCanEdit(doCanEditDetails());
		nameField.setWrap(false);
		// Shows stored "<br>" breaks on one line; e.g. "A<br>B" is shown as "A / B".
		nameField.setCellFormatter(new CellFormatter () {
			@Override
			public String format (Object value, ListGridRecord record, int rowNum, int colNum) {
				String strValue = value != null ? value.toString() : null;
				if (strValue != null && strValue.indexOf("<br>") != -1)
					strValue = CxfClientUtils.replace(strValue, "<br>", " / ");
				return strValue;
			}
		});
		treeGrid.setFields(nameField);
		// Mirrors a tree drop into chart column 1 only; this handler leaves treeDS alone. If the
		// drop folder or its chart row is missing, the chart is left unchanged.
		treeGrid.addFolderDropHandler(new FolderDropHandler () {
			@Override
			public void onFolderDrop (FolderDropEvent event) {
				if (event.getFolder() == null)
					return;
				String parentId = event.getFolder().getAttributeAsString(CxfHierarchyDSClient.HIE_ID);
				int parentRow = chart.findRowById(parentId);
				if (parentRow == -1)
					return;
				for (TreeNode selNode : event.getNodes()) {
					String selID = selNode.getAttributeAsString(CxfHierarchyDSClient.HIE_ID);
					int selRow = chart.findRowById(selID);
					if (selRow != -1)
						chart.setValue(selRow, 1, chart.getValueString(parentRow, 0));
				}
				chart.redraw();
			}
		});
		treeGrid.addDrawHandler(new DrawHandler () {
			@Override
			public void onDraw (DrawEvent event) {
				// Marking every node as a folder lets any node accept drops; the tree is also
				// fully expanded on each draw.
				for (TreeNode tn : treeGrid.getData().getAllNodes())
					tn.setIsFolder(true);
				treeGrid.getData().openAll();
			}
		});

		treeGrid.addEditorExitHandler(new EditorExitHandler () {
			@Override
			public void onEditorExit (EditorExitEvent event) {
				// The new name replaces the cell's formatted value, and the "dirty" property marks
				// the row so saveChangesInOrganisation sends it.
				String objID = event.getRecord().getAttributeAsString(CxfHierarchyDSClient.HIE_ID);
				String objName = (String) event.getNewValue();
				int rowId = chart.findRowById(objID);
				if (rowId != -1) {
					Properties propDirty = Properties.create();
					propDirty.set("dirty", "true");
					chart.setCell(rowId, 0, objID, objName, propDirty);
				}
				chart.redraw();
			}
		});
		treeGrid.draw();
	}

	/**
	 * Makes objects roots: chart selections take precedence, otherwise the tree grid's selected
	 * record is used. Each gets an empty parent in the chart and a null parent in treeDS.
	 */
	protected void rompreSelectionInOrganisation () {
		JsArray<Selection> sel = chart.getSelections();
		if (sel == null || sel.length() == 0) {
			if (treeGrid.getSelectedRecord() == null)
				return;
			String selObjId = treeGrid.getSelectedRecord().getAttribute(CxfHierarchyDSClient.HIE_ID);
			int rowId = chart.findRowById(selObjId);
			if (rowId != -1)
				chart.setValue(rowId, 1, "");
			CxuHierarchyInfo selOBJ = treeDS.getData(Integer.valueOf(selObjId));
			if (selOBJ != null) {
				selOBJ.setParent(null);
				treeDS.updateData(selOBJ);
			}
		} else {
			for (int i = 0; i < sel.length(); i++) {
				chart.setValue(sel.get(i).getRow(), 1, "");
				String selObjId = chart.getValueString(sel.get(i).getRow(), 0);
				CxuHierarchyInfo selOBJ = treeDS.getData(Integer.valueOf(selObjId));
				if (selOBJ != null) {
					selOBJ.setParent(null);
					treeDS.updateData(selOBJ);
				}
			}
		}
		chart.redraw();
		// Only marks the grid for redraw; unlike changeParent it does not refetch from treeDS.
		treeGrid.markForRedraw();
		selectionHandler.effaceSelection();
	}

	/**
	 * Adds currentID, then recurses into every row whose column 1 equals it, collecting the whole
	 * subtree; e.g. rows B→A and C→B give {A, B, C} when called with A.
	 */
	private void loadAllChilds (String currentID, Set<String> selIDs) {
		selIDs.add(currentID);
		for (int i = 0; i < chart.getNumberOfRows(); i++)
			if (currentID.equals(chart.getValueString(i, 1)))
				loadAllChilds(chart.getValueString(i, 0), selIDs);
	}

	/**
	 * Removes the selected objects together with all their descendants from both treeDS and the
	 * chart. Chart selections use loadAllChilds; otherwise the first selected tree record and its
	 * tree descendants are used.
	 */
	protected void deleteSelectionInOrganisation () {
		Set<String> selIDs = new HashSet<String>();
		JsArray<Selection> sel = chart.getSelections();
		if (sel == null || sel.length() == 0) {
			if (treeGrid.getSelectedRecords() == null || treeGrid.getSelectedRecords().length == 0)
				return;
			String selObjId = treeGrid.getSelectedRecords()[0].getAttribute(CxfHierarchyDSClient.HIE_ID);
			selIDs.add(selObjId);
			TreeNode selNode = treeGrid.getTree().findById(selObjId);
			for (TreeNode treeNode : treeGrid.getTree().getAllNodes(selNode)) {
				selObjId = treeNode.getAttribute(CxfHierarchyDSClient.HIE_ID);
				selIDs.add(selObjId);
			}
		} else
			for (int i = 0; i < sel.length(); i++) {
				loadAllChilds(chart.getValueString(sel.get(i).getRow(), 0), selIDs);
			}
		// The set removes duplicates where selected subtrees overlap, so each id is removed once.
		for (String selID : selIDs) {
			treeDS.removeData(Integer.valueOf(selID));
			chart.removeRowById(selID);
		}
		chart.redraw();
		treeGrid.markForRedraw();
		selectionHandler.effaceSelection();
	}

	/**
	 * Opens a checkbox selection window; the chosen primary keys are sent to getHierarchyFor, and
	 * each returned object not already in the chart is added to both the chart and treeDS.
	 */
	protected void addNewObjectsToOrganisation () {
		new WinSelectFromView(
				new IPopupActionsAdapter() {
					@Override
					public void doSelect (Record[] selRecords) {
						Set<String> selOBJs = new HashSet<String>();
						for (int i = 0; i < selRecords.length; i++)
							selOBJs.add(selRecords[i].getAttributeAsString(listDS.getCxPKAttribute()));

						((CxfGenericGwtRpcDataSource)listDS).getServiceAsync().getHierarchyFor(selOBJs,
								new CxfAsyncCallback<Collection<CxuHierarchyInfo>>() {
									@Override
									protected void doOnSuccess (Collection<CxuHierarchyInfo> allOBJs) {
										// Ids already in column 0; returned objects matching one
										// are skipped, so nothing is added twice.
										Set<String> existingSOCs = new HashSet<String>();
										for (int i = 0; i < chart.getNumberOfRows(); i++)
											existingSOCs.add(chart.getValueString(i, 0));

										for (CxuHierarchyInfo lObjInfo : allOBJs) {
											if (!existingSOCs.contains(lObjInfo.getId().toString())) {
												int pos = chart.addRow();
												// Null currentID, so added objects are never shown
												// bold.
												chart.setCell(pos, 0, lObjInfo.getId().toString(), getCellHTML(lObjInfo, null), null);
												chart.setValue(pos, 1, (lObjInfo.getParent() != null ? lObjInfo.getParent().getId().toString() : ""));
												chart.setValue(pos, 2, "XXXXXX");
												treeDS.addData(lObjInfo);
											}
										}
										chart.redraw();
										treeGrid.invalidateCache();
										treeGrid.fetchData();
										treeGrid.redraw();
									}
								});
					}
				},
				null,
				listDS.getCxObjectName(),
				new IViewInitialisationAdapter() {
					@Override
					public boolean getListShowCheckboxes() {
						return true;
					}
				}
		);
	}

	/**
	 * Uses only the first chart selection and ignores the tree grid; blank ids and a null actions
	 * do nothing.
	 */
	protected void gotoSelection() {
		JsArray<Selection> sel = chart.getSelections();
		if( sel.length() == 0 )
			return;
		String objID = chart.getValueString(sel.get(0).getRow(), 0);
		if( objID.trim().length() == 0 )
			return;
		if( actions != null )
			actions.onGoto(objID);
	}

	/**
	 * Sends id→parent for every chart row and id→name only for dirty rows; e.g. rows (1, "") and
	 * dirty (2, "1", "X") give parents {1:"", 2:"1"} and updates {2:"X"}. onSave runs only after
	 * the call succeeds.
	 */
	protected void saveChangesInOrganisation () {
		if (chart.getNumberOfRows() == 0)
			return;
		Map<String, String> objParents = new HashMap<String, String>();
		Map<String, String> objUpdates = new HashMap<String, String>();
		for (int i = 0; i < chart.getNumberOfRows(); i++) {
			objParents.put(chart.getValueString(i, 0), chart.getValueString(i, 1));
			if (chart.getProperty(i, 0, "dirty") != null)
				objUpdates.put(chart.getValueString(i, 0), chart.getFormattedValue(i, 0));
		}
		((CxfGenericGwtRpcDataSource)listDS).getServiceAsync().saveHierarchy(objParents, objUpdates, new CxfAsyncCallback<Void>() {
			@Override
			protected void doOnSuccess (Void result) {
				if (actions != null)
					actions.onSave();
			}
		});
	}

	protected boolean doCanEditDetails () {
		return false;
	}

	/**
	 * Callbacks the view calls after a successful save and when the goto action runs with a
	 * non-blank chart id.
	 */
	public interface CxfOrgViewActions {
		void onSave ();

		void onGoto(String objId);
	}
}
