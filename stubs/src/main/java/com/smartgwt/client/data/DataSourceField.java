// Stand-in for the SmartGWT class DataSourceField.
package com.smartgwt.client.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.validator.Validator;

public class DataSourceField extends DataClass {

    public DataSourceField() {
    }

    /** No JavaScript runs here: the object is only kept. */
    public DataSourceField(JavaScriptObject jsObj) {
        setJsObj(jsObj);
    }

    public DataSourceField(String name, FieldType type) {
        setAttribute("name", name);
        setType(type);
    }

    public DataSourceField(String name, FieldType type, String title) {
        this(name, type);
        setTitle(title);
    }

    public void setCanEdit(boolean canEdit) {
        setAttribute("canEdit", canEdit);
    }

    public void setCanFilter(boolean canFilter) {
        setAttribute("canFilter", canFilter);
    }

    public void setDateFormatter(DateDisplayFormat dateFormatter) {
        setAttribute("dateFormatter", dateFormatter);
    }

    public void setDecimalPad(Integer decimalPad) {
        setAttribute("decimalPad", decimalPad);
    }

    public void setEditorProperties(FormItem editorProperties) {
        setAttribute("editorProperties", editorProperties);
    }

    public void setForeignKey(String foreignKey) {
        setAttribute("foreignKey", foreignKey);
    }

    public void setHidden(boolean hidden) {
        setAttribute("hidden", hidden);
    }

    public void setImageURLPrefix(String imageURLPrefix) {
        setAttribute("imageURLPrefix", imageURLPrefix);
    }

    public void setPrimaryKey(boolean primaryKey) {
        setAttribute("primaryKey", primaryKey);
    }

    public void setRequired(boolean required) {
        setAttribute("required", required);
    }

    public void setTitle(String title) {
        setAttribute("title", title);
    }

    public void setType(FieldType type) {
        setAttribute("type", type);
    }

    public void setValidOperators(OperatorId... validOperators) {
        setAttribute("validOperators", validOperators);
    }

    public void setValueXPath(String valueXPath) {
        setAttribute("valueXPath", valueXPath);
    }

    public Integer getDecimalPad() {
        return getAttributeAsInt("decimalPad");
    }

    public Boolean getHidden() {
        return getAttributeAsBoolean("hidden");
    }

    public String getName() {
        return getAttribute("name");
    }

    public Boolean getPrimaryKey() {
        return getAttributeAsBoolean("primaryKey");
    }

    public Boolean getRequired() {
        return getAttributeAsBoolean("required");
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public FieldType getType() {
        return (FieldType) getAttributeAsObject("type");
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public void setValidators(Validator... validators) {
        setAttribute("validators", validators);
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

    @SuppressWarnings("rawtypes")
    public Map getValueMap() {
        return getAttributeAsMap("valueMap");
    }

    public void setEscapeHTML(boolean escapeHTML) {
        setAttribute("escapeHTML", escapeHTML);
    }

    public void setDetail(boolean detail) {
        setAttribute("detail", detail);
    }
}
