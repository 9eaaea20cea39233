/*
 * Shows one non-modal debug window for switching client logging on and off, clearing it, choosing
 * the server log level and downloading the server log, and lays out the recorded client calls as a
 * tree. showDebug creates the window on first use, or again after the close button has destroyed
 * it, and rebuilds the tree from CxfClientLog.getGWTStats() through refreshDebug each time before
 * showing it. Toolbar clicks are routed by facet id into doClick, which changes the logging flag
 * and keeps the enable and disable buttons in opposite states.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.widgets.CXTreeGrid;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeGridField;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WinDebug extends CxfWindow {

  /**
   * Attribute names set on every TreeNode; TREE_ID and TREE_PARENT_ID also serve as the Tree's id
   * and parent id fields, and the last four back the grid's columns.
   */
  private static final String TREE_ID = "treeID";
  private static final String TREE_PARENT_ID = "treeParentId";
  private static final String TREE_CALL_ID = "treeCall";
  private static final String TREE_CALL_TYPE = "treeCallType";
  private static final String TREE_CALL_TIME = "treeCallTime";
  private static final String TREE_CALL_DURATION = "treeCallDuration";
  /**
   * Window shared by showDebug and hideDebug; null until first shown and again after the close
   * button destroys it.
   */
  private static WinDebug theInstance;
  private TreeGrid treeGrid;
  private CXToolbar toolBar;

  /**
   * Private, so windows come only from showDebug; the constructor itself shows and centres the
   * window, so building one has a visible effect.
   */
  private WinDebug() {
    setWidth(700);
    setHeight(400);

    setShowHeader(true);
    setShowEdges(true);
    setCanDragResize(true);
    setShowResizeBar(true);

    setShowCloseButton(true);
    setShowMinimizeButton(false);
    setShowMaximizeButton(false);

    setTitle("DEBUG & LOG");
    setShowTitle(true);

    setIsModal(false);
    setDismissOnEscape(true);
    setDismissOnOutsideClick(false);

    // Destroying instead of hiding, and clearing the static reference, makes the next showDebug
    // build a new window, with a new toolbar and a new server log level query.
    addCloseClickHandler(new CloseClickHandler() {
      @Override
      public void onCloseClick(final CloseClickEvent event) {
        destroy();
        theInstance = null;
      }
    });
    setMembersMargin(10);

    toolBar = new CXToolbar() {

      @Override
      protected void doCreateToolbar() {
        ToolStripButton showButton = new ToolStripButton("Enable GWT Log");
        showButton.setFacetId("enableGWTLog");
        showButton.addClickHandler(this);
        addButton(showButton);

        ToolStripButton hideButton = new ToolStripButton("Disable GWT Log");
        hideButton.setFacetId("disableGWTLog");
        hideButton.addClickHandler(this);
        addButton(hideButton);

        addSeparator();

        ToolStripButton clearButton = new ToolStripButton("Clear GWT Log");
        clearButton.setFacetId("clearGWTLog");
        clearButton.addClickHandler(this);
        addButton(clearButton);

        addSeparator();

        // This button gets no facet id and no click handler, so it only shows its title next to
        // the select item.
        ToolStripButton serverLogButton = new ToolStripButton("Server log level");
        addButton(serverLogButton);

        final CXSelectItem serverLogItem = new CXSelectItem("ServerLOG", "Server log level");
        serverLogItem.setValueMap("INFO", "DEBUG");
        serverLogItem.setDefaultValue("INFO");
        serverLogItem.setWidth(70);
        serverLogItem.setShowTitle(false);
        // Each change is sent straight to the server; the callback's result is not read here.
        serverLogItem.addChangedHandler(new ChangedHandler() {

          public void onChanged(final ChangedEvent event) {
            CXServicesUtils.getUtilsService().setDebugLevel(String.valueOf(event.getItem().getValue()),
                    new CxfAsyncCallback<>());
          }
        });
        addFormItem(serverLogItem);

        // Asynchronous: until the reply arrives the select shows its default INFO, then it takes
        // the level the server reports.
        CXServicesUtils.getUtilsService().getDebugLevel(new CxfAsyncCallback<String>() {

          @Override
          protected void doOnSuccess(final String result) {
            serverLogItem.setValue(result);
          }
        });

        addSeparator();

        ToolStripButton downloadButton = new ToolStripButton();
        downloadButton.setFacetId("downloadServerLog");
        downloadButton.setTitle("Download server log");
        downloadButton.setTitleStyle("asLink");
        downloadButton.setCursor(Cursor.HAND);
        downloadButton.setBorder("none");
        downloadButton.addClickHandler(this);
        addButton(downloadButton);

        addSeparator();

      }

      @Override
      protected void doClick(final String iconName, final String facetId) {
        // Dispatches on the facet id given to each button when it was created; enable and disable
        // are toggled so only the button that would change the current state stays clickable.
        if ("enableGWTLog".equals(facetId)) {
          CxfClientLog.setEnabled(true);
          disableByFacetID("enableGWTLog");
          enableByFacetID("disableGWTLog");
        } else if ("disableGWTLog".equals(facetId)) {
          CxfClientLog.setEnabled(false);
          disableByFacetID("disableGWTLog");
          enableByFacetID("enableGWTLog");
        } else if ("clearGWTLog".equals(facetId)) {
          // Clears both the stored statistics and the grid, so a later refreshDebug starts from an
          // empty log.
          CxfClientLog.clearGWTStats();
          treeGrid.setData(new Tree());
          treeGrid.markForRedraw();
        } else if ("downloadServerLog".equals(facetId)) {
          // Opens the server log in a new browser window, appending the forSave flag to the URL
          // built by CxfClientUtils.
          Window.open(CxfClientUtils.getCXImgURL("LOG4J", "LOG4J") + "&forSave=true", "_blank", "");
        }
      }
    };
    addItem(toolBar);

    treeGrid = new CXTreeGrid();
    treeGrid.setMargin(10);
    com.smartgwt.client.widgets.tree.TreeGridField treeGridField = new TreeGridField(TREE_CALL_ID, "Call");
    treeGridField.setCanSort(false);
    TreeGridField treeGridType = new TreeGridField(TREE_CALL_TYPE, "Type", 100);
    treeGridType.setCanSort(false);
    TreeGridField treeGridTime = new TreeGridField(TREE_CALL_TIME, "Time", 120);
    treeGridTime.setCanSort(false);
    treeGridTime.setType(ListGridFieldType.DATE);
    treeGridTime.setDateFormatter(DateDisplayFormat.TOSERIALIZEABLEDATE);

    TreeGridField treeGridDuration = new TreeGridField(TREE_CALL_DURATION, "Duration", 50);
    treeGridDuration.setCanSort(false);
    treeGridDuration.setAlign(Alignment.RIGHT);

    treeGrid.setFields(treeGridField, treeGridType, treeGridTime, treeGridDuration);

    addItem(treeGrid);

    show();
    centerInPage();
  }

  /**
   * Reuses or rebuilds the single window, then refreshes it so the tree shows the log collected up
   * to now.
   */
  public static void showDebug() {
    if (theInstance == null) {
      theInstance = new WinDebug();
    }
    theInstance.refreshDebug();
    theInstance.show();
  }

  /**
   * Does nothing if the window was never created or has been closed.
   */
  public static void hideDebug() {
    if (theInstance == null) {
      return;
    }
    theInstance.hide();
  }

  public void refreshDebug() {
    if (CxfClientLog.isLogEnabled()) {
      toolBar.disableByFacetID("enableGWTLog");
      toolBar.enableByFacetID("disableGWTLog");
    } else {
      toolBar.enableByFacetID("enableGWTLog");
      toolBar.disableByFacetID("disableGWTLog");
    }

    String strGWTStats = CxfClientLog.getGWTStats();
    // An empty log empties the grid and stops before any parsing.
    if (strGWTStats.length() == 0) {
      treeGrid.setData((Tree) null);
      treeGrid.markForRedraw();
      return;
    }

    // Events are separated by <br> and each holds call, type and time in milliseconds separated by
    // '|', so every entry needs these three parts; String.split drops trailing empty strings, so a
    // final <br> adds no entry.
    String[] allEvents = strGWTStats.split("<br>");
    List<TreeNode> orderCallNodes = new ArrayList<TreeNode>();
    Map<String, TreeNode> callMap = new HashMap<String, TreeNode>();
    Map<String, List<TreeNode>> callChildsMap = new HashMap<String, List<TreeNode>>();
    for (int i = 0; i < allEvents.length; i++) {
      String eventInfo[] = allEvents[i].split("[|]");
      String call = eventInfo[0];
      String type = eventInfo[1];
      String milis = eventInfo[2];
      // The first event of a call becomes a top-level node whose id is its index i; later events
      // with the same call become children pointing at that index, so events A, B, A get ids 0, 1,
      // 2 and node 2 has parent 0.
      if (!callMap.containsKey(call)) {
        TreeNode newCall = new TreeNode();
        newCall.setAttribute(TREE_ID, i);
        newCall.setAttribute(TREE_PARENT_ID, -1);
        newCall.setAttribute(TREE_CALL_ID, call);
        newCall.setAttribute(TREE_CALL_TYPE, type);
        newCall.setAttribute(TREE_CALL_TIME, new Date(Long.valueOf(milis)));

        // orderCallNodes keeps the top level in first-appearance order, which the HashMap callMap
        // does not.
        orderCallNodes.add(newCall);
        callMap.put(call, newCall);
        callChildsMap.put(call, new ArrayList<TreeNode>());

      } else {
        TreeNode parentNode = callMap.get(call);
        TreeNode newCallChild = new TreeNode();
        newCallChild.setAttribute(TREE_ID, i);
        newCallChild.setAttribute(TREE_CALL_ID, call);
        newCallChild.setAttribute(TREE_PARENT_ID, parentNode.getAttributeAsInt(TREE_ID));
        newCallChild.setAttribute(TREE_CALL_TYPE, type);
        newCallChild.setAttribute(TREE_CALL_TIME, new Date(Long.valueOf(milis)));

        List<TreeNode> childs = callChildsMap.get(call);
        childs.add(newCallChild);
      }
    }

    // Only durations are set here, so HashMap order does not matter. A call's duration is its last
    // event time minus its first, and each child's is the time since the event before it: events
    // at 1000, 1200 and 1500 ms give the parent 500 and the children 200 and 300. Calls with a
    // single event get no duration.
    for (String callKey : callMap.keySet()) {
      TreeNode parentNode = callMap.get(callKey);

      List<TreeNode> childs = callChildsMap.get(callKey);
      if (childs.size() > 0) {
        TreeNode[] arrChilds = childs.toArray(new TreeNode[0]);
        parentNode.setChildren(arrChilds);
        parentNode.setAttribute(TREE_CALL_DURATION, arrChilds[arrChilds.length - 1].getAttributeAsDate(TREE_CALL_TIME).getTime()
                - parentNode.getAttributeAsDate(TREE_CALL_TIME).getTime());
        for (int j = 0; j < arrChilds.length; j++) {
          TreeNode curNode = arrChilds[j];
          TreeNode prevNode = j == 0 ? parentNode : arrChilds[j - 1];
          curNode.setAttribute(TREE_CALL_DURATION, curNode.getAttributeAsDate(TREE_CALL_TIME).getTime()
                  - prevNode.getAttributeAsDate(TREE_CALL_TIME).getTime());
        }

      }
    }
    // The root's id -1 matches the parent id of the top-level nodes; the tree is read in CHILDREN
    // mode from the nested children arrays, showing TREE_CALL_ID as each node's name.
    TreeNode rootNode = new TreeNode();
    rootNode.setAttribute(TREE_ID, -1);
    rootNode.setAttribute(TREE_CALL_ID, "Root");
    rootNode.setChildren(orderCallNodes.toArray(new TreeNode[0]));

    Tree tree = new Tree();
    tree.setNameProperty(TREE_CALL_ID);
    tree.setIdField(TREE_ID);
    tree.setParentIdField(TREE_PARENT_ID);
    tree.setModelType(TreeModelType.CHILDREN);

    tree.setRoot(rootNode);
    treeGrid.setData(tree);
  }

}
