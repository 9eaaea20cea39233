package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXEmailItem;
import com.jalreria.framework.client.forms.CXHttpItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceRecords;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridEditorContext;
import com.smartgwt.client.widgets.grid.ListGridEditorCustomizer;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Validators data source is used to create DataSource for SmartGWT's
 * ListGrids. Description provides some tips, how to make table for attaching
 * validators to client-side form items. Grid shows four columns. First
 * column is checkbox, which turns validator on. Second column is validator's
 * name, third - value, used for current validator, and fourth - an example value.
 * <p/>
 * Validators have following <b>id</b> values:
 * <p/>
 * <ul><li>1 - min value of numeric
 * </li><li>2 - max value of numeric
 * </li><li>3 - comma-separated allowed values
 * </li><li>4 - validator for e-mail strings
 * </li><li>5 - for web-site addresses
 * </li><li>100 - for simple Java regular expressions
 * </li><li>110 - for formulas
 * </li></ul>
 * <p/>
 * JSON-interface is represented with array where each item is one validator and
 * looks like this:<br/>
 * {id : 1, encoding : min=${V}}<br/>
 * Attribute <i>id</i> contains unique ID (1-MIN, 2-MAX, 3-VALUES_LIST,
 * 5-HTTP, 100-REG_EXP, 110-EVAL etc), encoding is text that will be placed to
 * SmartGWT's validators attribute. Pattern ${V} is replaced by user-defined
 * value everywhere.<br/>
 * For example, validator with id equals to "100", code "regExp=${V}" and value "^6+$" means that
 * user-defined value for numeric field must consist of "6"'s only.
 * <p/>
 * Returned JSON
 * array contains set only of those validators, which are checked.
 */
public class CxfValidatorsDS
        extends CxfClientDataSourceRecords {

    public static final String VAL_ID = "id";
    public static final String VAL_NAME = "name";
    public static final String VAL_VALUE = "value";
    public static final String VAL_ENCODING = "encoding";
    public static final String VAL_IS_EDITABLE = "is_editable";
    public static final String VAL_IS_SELECTED = "is_selected";
    public static final String VAL_EXAMPLE = "example";
    private static final String VALUE_KEY = "${V}";

    public CxfValidatorsDS() {
        DataSourceIntegerField dsIntegerID = new DataSourceIntegerField(VAL_ID);
        dsIntegerID.setPrimaryKey(true);
        dsIntegerID.setHidden(true);

        DataSourceTextField dsTextName = new DataSourceTextField(VAL_NAME);
        dsTextName.setCanEdit(false);

        DataSourceTextField dsTextValue = new DataSourceTextField(VAL_VALUE);

        DataSourceTextField dsTextTempl = new DataSourceTextField(VAL_ENCODING);
        dsTextTempl.setCanEdit(false);

        DataSourceTextField dsTextExam = new DataSourceTextField(VAL_EXAMPLE);
        dsTextExam.setCanEdit(false);

        DataSourceBooleanField dsBooleanEditable = new DataSourceBooleanField(VAL_IS_EDITABLE);
        dsBooleanEditable.setHidden(true);
        dsBooleanEditable.setCanEdit(false);

        DataSourceBooleanField dsBooleanSelected = new DataSourceBooleanField(VAL_IS_SELECTED);

        setFields(dsIntegerID, dsBooleanSelected, dsTextName, dsTextValue, dsTextTempl, dsTextExam, dsBooleanEditable);
        setData(createValidatorsData());
    }

    private ListGridRecord[] createValidatorsData() {
        // Each record's id must match the ids used by the editor switch, the values-list checks
        // and initFrom; encoding is the template in which ${V} is replaced by the user value.
        return new ListGridRecord[]{
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 1);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.minim"));
                    setAttribute(VAL_ENCODING, "min=${V}");
                    setAttribute(VAL_EXAMPLE, "0<br>NOW+1D-2M-3Y");
                    setAttribute(VAL_IS_EDITABLE, true);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 2);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.maxim"));
                    setAttribute(VAL_ENCODING, "max=${V}");
                    setAttribute(VAL_EXAMPLE, "100<br>01/12/2013");
                    setAttribute(VAL_IS_EDITABLE, true);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 3);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.valuesList"));
                    setAttribute(VAL_ENCODING, "list=${V}");
                    setAttribute(VAL_EXAMPLE, "1, 1.5, 2<br>yes, no");
                    setAttribute(VAL_IS_EDITABLE, true);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 4);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.email"));
                    setAttribute(VAL_ENCODING, "regExp=^([a-zA-Z0-9_.\\-+])+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}$");
                    setAttribute(VAL_IS_EDITABLE, false);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 5);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.http"));
                    setAttribute(VAL_ENCODING, "regExp=^(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,10}(/([a-zA-Z0-9\\-])+)*$");
                    setAttribute(VAL_IS_EDITABLE, false);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 100);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("validators.regExp"));
                    setAttribute(VAL_ENCODING, "regExp=${V}");
                    setAttribute(VAL_IS_EDITABLE, true);
                    setAttribute(VAL_IS_SELECTED, false);
                }},
                new ListGridRecord() {{
                    setAttribute(VAL_ID, 110);
                    setAttribute(VAL_NAME, CxfTraductClient.getString("all.formula"));
                    setAttribute(VAL_ENCODING, "formula=${V}");
                    setAttribute(VAL_IS_EDITABLE, true);
                    setAttribute(VAL_IS_SELECTED, false);
                }}
        };
    }

    public void resetValidators() {
        // Existing data is cleared before reloading so the records return to their unselected
        // defaults with empty values.
        clearAllData();
        setData(createValidatorsData());
    }

    /**
     * Parses specified JSON string which is expected to be set of
     * SmartGWT encodings. Checking and value from validators are then
     * applied to ListGrid.
     *
     * @param valueAsString - JSON-set of encodings along with IDs. Can be empty.
     */
    public void setJSONValidators(String valueAsString) {
        if (valueAsString == null || valueAsString.trim().isEmpty()) {
            return;
        }

        // parseStrict rejects anything that is not strict JSON; a non-array top level makes
        // isArray() return null and the loop below throws.
        JSONValue value = JSONParser.parseStrict(valueAsString);

        JSONArray recordsDecode = value.isArray();

        for (int i = 0; i < recordsDecode.size(); i++) {
            JSONObject jsonObjectRecord = recordsDecode.get(i).isObject();
            // Ids are read as JSON strings, matching getJSONValidators, which writes them with
            // JSONString; a numeric id in the input makes isString() return null and this line
            // throws.
            Record valRecord = findRecord(VAL_ID, jsonObjectRecord.get(VAL_ID).isString().stringValue());
            // Ids not among the seven built-in records are ignored silently.
            if (valRecord != null) {
                String validatorEncoding = valRecord.getAttributeAsString(VAL_ENCODING);
                String savedValueEncoding = jsonObjectRecord.get(VAL_ENCODING).isString().stringValue();

                // Templates without ${V} (e-mail, HTTP) carry no user value, so only the selection
                // flag is restored for them.
                int valueKeyPos = validatorEncoding.indexOf(VALUE_KEY);

                if (valueKeyPos != -1) {
                    // The saved encoding is assumed to share the template's prefix, so the value
                    // starts at the same offset as ${V}; e.g. template "min=${V}" and saved
                    // "min=5" give offset 4 and value "5". A saved string shorter than the prefix
                    // throws here.
                    String savedValue = savedValueEncoding.substring(valueKeyPos);
                    // Characters after ${V} in the template form a suffix that must be cut off the
                    // saved string; every shown template ends with ${V}, so this is 0 and the
                    // branch below is skipped.
                    int rightPartLength = validatorEncoding.length() - valueKeyPos - VALUE_KEY.length();
                    if (rightPartLength > 0) {
                        savedValue = savedValue.substring(0, savedValue.length() - rightPartLength);
                    }
                    valRecord.setAttribute(VAL_VALUE, savedValue);
                }

                // Selection is set after the value so that a record is marked checked even when
                // its template has no ${V}.
                valRecord.setAttribute(VAL_IS_SELECTED, true);
            }
        }
    }

    /**
     * Returns JSON string which contains array of objects representing validators
     * of client-side form items.
     *
     * @return result JSON string. Can be <b>null</b>, if no one validators have been defined.
     */
    public String getJSONValidators() {
        JSONArray selectedRecordsArrayEncode = new JSONArray();
        int i = 0;

        // Records are written in cache order, so the JSON array follows the grid order, not the
        // order of any earlier input.
        for (Record valRecord : getCacheData()) {
            if (valRecord.getAttributeAsBoolean(VAL_IS_SELECTED)) {
                JSONObject validatorJSONObject = new JSONObject();
                validatorJSONObject.put(VAL_ID, new JSONString(valRecord.getAttributeAsString(VAL_ID)));

                String encoding = valRecord.getAttributeAsString(VAL_ENCODING);
                if (encoding.indexOf(VALUE_KEY) != -1) {
                    // The user value replaces every ${V} in the template; a null value is passed
                    // on to the replace helper as is.
                    encoding = CxfClientUtils.replace(encoding, VALUE_KEY,
                            valRecord.getAttributeAsString(VAL_VALUE));
                }

                validatorJSONObject.put(VAL_ENCODING, new JSONString(encoding));
                selectedRecordsArrayEncode.set(i++, validatorJSONObject);
            }
        }

        // Returns null rather than "[]" when nothing is selected, so callers can treat "no
        // validators" as an absent value.
        if (i == 0) {
            return null;
        }
        return selectedRecordsArrayEncode.toString();
    }

    /**
     * Checks that every selected editable validator has a value.
     *
     * @param valueListMustBeChecked if <b>true</b>, the value list validator must also be selected, otherwise it is not checked
     */
    public boolean validate(boolean valueListMustBeChecked) {
        boolean isValueListChecked = false;
        for (Record valRecord : getCacheData()) {
            if (valRecord.getAttributeAsBoolean(VAL_IS_SELECTED)) {

                // Non-editable validators (e-mail, HTTP) are fixed patterns and need no value, so
                // only editable ones are checked for emptiness.
                if (valRecord.getAttributeAsBoolean(VAL_IS_EDITABLE) &&
                        (valRecord.getAttribute(VAL_VALUE) == null || valRecord.getAttribute(VAL_VALUE).length() == 0)) {
                    CxfClientUtils.say(CxfTraductClient.getString("validators.mustHaveValue", valRecord.getAttribute(VAL_NAME)));
                    // Stops at the first selected editable validator with an empty value, so only
                    // one message is shown.
                    return false;
                }

                // Id 3 is the comma-separated values list; its presence is tracked for the
                // valueListMustBeChecked rule.
                if (valRecord.getAttributeAsInt(VAL_ID) == 3) {
                    isValueListChecked = true;
                }
            }
        }
        if (!isValueListChecked && valueListMustBeChecked) {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomAttribute.checkValueListForRadioAndSelect"));
            return false;
        }
        return true;
    }


    /**
     * @param mode               - creates grid designed for edit or just show validators
     * @param selectObjProperty: optional clickhandler that called when user hits search button
     */
    public static CXListGrid createValidatorListGrid(int mode, FormItemClickHandler selectObjProperty) {
        CXListGrid validatorGrid = new CXListGrid() {
            @Override
            public boolean canEditCell(int rowNum, int colNum) {
                // The value cell is editable only for records flagged is_editable, so the fixed
                // e-mail and HTTP patterns cannot be altered; other columns follow the grid's
                // default rules.
                if (getField(colNum).getName().equals(VAL_VALUE) && getRecord(rowNum) != null) {
                    return getRecord(rowNum).getAttributeAsBoolean(VAL_IS_EDITABLE);
                }
                return super.canEditCell(rowNum, colNum);
            }
        };

        validatorGrid.setWrapCells(true);
        validatorGrid.setFixedRecordHeights(false);

        // Mode 1 builds a read-only grid; any other mode allows editing started by a single click.
        if (mode != 1) {
            validatorGrid.setCanEdit(true);
            validatorGrid.setEditEvent(ListGridEditEvent.CLICK);
        } else {
            validatorGrid.setCanEdit(false);
        }

        validatorGrid.addCellSavedHandler(new CellSavedHandler() {
            public void onCellSaved(CellSavedEvent event) {
                // Column 0 is the is_selected checkbox, the first field set below; reordering is
                // disabled on all fields so this index stays valid.
                if (event.getColNum() == 0) {

                    if (!((Boolean) event.getNewValue())) {
                        // Unchecking a validator clears its value, so a stale value is not written
                        // back if it is checked again.
                        event.getRecord().setAttribute(VAL_VALUE, "");
                    } else {
                        // Editing of the value column (index 2) is deferred until the current
                        // checkbox edit has finished; starting it inside this handler would run
                        // while the grid is still saving the cell.
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                validatorGrid.startEditing(event.getRowNum(), 2, false);
                            }
                        });
                    }

                } else {
                    // Any non-blank value entered in another column checks the validator, and a
                    // blank one unchecks it, keeping the checkbox in step with the value.
                    if (event.getNewValue() != null && event.getNewValue().toString().trim().length() > 0) {
                        event.getRecord().setAttribute(VAL_IS_SELECTED, true);
                        validatorGrid.updateData(event.getRecord());
                    } else {
                        event.getRecord().setAttribute(VAL_IS_SELECTED, false);
                        validatorGrid.updateData(event.getRecord());
                    }
                }
            }
        });

        validatorGrid.setDataSource(new CxfValidatorsDS());

        validatorGrid.setFields(
                new ListGridField(VAL_IS_SELECTED, " ", 30) {{
                    setCanReorder(false);
                }},
                new ListGridField(VAL_NAME, CxfTraductClient.getString("all.name"), 100) {{
                    setCanReorder(false);
                }},
                new ListGridField(VAL_VALUE, CxfTraductClient.getString("all.value")) {{
                    setCanReorder(false);
                }},
                new ListGridField(VAL_EXAMPLE, CxfTraductClient.getString("all.example"), 100) {{
                    setCanReorder(false);
                }}
        );

        validatorGrid.setEditorCustomizer(new ListGridEditorCustomizer() {
            public FormItem getEditor(ListGridEditorContext context) {
                ListGridField field = context.getEditField();
                if (field.getName().equals(CxfValidatorsDS.VAL_VALUE)) {
                    int validatorId = context.getEditedRecord().getAttributeAsInt(CxfValidatorsDS.VAL_ID);

                    // The editor depends on the validator id: ids 1 and 2 get an integer editor, 3
                    // and 100 a plain text item, and 110 a text area.
                    switch (validatorId) {
                        case 1:
                        case 2:
                            return new CXIntegerItem();
                        case 3:
                        case 100:
                            return new TextItem();
                        case 4:
                            return new CXEmailItem();
                        case 5:
                            return new CXHttpItem();
                        case 110: {
                            TextAreaItem textAreaItem = new TextAreaItem();
                            // Search and help icons are added to the formula editor only when a
                            // search handler is supplied.
                            if (selectObjProperty != null) {
                                PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, selectObjProperty);

                                PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
                                    @Override
                                    public void onFormItemClick(FormItemIconClickEvent event) {
                                        CxfHelpSystem.showHelpPage("CX_EVAL");
                                    }
                                });

                                textAreaItem.setIcons(searchIcon, helpIcon);
                            }
                            return textAreaItem;
                        }
                        default:
                            return context.getDefaultProperties();
                    }
                }
                return context.getDefaultProperties();
            }
        });

        validatorGrid.setAutoFetchData(true);
        return validatorGrid;
    }

    /**
     * Parses specified validator's JSON expression and returns it's value for VALUE_LIST key
     * If received JSON contains more than one VALUE_LIST, then the last is accepted.
     *
     * @param jsonValidator - JSON expression of all executing validators. Can be <b>null</b>.
     * @return values as LinkedHashMap in such way: &lt;"0", valueA&gt;, &lt;"1", valueB&gt;,...
     */
    public static LinkedHashMap<String, String> getValuesAsMap(String jsonValidator) {
        String[] values = getValuesAsList(jsonValidator);

        if (values == null || values.length == 0) {
            return null;
        }

        LinkedHashMap<String, String> mapValues = new LinkedHashMap<String, String>();

        // Keys are the positions as strings, in list order, e.g. "yes, no" gives {"0"="yes",
        // "1"="no"}.
        for (int index = 0; index < values.length; index++) {
            mapValues.put(String.valueOf(index), values[index].trim());
        }

        return mapValues;
    }

    /**
     * Parses specified validator's JSON expression and splits its VALUE_LIST value with comma sign ",".
     * If received JSON contains more than one VALUE_LIST, then the last is accepted.
     *
     * @param jsonValidator - JSON expression of all executing validators. Can be <b>null</b>.
     * @return values as String[]
     */
    public static String[] getValuesAsList(String jsonValidator) {
        String strValues = getValuesAsString(jsonValidator);
        // This checks jsonValidator rather than strValues, so an empty values-list value is still
        // split; "".split(",") yields one empty element, not an empty array.
        if (strValues == null || jsonValidator.trim().isEmpty()) {
            return null;
        }
        // Splits on commas only; entries keep surrounding spaces here, e.g. "1, 1.5, 2" gives "1",
        // " 1.5", " 2". getValuesAsMap trims them.
        String values[] = strValues.split(",");
        if (values.length == 0) {
            return null;
        }

        return values;
    }


    /**
     * Parses specified validator's JSON expression and returns it's value for VALUE_LIST key
     * If received JSON contains more than one VALUE_LIST, then the last is accepted.
     *
     * @param jsonValidator - JSON expression of all executing validators. Can be <b>null</b>.
     * @return all values as one string
     */
    public static String getValuesAsString(String jsonValidator) {
        if (jsonValidator == null || jsonValidator.trim().isEmpty()) {
            return null;
        }

        // A temporary data source is filled from the JSON so the values list is extracted with the
        // same parsing as setJSONValidators.
        CxfValidatorsDS cxfValidatorsDS = new CxfValidatorsDS();
        cxfValidatorsDS.setJSONValidators(jsonValidator);

        for (Record rec : cxfValidatorsDS.getCacheData()) {
            // Only the record with id 3 (values list) is read; null is returned if the JSON did
            // not select it or held no value for it.
            if (rec.getAttributeAsInt(VAL_ID) == 3) {
                return rec.getAttribute(VAL_VALUE);
            }
        }

        return null;
    }


    /**
     * Кладет в таблицу атрибутов валидаторы (заполняет значения и отметки)
     *
     * @param validators - коллекция валидаторов DTO. Может быть <b>null</b>.
     */
    public void initFrom(Collection<CxuTableFieldValidatorDescInfo> validators) {
        // A null or empty collection leaves the current selection and values unchanged.
        if (validators == null || validators.isEmpty()) {
            return;
        }

        for (CxuTableFieldValidatorDescInfo validatorDesc : validators) {
            // E-mail and HTTP descriptors only select the fixed-pattern records; their templates
            // take no value.
            if ("email".equalsIgnoreCase(validatorDesc.getType())) {
                Record valRecord = findRecord(VAL_ID, 4);
                if (valRecord != null) {
                    valRecord.setAttribute(VAL_IS_SELECTED, true);
                }
            } else if ("http".equalsIgnoreCase(validatorDesc.getType())) {
                Record valRecord = findRecord(VAL_ID, 5);
                if (valRecord != null) {
                    valRecord.setAttribute(VAL_IS_SELECTED, true);
                }
            } else if ("rangeCheck".equalsIgnoreCase(validatorDesc.getType())) {
                // A range check can set the minimum, the maximum or both, each only when its bound
                // is present.
                if (validatorDesc.getMinValue() != null) {
                    Record valRecord = findRecord(VAL_ID, 1);
                    if (valRecord != null) {
                        valRecord.setAttribute(VAL_VALUE, validatorDesc.getMinValue().toString());
                        valRecord.setAttribute(VAL_IS_SELECTED, true);
                    }
                }
                if (validatorDesc.getMaxValue() != null) {
                    Record valRecord = findRecord(VAL_ID, 2);
                    if (valRecord != null) {
                        valRecord.setAttribute(VAL_VALUE, validatorDesc.getMaxValue().toString());
                        valRecord.setAttribute(VAL_IS_SELECTED, true);
                    }
                }
            } else if ("fieldName".equalsIgnoreCase(validatorDesc.getType()) ||
                    "logonID".equalsIgnoreCase(validatorDesc.getType()) ||
                    "pattern".equalsIgnoreCase(validatorDesc.getType()) ||
                    "phone".equalsIgnoreCase(validatorDesc.getType())) {
                // Several descriptor types (fieldName, logonID, pattern, phone) are all shown as
                // the single regular-expression validator, so a later one overwrites the value of
                // an earlier one.
                Record valRecord = findRecord(VAL_ID, 100);
                if (valRecord != null) {
                    valRecord.setAttribute(VAL_VALUE, validatorDesc.getValue().toString());
                    valRecord.setAttribute(VAL_IS_SELECTED, true);
                }
            } else if ("formula".equalsIgnoreCase(validatorDesc.getType())) {
                Record valRecord = findRecord(VAL_ID, 110);
                if (valRecord != null) {
                    valRecord.setAttribute(VAL_VALUE, validatorDesc.getValue().toString());
                    valRecord.setAttribute(VAL_IS_SELECTED, true);
                }
            } else if ("list".equalsIgnoreCase(validatorDesc.getType())) {
                Record valRecord = findRecord(VAL_ID, 3);
                if (valRecord != null) {
                    valRecord.setAttribute(VAL_VALUE, validatorDesc.getValue().toString());
                    valRecord.setAttribute(VAL_IS_SELECTED, true);
                }
            }
        }

    }
}
