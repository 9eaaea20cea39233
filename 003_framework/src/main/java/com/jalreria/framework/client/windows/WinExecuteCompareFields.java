/*
 * Builds a merge window for two or more selected records, with one row per field, one column per
 * record showing that record's value and a last, editable column holding the value to keep. The
 * constructor takes field descriptions from the select-fields data source and values from the
 * records. It pre-fills the final value when all non-empty values agree and gives each row the
 * distinct values offered by the final column's combo box. On confirmation, canSelect turns the
 * final column into a new record through laDS and hands it to the subclass's doCompareValidate.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.EditorValueMapFunction;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public abstract class WinExecuteCompareFields extends WinSelectObject {

  /**
   * Grid built in the constructor and read back in canSelect.
   */
  private CXListGrid fusionList;
  private final CxfGwtRpcDataSource laDS;

  public WinExecuteCompareFields(final List<String> compareFields, final Record[] selectedRecords, final CxfSelectFieldsDS selectFieldsDS,
          final CxfGwtRpcDataSource laDS) {
    super(null, laDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("button.comparerFusion"), 800, 600, null);
    this.laDS = laDS;

    // With no records, or only one, there is nothing to compare, so the window is destroyed and
    // the grid is never built.
    if (selectedRecords == null) {
      destroy();
      return;
    }
    if (selectedRecords.length < 2) {
      destroy();
      return;
    }

    // A null list means every field named by selectFieldsDS; names it does not describe are
    // skipped below.
    List<String> finalFields = compareFields;

    if (finalFields == null) {
      finalFields = selectFieldsDS.getValues("name");
    }

    List<ListGridRecord> fusionRecords = new ArrayList<ListGridRecord>();
    for (String fieldName : finalFields) {
      Record fieldDesc = selectFieldsDS.findRecord("name", fieldName);
      if (fieldDesc == null) {
        continue;
      }
      // Name, title, table and order come from the field description, value1..valueN from the
      // records in their given order, and value only when the records agree.
      ListGridRecord newFusionRecord = new ListGridRecord();
      newFusionRecord.setAttribute("name", fieldName);
      newFusionRecord.setAttribute("title", fieldDesc.getAttribute("title"));
      newFusionRecord.setAttribute("selTable", fieldDesc.getAttribute("selTable"));
      newFusionRecord.setAttribute("selOrder", fieldDesc.getAttributeAsInt("selOrder"));
      LinkedHashMap<String, String> valuesMap = new LinkedHashMap<String, String>();

      // Each type branch gathers the distinct non-empty values in a TreeSet, so the combo list is
      // sorted and has no duplicates, and a single remaining value becomes the pre-filled final
      // value. Integer values 5, null and 5 give {5} and a final value of 5, while 5 and 7 leave
      // it empty with two choices.
      if (laDS.getField(fieldName).getType() == FieldType.INTEGER) {
        Collection<Integer> arrValues = new TreeSet<Integer>();
        for (int j = 0; j < selectedRecords.length; j++) {
          Record selectedRecord = selectedRecords[j];
          if (selectedRecord.getAttribute(fieldName) != null) {
            // Unlike the other branches, valueN is written only for non-null integers.
            newFusionRecord.setAttribute("value" + (j + 1), selectedRecord.getAttributeAsInt(fieldName));
            arrValues.add(selectedRecord.getAttributeAsInt(fieldName));
          }
        }
        if (arrValues.size() == 1) {
          newFusionRecord.setAttribute("value", arrValues.iterator().next());
        }
        // Integers are looked up in the field's value map by their string form, so the combo shows
        // the mapped label and keeps the number as the key.
        Map<?, ?> fieldValueMap = laDS.getField(fieldName).getValueMap();
        for (Integer value : arrValues) {
          String strValue = String.valueOf(value);
          if (fieldValueMap == null) {
            valuesMap.put(strValue, strValue);
            continue;
          }
          valuesMap.put(strValue, String.valueOf(fieldValueMap.get(strValue)));
        }
      } else if (laDS.getField(fieldName).getType() == FieldType.FLOAT) {
        Collection<Double> arrValues = new TreeSet<Double>();
        for (int j = 0; j < selectedRecords.length; j++) {
          Record selectedRecord = selectedRecords[j];
          newFusionRecord.setAttribute("value" + (j + 1), selectedRecord.getAttribute(fieldName));
          if (selectedRecord.getAttribute(fieldName) != null) {
            arrValues.add(selectedRecord.getAttributeAsDouble(fieldName));
          }
        }
        if (arrValues.size() == 1) {
          newFusionRecord.setAttribute("value", arrValues.iterator().next());
        }
        for (Double value : arrValues) {
          valuesMap.put(String.valueOf(value), String.valueOf(value));
        }
      } else if (laDS.getField(fieldName).getType() == FieldType.DATE || laDS.getField(fieldName).getType() == FieldType.DATETIME) {
        // Dates are compared as text from DateUtil.format, so two dates that format the same count
        // as one value.
        Collection<String> arrValues = new TreeSet<String>();
        for (int j = 0; j < selectedRecords.length; j++) {
          Record selectedRecord = selectedRecords[j];
          String formattedDate = null;
          if (selectedRecord.getAttribute(fieldName) != null) {
            formattedDate = DateUtil.format(selectedRecord.getAttributeAsDate(fieldName));
          }
          newFusionRecord.setAttribute("value" + (j + 1), formattedDate);
          if (formattedDate != null) {
            arrValues.add(formattedDate);
          }
        }
        if (arrValues.size() == 1) {
          newFusionRecord.setAttribute("value", arrValues.iterator().next());
        }
        for (String value : arrValues) {
          valuesMap.put(value, value);
        }
      } else {
        Collection<String> arrValues = new TreeSet<String>();
        for (int j = 0; j < selectedRecords.length; j++) {
          Record selectedRecord = selectedRecords[j];
          newFusionRecord.setAttribute("value" + (j + 1), selectedRecord.getAttribute(fieldName));
          // Empty strings still show in their column but are not offered as final values, so a
          // field that is empty in one record and filled in another is still pre-filled.
          if (selectedRecord.getAttribute(fieldName) != null && selectedRecord.getAttribute(fieldName).length() > 0) {
            arrValues.add(selectedRecord.getAttribute(fieldName));
          }
        }
        if (arrValues.size() == 1) {
          newFusionRecord.setAttribute("value", arrValues.iterator().next());
        }
        Map<?, ?> fieldValueMap = laDS.getField(fieldName).getValueMap();
        for (String value : arrValues) {
          if (fieldValueMap == null) {
            valuesMap.put(value, value);
            continue;
          }
          valuesMap.put(value, String.valueOf(fieldValueMap.get(value)));
        }
      }

      // Read by the final column's editor value map function.
      newFusionRecord.setAttribute("values", valuesMap);

      fusionRecords.add(newFusionRecord);
    }

    fusionList = new CXListGrid() {

      @Override
      protected String getCellCSSText(final ListGridRecord record, final int rowNum, final int colNum) {
        // The last column is the final value column, shaded to set it apart.
        if (colNum == getFields().length - 1) {
          return "background-color:#EEEEEE";
        }
        return super.getCellCSSText(record, rowNum, colNum);
      }
    };
    fusionList.setAutoFetchData(false);
    fusionList.setCanEdit(true);
    fusionList.setEditEvent(ListGridEditEvent.CLICK);
    fusionList.setModalEditing(true);
    final ListGridField valueField = new ListGridField("value");
    valueField.setTitle(CxfTraductClient.getString("all.finalValues"));
    // Reads the options from the grid's selected record instead of the values argument, so it
    // relies on the row being edited also being the selected one.
    valueField.setEditorValueMapFunction(new EditorValueMapFunction() {

      public Map getEditorValueMap(final Map values, final ListGridField field, final ListGrid grid) {
        ListGridRecord record = grid.getSelectedRecord();
        if (record.getAttribute("values") != null) {
          return record.getAttributeAsMap("values");
        }
        return new LinkedHashMap<String, String>();

      }
    });
    // Shows the final value in bold, as its label from the field's value map when one matches and
    // HTML-escaped otherwise.
    valueField.setCellFormatter(new CellFormatter() {

      public String format(final Object value, final ListGridRecord record, final int rowNum, final int colNum) {
        if (value == null) {
          return null;
        }
        String strValue = String.valueOf(value);
        String fieldName = record.getAttribute("name");

        Map<?, ?> fieldValueMap = laDS.getField(fieldName).getValueMap();
        if (fieldValueMap != null && fieldValueMap.containsKey(strValue)) {
          strValue = String.valueOf(fieldValueMap.get(strValue));
        } else {
          strValue = SafeHtmlUtils.htmlEscape(strValue);
        }
        return "<b>" + strValue + "</b>";
      }
    });
    ComboBoxItem editorProperties = new ComboBoxItem();
    // Lets the user type a final value that none of the records holds.
    editorProperties.setAddUnknownValues(true);
    valueField.setEditorProperties(editorProperties);

    // Three descriptive columns, one per record, then the final column at index 3 + n; three
    // records give seven columns with the final one at index 6.
    ListGridField[] listFields = new ListGridField[4 + selectedRecords.length];
    listFields[0] = new CXTextListField("selOrder", CxfTraductClient.getString("all.order"), false, false);
    listFields[1] = new CXTextListField("selTable", CxfTraductClient.getString("all.table"), false, false);
    listFields[2] = new CXTextListField("title", CxfTraductClient.getString("all.titre"), false);
    for (int j = 0; j < selectedRecords.length; j++) {
      listFields[3 + j] = new CXTextListField("value" + (j + 1), CxfTraductClient.getString("all.value") + " " + (j + 1), false);
      // Editors of the per-record columns offer the field's whole value map from laDS, not just
      // the values found in the records.
      listFields[3 + j].setEditorValueMapFunction(new EditorValueMapFunction() {

        public Map getEditorValueMap(final Map values, final ListGridField field, final ListGrid grid) {
          ListGridRecord record = grid.getSelectedRecord();
          String fieldName = record.getAttribute("name");

          return laDS.getField(fieldName).getValueMap();
        }
      });
      listFields[3 + j].setCellFormatter(new CellFormatter() {

        public String format(final Object value, final ListGridRecord record, final int rowNum, final int colNum) {
          if (value == null) {
            return null;
          }
          String strValue = String.valueOf(value);
          String fieldName = record.getAttribute("name");

          Map<?, ?> fieldValueMap = laDS.getField(fieldName).getValueMap();
          if (fieldValueMap != null) {
            return String.valueOf(fieldValueMap.get(strValue));
          }
          return SafeHtmlUtils.htmlEscape(strValue);
        }
      });
    }
    listFields[3 + selectedRecords.length] = valueField;

    fusionList.setFields(listFields);
    fusionList.setData(fusionRecords.toArray(new ListGridRecord[0]));
    // Rows are ordered by each field's selOrder.
    fusionList.setSortField("selOrder");

    fusionList.setHeight("100%");
    fusionList.setWidth("100%");

    addItem(fusionList);
  }

  /**
   * Left empty; the merged record is built and passed on in canSelect.
   */
  @Override
  protected void doSelect() {
  }

  protected abstract void doCompareValidate(final Record outSelectedRecord);

  /**
   * Builds a new record from each row's final value, skipping rows left empty and converting each
   * text for its field through laDS.copyValue, passes it to doCompareValidate and then returns
   * false in every case.
   */
  @Override
  public boolean canSelect() {
    ListGridRecord[] fusionRecords = fusionList.getRecords();

    Record newRecord = new Record();
    for (int j = 0; j < fusionRecords.length; j++) {
      Record fusionRecord = fusionRecords[j];
      String fieldName = fusionRecord.getAttribute("name");
      String strValue = fusionRecord.getAttribute("value");
      if (strValue != null) {
        laDS.copyValue(strValue, newRecord, fieldName);
      }
    }
    doCompareValidate(newRecord);
    return false;
  }
}
