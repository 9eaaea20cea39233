package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IConversationCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.tree.CxfNavigationTree;
import com.jalreria.framework.client.tree.CxfNavigationTreeNode;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTreeGrid;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.DragDataAction;
import com.smartgwt.client.types.FetchMode;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeGridField;
import com.smartgwt.client.widgets.tree.events.FolderDropEvent;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;
import com.smartgwt.client.widgets.tree.events.FolderOpenedEvent;
import com.smartgwt.client.widgets.tree.events.FolderOpenedHandler;
import com.smartgwt.client.widgets.tree.events.NodeClickEvent;
import com.smartgwt.client.widgets.tree.events.NodeClickHandler;
import com.smartgwt.client.widgets.tree.events.NodeContextClickEvent;
import com.smartgwt.client.widgets.tree.events.NodeContextClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * provide a navigation tree on the left and a liste on the right
 * it uses a CxfNavigationTree
 */
public abstract class CxfNavigationView extends VLayout {
	protected CxfNavigationTree navigationTree;
	protected TreeGrid treeGrid;
	protected CxfListViewObject laListe;
	protected CXSectionStack sectionStack;

	protected final String objectName;

	public CxfNavigationView(final String objectName) {
		super();
		this.objectName = objectName;

		setStyleName("cx-body");

		IAllViewsFactory theVF = CxfDSUtils.getAllViewsFactory(objectName);

		// With no factory registered, the error is shown and the constructor returns early.
		// navigationTree, treeGrid, laListe and sectionStack then stay null.
		if (theVF == null) {
			CxfClientUtils.say("DEV ERROR : " + objectName
					+ " HAS NO ALL VIEWS FACTORY");
			return;
		}

		navigationTree = new CxfNavigationTree();
		// This hook runs before createUI, so a subclass can set up the tree before the grid reads
		// it.
		doInitNavigationTree();

		createUI();

	}

	protected void doInitNavigationTree() {

	}

	protected void createUI() {
		final CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName)
				.getDS();

		treeGrid = new CXTreeGrid();

		treeGrid.setWidth(300);
		treeGrid.setShowResizeBar(true);

		treeGrid.setSelectionType(SelectionStyle.SINGLE);

		treeGrid.setGroupStartOpen(GroupStartOpen.NONE); // aucun noeud ouvert
															// au départ

		treeGrid.setCanEdit(false);
		treeGrid.setCanRemoveRecords(false); // si vrai, supprimera le noeud
												// sélectionné et ses enfants
		treeGrid.setFolderIcon("[SKIN]/folder.png"); // attention: SKIN = répertoire smartgwt dans WebContent
		treeGrid.setNodeIcon("[SKIN]/file.png");
		treeGrid.setCanFreezeFields(false); // surement non compatible avec une
											// seule colonne

		// Drag & Drop
		treeGrid.setCanReorderRecords(false); // ne pas permettre de modifier l'ordre des
												// lignes
		treeGrid.setCanDragRecordsOut(false);
		treeGrid.setCanAcceptDrop(true);
		treeGrid.setCanAcceptDroppedRecords(true); // écouter le drop

		// fetch data: on gère tout à la main
		treeGrid.setAutoFetchData(false);
		treeGrid.setDataFetchMode(FetchMode.PAGED);
		treeGrid.setLoadDataOnDemand(true);

		// On place tout sur la colonne de rang 0 (même s'il n'y qu'une
		// seule colonne a afficher...)
		TreeGridField field = new TreeGridField();
		field.setCanFilter(false);
		field.setName("cxNodeTitle");
		field.setTitle(CxfTraductClient.getString(objectName));
		field.setShowDefaultContextMenu(false);
		field.setCanSort(false);
		treeGrid.setFields(new TreeGridField[] { field });

		// Initialisation de l'arbre
		treeGrid.setData(navigationTree.getTreeWithData());

		// FolderOpenedEvent
		treeGrid.addFolderOpenedHandler(new FolderOpenedHandler() {
			public void onFolderOpened(FolderOpenedEvent event) {
				CxfNavigationTreeNode treeNode = (CxfNavigationTreeNode) event
						.getNode();
				// The first opening of a folder is cancelled while its children load
				// asynchronously. loadChilds then opens the folder, and areChildsLoaded keeps this
				// from running again.
				if (!treeNode.getAreChildsLoaded()) {
					// charge les noeuds fils via AJAX (méthode asynchrone)
					treeNode.loadChilds(treeGrid.getData());
					// à ce stade, c'est contrôlé par la variable
					// areChildsLoaded
					event.cancel(); // ne pas ouvrir le noeud maintenant (sera
									// ouvert après loadChilds)
				}
			}
		});

		// NodeClickEvent
		treeGrid.addNodeClickHandler(new NodeClickHandler() {
			public void onNodeClick(NodeClickEvent event) {

				CxfNavigationTreeNode treeNode = (CxfNavigationTreeNode) event
						.getNode();

				AdvancedCriteria newListCriteria = null;

				if (!navigationTree.isRootNode(treeNode)) {
					newListCriteria = treeNode.getListCriteria(treeGrid
							.getData());
				}

				// Both the root node and a node without criteria get a lookup of id -1, so the
				// list is shown empty.
				if (newListCriteria == null) {
					// critère ne ramenant aucun élément
					newListCriteria = theDS.getFindByIdCriteria(-1);
				}

				// mettre à jour la liste
				laListe.setReplaceInitCriteria(newListCriteria);

				// mettre à jour le title de la sectionstack, en parsant pour
				// prendre la partie entre .xxxx

				StringBuilder sbTitle = new StringBuilder("&nbsp;&nbsp;");
				String nodeObjectName = treeNode.getObjectType();
				if (nodeObjectName != null) {
					// The part between the first '.' and the first '_' is removed, e.g. "a.b_c"
					// becomes "a.c". If '_' comes before '.', text gets repeated instead.
					if (nodeObjectName.indexOf(".") != -1) {
						nodeObjectName = nodeObjectName.substring(0,
								nodeObjectName.indexOf(".") + 1)
								+ nodeObjectName.substring(nodeObjectName
										.indexOf("_") + 1);
					}
					sbTitle.append(CxfTraductClient.getString(nodeObjectName));
					sbTitle.append(" ");
				}
				sbTitle.append(treeNode.getNodeTitle());

				sectionStack.setSectionTitle(0, sbTitle.toString());
			}
		});

		// NodeContextClickHandler
		treeGrid.addNodeContextClickHandler(new NodeContextClickHandler() {
			@Override
			public void onNodeContextClick(NodeContextClickEvent event) {

				CxfNavigationTreeNode treeNode = (CxfNavigationTreeNode) event
						.getNode();

				Menu contextMenu = treeNode.getContextMenu(treeGrid.getData());

				if (contextMenu != null) {
					event.getViewer().setContextMenu(contextMenu);
				}
			}
		});

		// DRAG & DROP de la liste
		treeGrid.addFolderDropHandler(new FolderDropHandler() {

			@Override
			public void onFolderDrop(FolderDropEvent event) {
				// The drop source is the list's current selection, not the dragged data, so an
				// empty selection aborts the drop.
				if (laListe.getSelection() == null
						|| laListe.getSelection().length == 0) {
					CxfClientUtils.say("No source records in drop ");
					event.cancel();
					return;
				}

				if (!(event.getFolder() instanceof CxfNavigationTreeNode)) {
					CxfClientUtils
							.say("Drop folder is not a CxfNavigationTreeNode");
					event.cancel();
					return;
				}

				// Récupérer les données et appeler l'action concernée qui doit
				// se trouver dans la DS quelle que soit la navigation tree
				// On va récupérer tous les IDs des enregistrements
				List<Integer> objIds = new ArrayList<Integer>();

				// getAttributeAsInt is used for each primary key, so a key that is not an integer
				// will not give a valid id.
				for (ListGridRecord r : laListe.getSelection()) {
					// on admet que l'ID est toujours un Integer
					objIds.add(r.getAttributeAsInt(theDS.getCxPKAttribute()));
				}

				// Traiter le drop
				doProcessDrop(objIds, (CxfNavigationTreeNode) event.getFolder());

				// The tree must never insert the dropped records as nodes; the drop acts only
				// through doProcessDrop.
				event.cancel(); // en fin de compte, cancel le drop systématiquement
			}
		});

		// sectionStack
		sectionStack = new CXSectionStack(true);
		// Two pixels higher than the tree header, so the section header lines up with the tree
		// header.
		sectionStack.setHeaderHeight(treeGrid.getHeaderHeight() + 2); // raccorder
																		// les
																		// bords
		SectionStackSection listSection = new SectionStackSection(
				CxfTraductClient.getString(objectName));

		listSection.setExpanded(true);
		listSection.setCanCollapse(false);

		IAllViewsFactory allViewsFactory = CxfDSUtils
				.getAllViewsFactory(objectName);

		// laListe is assigned only when getListView returns, so initListe must run later than
		// that; if called during construction, laListe is still null.
		laListe = allViewsFactory.getListViewFactory().getListView(
				new IListViewInitLinkedAdapter() {
					@Override
					public void initListe() {
						laListe.getListGrid().setCanDragSelect(false);
						laListe.getListGrid().setCanDrag(true);
						laListe.getListGrid().setCanDragRecordsOut(true);
						laListe.getListGrid().setDragDataAction(
								DragDataAction.COPY);
					}

					@Override
					public boolean getListDoFirstFetch() {
						return false;
					}
				});

		// The list's actions go through a linked adapter on the same datasource as the tree.
		laListe.setActionHandler(new IListViewActionsLinkedAdapter(theDS));

		listSection.addItem(laListe);

		sectionStack.addSection(listSection);

		HLayout hl = new HLayout();
		hl.setMembers(new Canvas[] { treeGrid, sectionStack });

		this.addMember(hl);
	}

	/**
	 * gestion du drop D&D sur un node de l'arbre. Par défaut, appelle
	 * executeDrop de la DS si c'est une CxfGenericGwtRpcDataSource, puis
	 * rafraîchit la liste
	 * 
	 * @param dropIds
	 *            enregistrements dragués
	 * @param folder
	 *            node sur lequel se fait le drop
	 */
	protected void doProcessDrop(List<Integer> dropIds,
			CxfNavigationTreeNode folder) {

		// A folder without an object type or id cannot be a drop target; the drop is silently
		// ignored.
		String dropOnObjectName = folder.getObjectType();
		if (dropOnObjectName == null) {
			return;
		}

		String objectId = folder.getObjID();
		if (objectId == null) {
			return;
		}

		final CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName)
				.getDS();

		// Only generic datasources can run a drop; for any other kind nothing happens and the list
		// is not refreshed.
		if (theDS instanceof CxfGenericGwtRpcDataSource) {

			((CxfGenericGwtRpcDataSource) theDS).executeDrop(dropIds,
					dropOnObjectName, objectId, new CxfConversationStatus(),
					new IConversationCallbackAdapter<String>() {

						@Override
						public void doOnDone(String result) {
							// A non-null result is shown as a message. The list is refreshed
							// either way, so the moved records show up.
							if (result != null) {
								CxfClientUtils.say(result);
							}
							laListe.refresh();
						}
					});
		}
	}

}
