/*
 * Shows a portlet window holding a cross-tab table of aggregated statistics that a server service
 * computes from a data source. The crosstab settings (counted object, link, row and column
 * properties, value descriptors, column width) and the main and link criteria round-trip through a
 * property map and through JSON. doRefresh waits for the data sources to load, builds the title,
 * converts the criteria to server form and requests the statistics. The callback then hands the
 * result to setListGridData, which builds the grid fields, header spans and records.
 * exportDataList rebuilds the same column layout as comma-separated descriptors plus JSON rows and
 * sends them to an export service.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletCrossTabValue;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.HeaderSpan;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrossTabPortlet extends CxfPortletWin {

  /**
   * Starts as an empty settings object rather than null, so doRefresh can test
   * getCountObjectName() before the portlet has been configured.
   */
  private PortletCrossTabInfo properties = new PortletCrossTabInfo();

  private CXListGrid listGrid;
  /**
   * Counts data source retries in doRefresh; it is only incremented while below 3, so it never
   * exceeds 3.
   */
  private int nbRefresh = 0;

  /**
   * Filter on the counted objects; it is converted against the main data source on each refresh.
   */
  private AdvancedCriteria mainCondition;
  /**
   * Filter on the linked object; when no link property is set, it is converted against the main
   * data source instead.
   */
  private AdvancedCriteria linkCondition;

  public CrossTabPortlet() {
    super(CxfTraductClient.getString("cxfPortlet.crossTabPortlet"));
  }

  public CrossTabPortlet(PortletCrossTabInfo properties) {
    // this() must run first to give the window its translated default title; refresh() is called
    // only after the fields are assigned, so it works with the supplied settings rather than the
    // empty default.
    this();
    this.properties = properties;
    refresh();
  }

  public CrossTabPortlet(PortletCrossTabInfo properties, AdvancedCriteria condition) {
    this();
    this.properties = properties;
    this.mainCondition = condition;
    refresh();
  }

  @Override
  protected void loadProperties(Map<String, Object> values) {
    // The keys written here must match the keys read back in setProperties, or values are lost on
    // the round trip through the properties dialog.
    super.loadProperties(values);
    values.put("count", properties.getCountObjectName());
    values.put("linkProp", properties.getLinkProperty());
    values.put("rowProp", properties.getRowProperty());
    values.put("colProp", properties.getColProperty());
    values.put("values", properties.getValues());
    values.put("largCol", properties.getLargeurCols());
    values.put("cond", mainCondition);
    values.put("linkCond", linkCondition);
  }

  @Override
  protected void setProperties(Map<String, Object> values) {
    // Each entry replaces the current setting outright, so a key missing from the map sets the
    // matching property to null.
    super.setProperties(values);
    properties.setCountObjectName((String) values.get("count"));
    properties.setLinkProperty((String) values.get("linkProp"));
    properties.setRowProperty((String) values.get("rowProp"));
    properties.setColProperty((String) values.get("colProp"));
    // Unchecked cast: the map must hold a List of PortletCrossTabValue under "values", as
    // loadProperties stores it.
    properties.setValues((List<PortletCrossTabValue>) values.get("values"));
    // Going through String.valueOf accepts either an Integer or a String; a missing entry becomes
    // the string "null", and parseInt rejects that with NumberFormatException.
    properties.setLargeurCols(Integer.parseInt(String.valueOf(values.get("largCol"))));
    mainCondition = (AdvancedCriteria) values.get("cond");
    linkCondition = (AdvancedCriteria) values.get("linkCond");
  }

  @Override
  protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {
    // The current values go to the dialog with the callback; no reference to the dialog is kept
    // here.
    new CrossTabPortletProperties("", 0, initValues, callback);
  }

  @Override
  protected void doRefresh() {
    // With no counted object configured, the method returns before destroyContents, so whatever is
    // already shown stays in place.
    if (properties.getCountObjectName() == null) {
      return;
    }
    destroyContents();
    try {
      IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
      // The factory, or its data source's field list, may not be loaded yet; in that case the
      // refresh is retried after 200 ms instead of failing.
      if (dsFactory == null || dsFactory.getDS().getAllFields().size() == 0) {
        if (nbRefresh < 3) {
          nbRefresh++;
        }
        // A RepeatingCommand that returns false runs only once, so each failed attempt schedules
        // exactly one retry; the retry is scheduled whatever the value of nbRefresh.
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {

          @Override
          public boolean execute() {
            refresh();
            return false;
          }
        }, 200);
        return;
      }
      CxfGwtRpcDataSource ds = dsFactory.getDS();
      // The link data source defaults to the main one and is only replaced when both a link
      // property and a link condition are set.
      CxfGwtRpcDataSource linkDS = dsFactory.getDS();
      if ((properties.getLinkProperty() != null) && (linkCondition != null)) {
        String linkObjectName = properties.getLinkProperty();
        // Only the segment before the first dot names the linked object, e.g. a link property
        // "client.address" looks up the factory for "client".
        if (linkObjectName.indexOf('.') != -1) {
          linkObjectName = linkObjectName.substring(0, linkObjectName.indexOf('.'));
        }
        IDSFactory dsLinkFactory = CxfDSUtils.getDSFactory(linkObjectName);
        if (dsLinkFactory == null || dsLinkFactory.getDS().getAllFields().size() == 0) {
          if (nbRefresh < 3) {
            nbRefresh++;
          }
          Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {

            @Override
            public boolean execute() {
              refresh();
              return false;
            }
          }, 200);
          return;
        }
        linkDS = dsLinkFactory.getDS();
      }

      if ((portletTitle == null) || portletTitle.isEmpty()) {
        // The automatic title is the translated counted-object name, then " - " and the column
        // field title when there is one, then " / " and the comma-separated titles of the row
        // properties, e.g. rowProperty "region,year" gives "... / Region, Year".
        StringBuilder sb = new StringBuilder(CxfTraductClient.getString(properties.getCountObjectName()));
        if ((properties.getColProperty() != null) && (properties.getColProperty().length() > 0)) {
          String aggregateTitle = ds.getCxFieldTitleForProperty(properties.getColProperty());
          sb.append(" - ").append(aggregateTitle);
        }
        sb.append(" / ");

        // A null row property throws here; the outer catch shows the message to the user.
        String[] groupByProperties = properties.getRowProperty().split(",");
        for (int i = 0; i < groupByProperties.length; i++) {
          if (i > 0) {
            sb.append(", ");
          }
          String groupeTitle = ds.getCxFieldTitleForProperty(groupByProperties[i]);
          sb.append(groupeTitle);
        }
        setTitle(sb.toString());
      } else {
        setTitle(portletTitle);
      }

      // Each value's aggregate criteria, stored as JSON text, is converted to server form and
      // written back onto the value descriptor, which travels to the server inside properties.
      if (properties.getValues() != null) {
        for (PortletCrossTabValue valueDesc : properties.getValues()) {
          if ((valueDesc.getAggregateCriteria() != null) && (valueDesc.getAggregateCriteria().trim().length() > 0)) {
            AdvancedCriteria criteria = CxfClientUtils.jsonToCriteria(valueDesc.getAggregateCriteria());
            valueDesc.setAggregateFilter(ds.transformCriteriaForServer(criteria, null));
          }
        }
      }
      List<CxfCriteriaInfo> linkCriteriaForServer = null;
      if ((linkCondition != null) && (linkDS != null)) {
        linkCriteriaForServer = linkDS.transformCriteriaForServer(linkCondition, null);
      }
      ((CxfGenericGwtRpcDataSource)ds).getServiceAsync().getStatForCrossTab(properties, null, ds.transformCriteriaForServer(mainCondition, null), linkCriteriaForServer, new CxfAsyncCallback<PortletCrossTabData>() {

        @Override
        protected void doOnSuccess(PortletCrossTabData result) {
          // A null result leaves the portlet empty, because destroyContents has already run.
          if (result == null) {
            return;
          }
          setListGridData(result);
        }
      });
    } catch (Exception e) {
      CxfClientUtils.say(e.getMessage());
    }
  }

  protected void setListGridData(final PortletCrossTabData tableData) {
    // A new grid is built on every call; cells in total columns (field name starting with "total")
    // and in rows whose first group-by value is "TOTAL" are drawn bold on a light blue background.
    listGrid = new CXListGrid() {

      @Override
      protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
        if (getFieldName(colNum).startsWith("total")) {
          return "font-weight:bold; background-color:#CCECFF;";
        }
        if ("TOTAL".equals(record.getAttribute(tableData.getGroupByNames()[0]))) {
          return "font-weight:bold; background-color:#CCECFF;";
        }
        return super.getCellCSSText(record, rowNum, colNum);
      }
    };

    CXListFooter footerControls = new CXListFooter();
    // The menu ID ("xls" or "xlsx") is passed straight to exportDataList as the export format.
    CXContextMenu exportMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {

      @Override
      public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
        exportDataList(tableData, menuID);
      }
    });
    exportMenu.addMenuItem("xls", CxfTraductClient.getString("button.export") + " XLS");
    exportMenu.addMenuItem("xlsx", CxfTraductClient.getString("button.export") + " XLSX");
    ToolStripMenuButton exportMenuButton = new ToolStripMenuButton();
    exportMenuButton.setTitle(CxfTraductClient.getString("button.export"));
    exportMenuButton.setMenu(exportMenu);

    Label nbLignesLabel = new Label(CxfTraductClient.getString("parListe.noLines", tableData.getNbRows() + ""));
    nbLignesLabel.setWrap(false);
    footerControls.setMembers(new Canvas[] { nbLignesLabel, new CXHLayoutSpacer(), exportMenuButton });

    // The footer with the row count and the export button replaces any other grid component below
    // the body.
    listGrid.setGridComponents(new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY, footerControls });

    int largeurCol = properties.getLargeurCols();
    // Column width never goes below 20, so a zero or unset width still yields visible columns.
    if (largeurCol < 20) {
      largeurCol = 20;
    }

    List<ListGridField> listFields = new ArrayList<ListGridField>();

    int nbGroupBy = tableData.getGroupByNames().length;
    for (int groupBy = 0; groupBy < nbGroupBy; groupBy++) {
      ListGridField groupByListField = null;
      // The group-by field type follows the server-reported data type; any type not listed,
      // including null, falls back to a text field.
      if (CxfSharedUtils.DataType.STRING.equals(tableData.getGroupByClass()[groupBy])) {
        groupByListField = new CXTextListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      } else if (CxfSharedUtils.DataType.INTEGER.equals(tableData.getGroupByClass()[groupBy])) {
        groupByListField = new CXIntegerListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      } else if (CxfSharedUtils.DataType.DOUBLE.equals(tableData.getGroupByClass()[groupBy])) {
        groupByListField = new CXDoubleListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      } else if (CxfSharedUtils.DataType.DATE.equals(tableData.getGroupByClass()[groupBy])) {
        groupByListField = new CXDateListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      } else if (CxfSharedUtils.DataType.DATETIME.equals(tableData.getGroupByClass()[groupBy])) {
        groupByListField = new CXDateTimeListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      } else {
        groupByListField = new CXTextListField(tableData.getGroupByNames()[groupBy], tableData.getGroupByTitles()[groupBy]);
      }
      listFields.add(groupByListField);
    }

    // Without a column property the server sends no column names; a single pass with an empty
    // prefix is then made, so the value fields carry just the value names.
    int nbCols = tableData.getColsName() != null? tableData.getColsName().length : 0;
    if (nbCols == 0) {
      nbCols = 1;
    }
    for (int col = 0; col < nbCols; col++) {
      // Value field names join the column key and the value name, e.g. columns "A","B" and values
      // "sum","cnt" give Asum, Acnt, Bsum, Bcnt.
      String colName = tableData.getColsName() != null? tableData.getColsName()[col] : "";
      for (int val = 0; val < tableData.getValsName().length; val++) {
        ListGridField colListField = null;
        if (CxfSharedUtils.DataType.INTEGER.equals(tableData.getValsClass()[val])) {
          colListField = new CXIntegerListField(colName + tableData.getValsName()[val], tableData.getValsTitle()[val]);
        } else if (CxfSharedUtils.DataType.DOUBLE.equals(tableData.getValsClass()[val])) {
          colListField = new CXDoubleListField(colName + tableData.getValsName()[val], tableData.getValsTitle()[val]);
        } else if (CxfSharedUtils.DataType.DATE.equals(tableData.getValsClass()[val])) {
          colListField = new CXDateListField(colName + tableData.getValsName()[val], tableData.getValsTitle()[val]);
        } else if (CxfSharedUtils.DataType.DATETIME.equals(tableData.getValsClass()[val])) {
          colListField = new CXDateTimeListField(colName + tableData.getValsName()[val], tableData.getValsTitle()[val]);
        } else {
          colListField = new CXTextListField(colName + tableData.getValsName()[val], tableData.getValsTitle()[val]);
        }
        colListField.setWidth(largeurCol);
        listFields.add(colListField);
      }
    }
    // Total fields exist only when columns exist; they are named "total" plus the value name (e.g.
    // totalsum) and always display as floats with 2 decimals, whatever the value type.
    if (tableData.getColsName() != null) {
      for (int val = 0; val < tableData.getValsName().length; val++) {
        CXTextListField totalListField = new CXTextListField("total" + tableData.getValsName()[val], tableData.getValsTitle()[val], largeurCol);
        totalListField.setType(ListGridFieldType.FLOAT);
        totalListField.setDecimalPrecision(2);
        totalListField.setAlign(Alignment.RIGHT);
        listFields.add(totalListField);
      }
    }

    listGrid.setFields(listFields.toArray(new ListGridField[0]));

    if ((tableData.getColsName() != null) && (tableData.getColsName().length > 0)) {
      // One span per column key plus one final slot for the TOTAL span.
      HeaderSpan[] headerSpans = new HeaderSpan[tableData.getColsName().length + 1];
      int col;
      for (col = 0; col < nbCols; col++) {
        headerSpans[col] = new HeaderSpan();
        headerSpans[col].setName(tableData.getColsName()[col]);
        headerSpans[col].setTitle(tableData.getColsTitle()[col]);
        String[] childSpans = new String[tableData.getValsName().length];
        for (int val = 0; val < tableData.getValsName().length; val++) {
          childSpans[val] = tableData.getColsName()[col] + tableData.getValsName()[val];
        }
        headerSpans[col].setFields(childSpans);
      }
      // After the loop col equals nbCols, which indexes the last slot reserved for TOTAL.
      headerSpans[col] = new HeaderSpan();
      headerSpans[col].setName("TOTAL");
      headerSpans[col].setTitle("TOTAL");
      String[] childSpans = new String[tableData.getValsName().length];
      for (int val = 0; val < tableData.getValsName().length; val++) {
        childSpans[val] = "total" + tableData.getValsName()[val];
      }
      headerSpans[col].setFields(childSpans);

      // The taller header leaves room for the span row above the field titles.
      listGrid.setHeaderHeight(40);
      listGrid.setHeaderSpans(headerSpans);
    }

    // Records are filled by looking up each field name built above in the server data, so names
    // here must match the field names exactly.
    ListGridRecord[] listData = new ListGridRecord[tableData.getNbRows()];
    for (int row = 0; row < listData.length; row++) {
      ListGridRecord newRecord = new ListGridRecord();
      for (int groupBy = 0; groupBy < nbGroupBy; groupBy++) {
        String groupByProperty = tableData.getGroupByNames()[groupBy];
        newRecord.setAttribute(groupByProperty, tableData.getValue(row, groupByProperty));
      }
      for (int col = 0; col < nbCols; col++) {
        String colName = tableData.getColsName() != null? tableData.getColsName()[col] : "";
        for (int val = 0; val < tableData.getValsName().length; val++) {
          String colProperty = colName + tableData.getValsName()[val];
          newRecord.setAttribute(colProperty, tableData.getValue(row, colProperty));
        }
      }
      // Total values are requested for every row even when no total fields were created; the grid
      // only displays attributes that match one of its fields.
      for (int val = 0; val < tableData.getValsName().length; val++) {
        String colProperty = "total" + tableData.getValsName()[val];
        newRecord.setAttribute(colProperty, tableData.getValue(row, colProperty));
      }
      listData[row] = newRecord;
    }
    listGrid.setData(listData);

    // The grid is added to the window's layout only after fields, spans and data are set.
    mainLayout.addMember(listGrid);
  }

  /**
   * Descriptor strings and JSON data follow the grid's column order: group-by columns, then each
   * column key's values, then the totals.
   */
  protected void exportDataList(PortletCrossTabData tableData, String format) {
    int nbValues = tableData.getValsName().length;

    StringBuilder sbColTitles = new StringBuilder();
    StringBuilder sbColAligns = new StringBuilder();
    StringBuilder sbColSpans = new StringBuilder();
    StringBuilder sbColTypes = new StringBuilder();
    int nbColumns = 0;
    int nbGroupBy = tableData.getGroupByNames().length;
    for (int groupBy = 0; groupBy < nbGroupBy; groupBy++) {
      if (groupBy > 0) {
        sbColTitles.append(",");
        sbColAligns.append(",");
        sbColTypes.append(",");
      }
      // A group-by title is prefixed with a comma only after the first one; every later section
      // always prefixes a comma, so the lists stay aligned with nbColumns.
      sbColTitles.append(tableData.getGroupByTitles()[groupBy]);
      // Only STRING columns are left-aligned; every other type is right-aligned, the same rule
      // used for value columns below.
      if (CxfSharedUtils.DataType.STRING.equals(tableData.getGroupByClass()[groupBy])) {
        sbColAligns.append("left");
      } else {
        sbColAligns.append("right");
      }
      sbColTypes.append(tableData.getGroupByClass()[groupBy]);

      nbColumns++;
    }

    int nbCols = tableData.getColsName() != null? tableData.getColsName().length : 0;
    if (nbCols == 0) {
      nbCols = 1;
    }
    for (int col = 0; col < nbCols; col++) {
      for (int val = 0; val < nbValues; val++) {
        // Export column titles carry only the value title; the column key appears in the span row
        // instead.
        sbColTitles.append(",").append(tableData.getValsTitle()[val]);
        sbColAligns.append(",");
        if (CxfSharedUtils.DataType.STRING.equals(tableData.getValsClass()[val])) {
          sbColAligns.append("left");
        } else {
          sbColAligns.append("right");
        }
        sbColTypes.append(",").append(tableData.getValsClass()[val]);

        nbColumns++;
      }
    }
    if ((tableData.getColsName() != null) && (tableData.getColsName().length > 0)) {
      for (int val = 0; val < nbValues; val++) {
        sbColTitles.append(",");
        sbColTitles.append(tableData.getValsTitle()[val]);
        sbColAligns.append(",right");
        nbColumns++;
      }

      // Spans hold one empty entry per group-by column, then "count_S_title" per column key and
      // for TOTAL; with 2 group-bys, 2 values and columns X, Y this gives
      // ",,2_S_X,2_S_Y,2_S_TOTAL".
      for (int groupBy = 0; groupBy < nbGroupBy; groupBy++) {
        sbColSpans.append(",");
      }
      for (int col = 0; col < nbCols; col++) {
        sbColSpans.append(nbValues);
        sbColSpans.append("_S_");
        sbColSpans.append(tableData.getColsTitle()[col]);
        sbColSpans.append(",");
      }
      sbColSpans.append(nbValues);
      sbColSpans.append("_S_TOTAL");
    }

    JSONArray dataJSON = new JSONArray();
    for (int row = 0; row < tableData.getNbRows(); row++) {
      JSONObject objJSON = new JSONObject();
      // Data keys run col1, col2, ... in the same order as the titles, so the export can match
      // cells to columns by position.
      int indexCol = 1;
      for (int groupBy = 0; groupBy < nbGroupBy; groupBy++) {
        String groupByProperty = tableData.getGroupByNames()[groupBy];
        // String.valueOf turns a missing value into the text "null" instead of leaving the cell
        // out.
        objJSON.put("col" + indexCol++, new JSONString(String.valueOf(tableData.getValue(row, groupByProperty))));
      }
      for (int col = 0; col < nbCols; col++) {
        String colName = tableData.getColsName() != null? tableData.getColsName()[col] : "";
        for (int val = 0; val < nbValues; val++) {
          String colProperty = colName + tableData.getValsName()[val];
          objJSON.put("col" + indexCol++, new JSONString(String.valueOf(tableData.getValue(row, colProperty))));
        }
      }
      if ((tableData.getColsName() != null) && (tableData.getColsName().length > 0)) {
        for (int val = 0; val < nbValues; val++) {
          String colProperty = "total" + tableData.getValsName()[val];
          objJSON.put("col" + indexCol++, new JSONString(String.valueOf(tableData.getValue(row, colProperty))));
        }
      }
      dataJSON.set(row, objJSON);
    }

    JSONObject propertiesJSON = new JSONObject();
    propertiesJSON.put("title", new JSONString(getTitle()));
    propertiesJSON.put("format", new JSONString(format));
    propertiesJSON.put("nbColumns", new JSONNumber(nbColumns));
    // Empty descriptor lists are omitted, e.g. colSpans is absent when there are no column keys.
    if (sbColTitles.length() > 0) {
      propertiesJSON.put("colTitles", new JSONString(sbColTitles.toString()));
    }
    if (sbColAligns.length() > 0) {
      propertiesJSON.put("colAligns", new JSONString(sbColAligns.toString()));
    }
    if (sbColTypes.length() > 0) {
      propertiesJSON.put("colTypes", new JSONString(sbColTypes.toString()));
    }
    if (sbColSpans.length() > 0) {
      propertiesJSON.put("colSpans", new JSONString(sbColSpans.toString()));
    }

    // The service returns the name of a generated file, which is opened through the "cxtemp" URL
    // in a window named "test"; a null name opens nothing.
    CXServicesUtils.getUtilsService().exportData(propertiesJSON.toString(), dataJSON.toString(), new CxfAsyncCallback<String>() {

      @Override
      protected void doOnSuccess(String tempFileName) {
        if (tempFileName != null) {
          Window.open(CxfClientUtils.getCXImgURL("cxtemp", tempFileName), "test", "");
        }
      }
    });
  }

  @Override
  public JSONObject getJSONObject() {
    JSONObject result = super.getJSONObject();
    // The crosstab keys are written only once a counted object is set, and each optional setting
    // only when it is non-null; the keys must match those read in getFromJSON.
    if (properties.getCountObjectName() != null) {
      result.put("count", new JSONString(properties.getCountObjectName()));
      if (properties.getLinkProperty() != null) {
        result.put("linkProp", new JSONString(properties.getLinkProperty()));
      }
      if (properties.getRowProperty() != null) {
        result.put("rowProp", new JSONString(properties.getRowProperty()));
      }
      if (properties.getColProperty() != null) {
        result.put("colProp", new JSONString(properties.getColProperty()));
      }
      if (properties.getValues() != null) {
        JSONArray values = new JSONArray();
        for (int i = 0; i < properties.getValues().size(); i++) {
          PortletCrossTabValue crossTabValue = properties.getValues().get(i);
          JSONObject jsonValue = new JSONObject();
          if (crossTabValue.getAggregateFunction() != null) {
            jsonValue.put("aggFunc", new JSONString(crossTabValue.getAggregateFunction()));
          }
          if (crossTabValue.getAggregateProperty() != null) {
            jsonValue.put("aggProp", new JSONString(crossTabValue.getAggregateProperty()));
          }
          if (crossTabValue.getAggregateCriteria() != null) {
            jsonValue.put("aggCrit", new JSONString(crossTabValue.getAggregateCriteria()));
          }
          if (crossTabValue.getAggregateTitle() != null) {
            jsonValue.put("aggTitle", new JSONString(crossTabValue.getAggregateTitle()));
          }
          values.set(i, jsonValue);
        }
        result.put("values", values);
      }
      result.put("largCol", new JSONNumber(properties.getLargeurCols()));

      // Criteria are stored as JSON text via criteriaToJSON; getFromJSON parses them back with
      // jsonToCriteria.
      if (mainCondition != null) {
        String jsonCondition = CxfClientUtils.criteriaToJSON(mainCondition);
        result.put("cond", new JSONString(jsonCondition));
      }
      if (linkCondition != null) {
        String jsonCondition = CxfClientUtils.criteriaToJSON(linkCondition);
        result.put("linkCond", new JSONString(jsonCondition));
      }
    }
    return result;
  }

  @Override
  public CxfPortletWin getFromJSON(JSONObject jsonObject) {
    // A missing key leaves the current setting unchanged, except for the value list, which is
    // always reset.
    super.getFromJSON(jsonObject);
    if (jsonObject.containsKey("count")) {
      properties.setCountObjectName(jsonObject.get("count").isString().stringValue());
    }
    if (jsonObject.containsKey("linkProp")) {
      properties.setLinkProperty(jsonObject.get("linkProp").isString().stringValue());
    }
    if (jsonObject.containsKey("rowProp")) {
      properties.setRowProperty(jsonObject.get("rowProp").isString().stringValue());
    }
    if (jsonObject.containsKey("colProp")) {
      properties.setColProperty(jsonObject.get("colProp").isString().stringValue());
    }
    // The value list is replaced by an empty one even when "values" is absent, so older settings
    // never leak into the restored portlet.
    properties.setValues(new ArrayList<PortletCrossTabValue>());
    if (jsonObject.containsKey("values")) {
      JSONArray jsonValues = jsonObject.get("values").isArray();
      for (int i = 0; i < jsonValues.size(); i++) {
        PortletCrossTabValue newValue = new PortletCrossTabValue();
        JSONObject jsonValue = jsonValues.get(i).isObject();
        if (jsonValue.containsKey("aggFunc")) {
          newValue.setAggregateFunction(jsonValue.get("aggFunc").isString().stringValue());
        } else {
          // A value stored without a function defaults to "count".
          newValue.setAggregateFunction("count");
        }
        if (jsonValue.containsKey("aggProp")) {
          newValue.setAggregateProperty(jsonValue.get("aggProp").isString().stringValue());
        }
        if (jsonValue.containsKey("aggCrit")) {
          newValue.setAggregateCriteria(jsonValue.get("aggCrit").isString().stringValue());
        }
        if (jsonValue.containsKey("aggTitle")) {
          newValue.setAggregateTitle(jsonValue.get("aggTitle").isString().stringValue());
        }
        properties.getValues().add(newValue);
      }
    }
    if (jsonObject.containsKey("largCol")) {
      // JSON numbers are doubles; the cast to int drops any fraction, e.g. 120.7 becomes 120.
      properties.setLargeurCols((int) jsonObject.get("largCol").isNumber().doubleValue());
    }
    if (jsonObject.containsKey("cond")) {
      // A condition that fails to parse is skipped, leaving the current condition in place.
      try {
        String strCondition = jsonObject.get("cond").isString().stringValue();
        mainCondition = CxfClientUtils.jsonToCriteria(strCondition);
      } catch (Exception e) {
        // Ignore
      }
    }
    if (jsonObject.containsKey("linkCond")) {
      try {
        String strCondition = jsonObject.get("linkCond").isString().stringValue();
        linkCondition = CxfClientUtils.jsonToCriteria(strCondition);
      } catch (Exception e) {
        // Ignore
      }
    }
    // Returns this instance, now updated, rather than a new portlet.
    return this;
  }

  public static PortletFactory<CrossTabPortlet> getFactory() {
    return new PortletFactory<CrossTabPortlet>() {

      @Override
      public String getKey() {
        // The same key is used as the translation key for the portlet's default title.
        return "cxfPortlet.crossTabPortlet";
      }

      @Override
      public String getIcon() {
        return "icons/16/portletCrossTab.png";
      }

      @Override
      public Class<CrossTabPortlet> getPortletClass() {
        return CrossTabPortlet.class;
      }

      @Override
      public CrossTabPortlet createPortlet() {
        // The no-argument constructor, unlike the others, does not itself call refresh(); settings
        // are expected to arrive later, through setProperties or getFromJSON.
        return new CrossTabPortlet();
      }

      @Override
      public boolean isSingleton() {
        // On peut placer plusieurs instances de cette portlet
        return false;
      }
    };

  }
}
