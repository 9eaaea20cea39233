package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe d'echanges entre le client et le serveur
 * Represents a row of a dynamic table
 *
 **/
public class DynamicTableInfo implements Serializable, ICXInfo, IHasImage {

    private static final long serialVersionUID = 1L;

    /**
     * Id de la ligne
     */
    private Integer id;

    /**
     * Reference to table model
     */
    private Integer tableDescId;

    /**
     * techical name of field storing image path
     */
    private String imageField = null;

    /**
     * Fields values, by field name
     */
    private Map<String, CxuDynamicValue> fields = new HashMap<String, CxuDynamicValue>();

    /**
     * List of child records (for one level only)
     */
    private Collection<DynamicTableInfo> childsList;

    /**
     * Default constructor
     */
    public DynamicTableInfo() {
        super();
    }

    /**
     * Add a new child 
     * @param field le field à inclure
     */
    public void addChild(DynamicTableInfo field) {
        // Duplicate children are skipped using DynamicTableInfo equality; only one level of
        // children is expected.
        if (!this.getChildsList().contains(field)) {
            this.getChildsList().add(field);
        }
    }

    /**
     * Creates a Dynamic table and associate it with the coresponding descriptor (table model)
     * 
     * @param tableDescId id of the table model
     */
    public DynamicTableInfo(Integer tableDescId) {
        // The field map is still initialised by its declaration, so rows built with this
        // constructor start with no values.
        this.tableDescId = tableDescId;
    }

    /**
     * Update the value of the specified field.
     * 
     * @param fieldName
     * @param value
     */
    public void set(String fieldName, String value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    /**
     * Update the value of the specified field.
     * 
     * @param fieldName
     * @param value
     */
    public void set(String fieldName, Integer value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    /**
     * Update the value of the specified field.
     * 
     * @param fieldName
     * @param value
     */
    public void set(String fieldName, Double value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    /**
     * Update the value of the specified field.
     * 
     * @param fieldName
     * @param value
     */
    public void set(String fieldName, Date value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    /**
     * Update the value of the specified field.
     * 
     * @param fieldName
     * @param value
     * @param classObj
     */
    public void set(String fieldName, Object value, Class classObj) {
        // Used when the value type cannot be picked from an overload; the class is handed to
        // CxuDynamicValue with the value.
        CxuDynamicValue dynamic = new CxuDynamicValue();
        dynamic.setValue(value, classObj);
        getFields().put(fieldName, dynamic);
    }

    /**
     * Obtain the value associated to one fields.
     * 
     * @param fieldName
     * @return the value
     */
    public Object get(String fieldName) {
        // The ID field is treated specially
        if ("id".equalsIgnoreCase(fieldName)) {
            // Any case of "id" returns the row id, so a field stored under that key can never be
            // read through get.
            return getId();
        }

        // Pas de valeur associee: on rend null
        if (!getFields().containsKey(fieldName)) {
            // An absent field gives null, the same as a field stored with a null value.
            return null;
        }
        return getFields().get(fieldName).getValue();
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the tableDescId
     */
    public Integer getTableDescId() {
        return tableDescId;
    }

    /**
     * @param tableDescId the tableDescId to set
     */
    public void setTableDescId(Integer tableDescId) {
        this.tableDescId = tableDescId;
    }

    /**
     * @return the fields
     */
    public Map<String, CxuDynamicValue> getFields() {
        return fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(Map<String, CxuDynamicValue> fields) {
        this.fields = fields;
    }

    /**
     * To String...
     */
    @Override
    public String toString() {
        // Example output: "id=5; NAME=abc". Key order follows the HashMap, so it is not stable.
        StringBuilder sb = new StringBuilder();
        sb.append("id=");
        sb.append(this.id);
        for (String key : getFields().keySet()) {
            sb.append("; ");
            sb.append(key);
            sb.append("=");
            sb.append(getFields().get(key).getValue());
        }
        return sb.toString();
    }

    /**
     * @param property unsed field value
     */
    public void removeValue(String property) {
        getFields().remove(property);
    }

    /**
     * @return the childsList
     */
    public Collection<DynamicTableInfo> getChildsList() {
        if (childsList == null) {
            childsList = new ArrayList<DynamicTableInfo>();
        }

        return childsList;
    }

    /**
     * @param childsList the childsList to set
     */
    public void setChildsList(Collection<DynamicTableInfo> childsList) {
        this.childsList = childsList;
    }

    /**
     * As image is optionnal, we return null if there is no field containing image.
     */
    @Override
    public String getImage() {
        // With no image field configured the lookup key is null and the result is null unless a
        // value was stored under a null key; a non String value throws ClassCastException.
        return (String) get(imageField);
    }

    /**
     * Stores the path under the configured field name, so setImageField should be called first;
     * otherwise it is stored under a null key.
     */
    @Override
    public void setImage(String image) {
        set(imageField, image);
    }

    /**
     * Set the technical name of the field storing the image path
     */
    public void setImageField(String imageField) {
        this.imageField = imageField;
    }
}
