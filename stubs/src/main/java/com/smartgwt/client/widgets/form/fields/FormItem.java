// Stand-in for the SmartGWT class FormItem.
package com.smartgwt.client.widgets.form.fields;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.core.Rectangle;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RelativeDate;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.CharacterCasing;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.types.ReadOnlyDisplayAppearance;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.types.TimeDisplayFormat;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.ValueIconMapper;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.events.DoubleClickHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorExitHandler;
import com.smartgwt.client.widgets.form.fields.events.FocusHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyDownHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;
import com.smartgwt.client.widgets.form.fields.events.ShowValueHandler;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;

public class FormItem extends DataClass {

    private static final Map<Class<?>, FormItem> DEFAULT_PROPERTIES = new HashMap<Class<?>, FormItem>();

    public FormItem() {
    }

    public FormItem(String name) {
        setName(name);
    }

    public FormItem(String name, String title) {
        this(name);
        setTitle(title);
    }

    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addChangedHandler(ChangedHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addClickHandler(ClickHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addDoubleClickHandler(DoubleClickHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addEditorEnterHandler(EditorEnterHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addEditorExitHandler(EditorExitHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addKeyDownHandler(KeyDownHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addKeyPressHandler(KeyPressHandler handler) {
        return keepHandler(handler);
    }

    public HandlerRegistration addShowValueHandler(ShowValueHandler handler) {
        return keepHandler(handler);
    }

    public void setAddUnknownValues(boolean addUnknownValues) {
        setAttribute("addUnknownValues", addUnknownValues);
    }

    public void setAlign(Alignment align) {
        setAttribute("align", align);
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        setAttribute("allowEmptyValue", allowEmptyValue);
    }

    public void setAutoDestroy(boolean autoDestroy) {
        setAttribute("autoDestroy", autoDestroy);
    }

    public void setAutoFit(boolean autoFit) {
        setAttribute("autoFit", autoFit);
    }

    public void setBrowserSpellCheck(boolean browserSpellCheck) {
        setAttribute("browserSpellCheck", browserSpellCheck);
    }

    public void setCachePickListResults(boolean cachePickListResults) {
        setAttribute("cachePickListResults", cachePickListResults);
    }

    public void setCanEdit(boolean canEdit) {
        setAttribute("canEdit", canEdit);
    }

    public void setCanFocus(boolean canFocus) {
        setAttribute("canFocus", canFocus);
    }

    public void setCanvas(Canvas canvas) {
        setAttribute("canvas", canvas);
    }

    public void setCellStyle(String cellStyle) {
        setAttribute("cellStyle", cellStyle);
    }

    public void setCharacterCasing(CharacterCasing characterCasing) {
        setAttribute("characterCasing", characterCasing);
    }

    public void setColSpan(Object colSpan) {
        setAttribute("colSpan", colSpan);
    }

    public void setComboBoxProperties(ComboBoxItem comboBoxProperties) {
        setAttribute("comboBoxProperties", comboBoxProperties);
    }

    public void setComboBoxWidth(int comboBoxWidth) {
        setAttribute("comboBoxWidth", comboBoxWidth);
    }

    public void setCompleteOnTab(boolean completeOnTab) {
        setAttribute("completeOnTab", completeOnTab);
    }

    public void setDateDisplayFormat(DateDisplayFormat dateDisplayFormat) {
        setAttribute("dateDisplayFormat", dateDisplayFormat);
    }

    public void setDateFormatter(DateDisplayFormat dateFormatter) {
        setAttribute("dateFormatter", dateFormatter);
    }

    public void setDecimalPad(Integer decimalPad) {
        setAttribute("decimalPad", decimalPad);
    }

    public void setDefaultToFirstOption(boolean defaultToFirstOption) {
        setAttribute("defaultToFirstOption", defaultToFirstOption);
    }

    public void setDefaultValue(Object defaultValue) {
        setAttribute("defaultValue", defaultValue);
    }

    public void setDisableIconsOnReadOnly(boolean disableIconsOnReadOnly) {
        setAttribute("disableIconsOnReadOnly", disableIconsOnReadOnly);
    }

    public void setDisabled(boolean disabled) {
        setAttribute("disabled", disabled);
    }

    public void setDisplayField(String displayField) {
        setAttribute("displayField", displayField);
    }

    public void setDisplayFormat(DateDisplayFormat displayFormat) {
        setAttribute("displayFormat", displayFormat);
    }

    public void setEditorProperties(FormItem editorProperties) {
        setAttribute("editorProperties", editorProperties);
    }

    public void setEmptyPickListMessage(String emptyPickListMessage) {
        setAttribute("emptyPickListMessage", emptyPickListMessage);
    }

    public void setEndRow(boolean endRow) {
        setAttribute("endRow", endRow);
    }

    public void setFetchDelay(int fetchDelay) {
        setAttribute("fetchDelay", fetchDelay);
    }

    public void setFetchMissingValues(boolean fetchMissingValues) {
        setAttribute("fetchMissingValues", fetchMissingValues);
    }

    public void setFilterFields(String... filterFields) {
        setAttribute("filterFields", filterFields);
    }

    public void setFormatOnFocusChange(boolean formatOnFocusChange) {
        setAttribute("formatOnFocusChange", formatOnFocusChange);
    }

    public void setHeight(int height) {
        setAttribute("height", height);
    }

    public void setHeight(String height) {
        setAttribute("height", height);
    }

    public void setHideEmptyPickList(boolean hideEmptyPickList) {
        setAttribute("hideEmptyPickList", hideEmptyPickList);
    }

    public void setHint(String hint) {
        setAttribute("hint", hint);
    }

    public void setHoverWidth(int hoverWidth) {
        setAttribute("hoverWidth", hoverWidth);
    }

    public void setIconVAlign(VerticalAlignment iconVAlign) {
        setAttribute("iconVAlign", iconVAlign);
    }

    public void setIcons(FormItemIcon... icons) {
        setAttribute("icons", icons);
    }

    public void setImageURLPrefix(String imageURLPrefix) {
        setAttribute("imageURLPrefix", imageURLPrefix);
    }

    public void setImageURLSuffix(String imageURLSuffix) {
        setAttribute("imageURLSuffix", imageURLSuffix);
    }

    public void setInitHandler(FormItemInitHandler initHandler) {
        setAttribute("initHandler", initHandler);
    }

    public void setInputFormat(String inputFormat) {
        setAttribute("inputFormat", inputFormat);
    }

    public void setLayoutStyle(MultiComboBoxLayoutStyle layoutStyle) {
        setAttribute("layoutStyle", layoutStyle);
    }

    public void setLength(int length) {
        setAttribute("length", length);
    }

    public void setMax(Object max) {
        setAttribute("max", max);
    }

    public void setMaxValue(Object maxValue) {
        setAttribute("maxValue", maxValue);
    }

    public void setMin(Object min) {
        setAttribute("min", min);
    }

    public void setMinValue(Object minValue) {
        setAttribute("minValue", minValue);
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public void setOpenOnDownArrow(boolean openOnDownArrow) {
        setAttribute("openOnDownArrow", openOnDownArrow);
    }

    public void setOpenOnSpace(boolean openOnSpace) {
        setAttribute("openOnSpace", openOnSpace);
    }

    public void setOptionDataSource(DataSource optionDataSource) {
        setAttribute("optionDataSource", optionDataSource);
    }

    public void setOptionFilterContext(DSRequest optionFilterContext) {
        setAttribute("optionFilterContext", optionFilterContext);
    }

    public void setPickListFilterCriteriaFunction(FormItemCriteriaFunction pickListFilterCriteriaFunction) {
        setAttribute("pickListFilterCriteriaFunction", pickListFilterCriteriaFunction);
    }

    public void setPickListHeaderHeight(int pickListHeaderHeight) {
        setAttribute("pickListHeaderHeight", pickListHeaderHeight);
    }

    public void setPickListHeight(int pickListHeight) {
        setAttribute("pickListHeight", pickListHeight);
    }

    public void setPickListPlacement(Object pickListPlacement) {
        setAttribute("pickListPlacement", pickListPlacement);
    }

    public void setPickListProperties(ListGrid pickListProperties) {
        setAttribute("pickListProperties", pickListProperties);
    }

    public void setPickListWidth(int pickListWidth) {
        setAttribute("pickListWidth", pickListWidth);
    }

    public void setPresetOptions(Map presetOptions) {
        setAttribute("presetOptions", presetOptions);
    }

    public void setReadOnlyDisplay(ReadOnlyDisplayAppearance readOnlyDisplay) {
        setAttribute("readOnlyDisplay", readOnlyDisplay);
    }

    public void setReadOnlyTextBoxStyle(String readOnlyTextBoxStyle) {
        setAttribute("readOnlyTextBoxStyle", readOnlyTextBoxStyle);
    }

    public void setRedrawOnChange(boolean redrawOnChange) {
        setAttribute("redrawOnChange", redrawOnChange);
    }

    public void setRequired(boolean required) {
        setAttribute("required", required);
    }

    public void setRowSpan(int rowSpan) {
        setAttribute("rowSpan", rowSpan);
    }

    public void setSelectOnClick(boolean selectOnClick) {
        setAttribute("selectOnClick", selectOnClick);
    }

    public void setSelectOnFocus(boolean selectOnFocus) {
        setAttribute("selectOnFocus", selectOnFocus);
    }

    public void setShouldSaveValue(boolean shouldSaveValue) {
        setAttribute("shouldSaveValue", shouldSaveValue);
    }

    public void setShowDisabled(boolean showDisabled) {
        setAttribute("showDisabled", showDisabled);
    }

    public void setShowFocusedPickerIcon(boolean showFocusedPickerIcon) {
        setAttribute("showFocusedPickerIcon", showFocusedPickerIcon);
    }

    public void setShowHint(boolean showHint) {
        setAttribute("showHint", showHint);
    }

    public void setShowHintInField(boolean showHintInField) {
        setAttribute("showHintInField", showHintInField);
    }

    public void setShowIcons(boolean showIcons) {
        setAttribute("showIcons", showIcons);
    }

    public void setShowPickerIcon(boolean showPickerIcon) {
        setAttribute("showPickerIcon", showPickerIcon);
    }

    public void setShowPickerTimeItem(boolean showPickerTimeItem) {
        setAttribute("showPickerTimeItem", showPickerTimeItem);
    }

    public void setShowTitle(boolean showTitle) {
        setAttribute("showTitle", showTitle);
    }

    public void setShowValueIconOnly(boolean showValueIconOnly) {
        setAttribute("showValueIconOnly", showValueIconOnly);
    }

    public void setSortField(String sortField) {
        setAttribute("sortField", sortField);
    }

    public void setStartRow(boolean startRow) {
        setAttribute("startRow", startRow);
    }

    public void setTextAlign(Alignment textAlign) {
        setAttribute("textAlign", textAlign);
    }

    public void setTextBoxStyle(String textBoxStyle) {
        setAttribute("textBoxStyle", textBoxStyle);
    }

    public void setTextMatchStyle(TextMatchStyle textMatchStyle) {
        setAttribute("textMatchStyle", textMatchStyle);
    }

    public void setTitle(String title) {
        setAttribute("title", title);
    }

    public void setTitleAlign(Alignment titleAlign) {
        setAttribute("titleAlign", titleAlign);
    }

    public void setTitleOrientation(TitleOrientation titleOrientation) {
        setAttribute("titleOrientation", titleOrientation);
    }

    public void setTitleStyle(String titleStyle) {
        setAttribute("titleStyle", titleStyle);
    }

    public void setTitleVAlign(VerticalAlignment titleVAlign) {
        setAttribute("titleVAlign", titleVAlign);
    }

    public void setUseClientFiltering(boolean useClientFiltering) {
        setAttribute("useClientFiltering", useClientFiltering);
    }

    public void setUseInsertionOrder(boolean useInsertionOrder) {
        setAttribute("useInsertionOrder", useInsertionOrder);
    }

    public void setUseMask(boolean useMask) {
        setAttribute("useMask", useMask);
    }

    public void setUseTextField(boolean useTextField) {
        setAttribute("useTextField", useTextField);
    }

    public void setVAlign(VerticalAlignment vAlign) {
        setAttribute("vAlign", vAlign);
    }

    public void setValidateOnExit(boolean validateOnExit) {
        setAttribute("validateOnExit", validateOnExit);
    }

    public void setValueDisabled(Object... valueDisabled) {
        setAttribute("valueDisabled", valueDisabled);
    }

    public void setValueField(String valueField) {
        setAttribute("valueField", valueField);
    }

    public void setValueIconMapper(ValueIconMapper valueIconMapper) {
        setAttribute("valueIconMapper", valueIconMapper);
    }

    public void setValueIcons(Map valueIcons) {
        setAttribute("valueIcons", valueIcons);
    }

    public void setVertical(boolean vertical) {
        setAttribute("vertical", vertical);
    }

    public void setVisible(boolean visible) {
        setAttribute("visible", visible);
    }

    public void setWidth(Object width) {
        setAttribute("width", width);
    }

    public void setWrap(boolean wrap) {
        setAttribute("wrap", wrap);
    }

    public void setWrapTitle(boolean wrapTitle) {
        setAttribute("wrapTitle", wrapTitle);
    }

    public Boolean getCanEdit() {
        return getAttributeAsBoolean("canEdit");
    }

    public Canvas getCanvas() {
        return (Canvas) getAttributeAsObject("canvas");
    }

    public Integer getDecimalPad() {
        return getAttributeAsInt("decimalPad");
    }

    public String getDisplayField() {
        return getAttribute("displayField");
    }

    public DataSource getOptionDataSource() {
        return (DataSource) getAttributeAsObject("optionDataSource");
    }

    public Integer getRowSpan() {
        return getAttributeAsInt("rowSpan");
    }

    public Boolean getShowTitle() {
        return getAttributeAsBoolean("showTitle");
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public String getValueField() {
        return getAttribute("valueField");
    }

    /** The form the item was put in (kept by DynamicForm.setFields). */
    public DynamicForm getForm() {
        return (DynamicForm) getAttributeAsObject("form");
    }

    public String getName() {
        return getAttribute("name");
    }

    public String getFieldName() {
        return getName();
    }

    public void setValue(Object value) {
        setAttribute("value", value);
    }

    public Object getValue() {
        // A value given to setDefaultValue is never used as a fallback, so an item with no value
        // set gives null, unlike SmartGWT, where the default value is used when no value is
        // provided.
        return getAttributeAsObject("value");
    }

    public String getValueAsString() {
        return getAttribute("value");
    }

    public Date getValueAsDate() {
        return getAttributeAsDate("value");
    }

    public Boolean getValueAsBoolean() {
        return getAttributeAsBoolean("value");
    }

    public void clearValue() {
        setValue(null);
    }

    public void setValues(String... values) {
        setAttribute("value", values);
    }

    public String[] getValues() {
        return (String[]) getAttributeAsObject("value");
    }

    public void setValueMap(Map<?, ?> valueMap) {
        setAttribute("valueMap", valueMap);
    }

    public void setValueMap(String... valueMap) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String v : valueMap) {
            map.put(v, v);
        }
        setAttribute("valueMap", map);
    }

    public void setValidators(Validator... validators) {
        setAttribute("validators", validators);
    }

    public void setValueFormatter(FormItemValueFormatter valueFormatter) {
        setAttribute("valueFormatter", valueFormatter);
    }

    public void setEditorValueFormatter(FormItemValueFormatter editorValueFormatter) {
        setAttribute("editorValueFormatter", editorValueFormatter);
    }

    public void setEditorValueParser(FormItemValueParser editorValueParser) {
        setAttribute("editorValueParser", editorValueParser);
    }

    public void setInputTransformer(FormItemInputTransformer inputTransformer) {
        setAttribute("inputTransformer", inputTransformer);
    }

    public void setPickListFields(ListGridField... pickListFields) {
        setAttribute("pickListFields", pickListFields);
    }

    public boolean isCreated() {
        return getForm() != null;
    }

    /** Nothing is drawn here. */
    public Boolean isDrawn() {
        return false;
    }

    public void show() {
        setAttribute("visible", true);
    }

    public void hide() {
        setAttribute("visible", false);
    }

    public void disable() {
        setAttribute("disabled", true);
    }

    /** Record of the option data source for the value; the records are not fetched here. */
    public Record getSelectedRecord() {
        return (Record) getAttributeAsObject("selectedRecord");
    }

    public Criteria getOptionCriteria() {
        return (Criteria) getAttributeAsObject("optionCriteria");
    }

    public RelativeDate getRelativeDate() {
        Object v = getValue();
        return v instanceof RelativeDate ? (RelativeDate) v : null;
    }

    /** Nothing is drawn here: no text is selected. */
    public int[] getSelectionRange() {
        String v = getValueAsString();
        int end = v == null ? 0 : v.length();
        return new int[] {end, end};
    }

    /** Nothing is drawn here: the item has no place on the page. */
    public Rectangle getPageRect() {
        return new Rectangle(0, 0, 0, 0);
    }

    /** The option records are not fetched here. */
    public void fetchData() {
    }

    /** Kept for the item class it is given for (the properties' own class). */
    public static void setDefaultProperties(FormItem defaultProperties) {
        // The map is only written and never read, so items created afterwards don't start from
        // these properties, unlike SmartGWT, where each later instance of the class is created
        // with them.
        DEFAULT_PROPERTIES.put(defaultProperties.getClass(), defaultProperties);
    }

    public String getInputFormat() {
        return getAttribute("inputFormat");
    }

    public Boolean getAddUnknownValues() {
        return getAttributeAsBoolean("addUnknownValues");
    }

    public String getTextBoxStyle() {
        return getAttribute("textBoxStyle");
    }

    public String getDisplayValue() {
        // The value map and the value formatters are ignored, unlike SmartGWT, which returns the
        // text the item displays for its value.
        return getValueAsString();
    }

    public void invalidateDisplayValueCache() {
    }

    public Boolean isVisible() {
        Boolean v = getAttributeAsBoolean("visible");
        return v == null || v;
    }

    public void focusInItem() {
        if (getForm() != null) {
            getForm().focusInItem(getName());
        }
    }

    public void setType(String type) {
        setAttribute("type", type);
    }

    /** Required items must hold a value. */
    public Boolean validate() {
        // Only the required flag is checked; the validators given to setValidators are not run,
        // unlike SmartGWT, where validate runs each of the item's validators.
        Object v = getValue();
        return !(Boolean.TRUE.equals(getAttributeAsBoolean("required")) && (v == null || "".equals(v)));
    }

    protected Criteria getPickListFilterCriteria() {
        return getOptionCriteria();
    }

    public void setFilterLocally(boolean filterLocally) {
        setAttribute("filterLocally", filterLocally);
    }

    public void setTimeFormatter(TimeDisplayFormat timeFormatter) {
        setAttribute("timeFormatter", timeFormatter);
    }

    public void setTextFieldProperties(TextItem textFieldProperties) {
        setAttribute("textFieldProperties", textFieldProperties);
    }

    public void setRoundValues(boolean roundValues) {
        setAttribute("roundValues", roundValues);
    }

    public void setIcon(String icon) {
        setAttribute("icon", icon);
    }

    public void setButtonProperties(Button buttonProperties) {
        setAttribute("buttonProperties", buttonProperties);
    }

    public void setMaxHeight(int maxHeight) {
        setAttribute("maxHeight", maxHeight);
    }
}
