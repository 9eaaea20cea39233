/*
 * Holds one row of a dynamic table in memory: an id, the id of the table description it follows, a
 * map from field name to typed CxuDynamicValue, and a list of child rows. Values go in through the
 * set overloads, which wrap each one in a CxuDynamicValue of the matching type, and come out
 * through get, which unwraps them as Object. The image required by IHasImage is stored as an
 * ordinary field, whose name is given through setImageField.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Structure de données représentative des données d'une table dynamique.
 */
public class CxuDynamicTableInfo implements Serializable, ICXInfo, IHasImage {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer tableDescId;
    private String imageField = null;

    /**
     * Keyed by field name in a HashMap, so the key order in toString is not fixed, and a later set
     * under the same name replaces the earlier value.
     */
    private Map<String, CxuDynamicValue> fields = new HashMap<String, CxuDynamicValue>();
    private Collection<CxuDynamicTableInfo> childsList;

    public CxuDynamicTableInfo() {
    }

    /**
     * contains compares by reference identity, since this class does not override equals, so only
     * the very same instance is skipped.
     */
    public void addChild(final CxuDynamicTableInfo field) {
        if (!getChildsList().contains(field)) {
            getChildsList().add(field);
        }
    }

    public CxuDynamicTableInfo(final Integer tableDescId) {
        this.tableDescId = tableDescId;
    }

    public void set(final String fieldName, final String value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    public void set(final String fieldName, final Integer value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    public void set(final String fieldName, final Double value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    public void set(final String fieldName, final Date value) {
        getFields().put(fieldName, new CxuDynamicValue(value));
    }

    /**
     * For a value whose type is known only at run time. classObj picks the storage slot, and any
     * class other than String, Integer, Double or Date makes setValue throw.
     */
    public void set(final String fieldName, final Object value, final Class classObj) {
        final CxuDynamicValue dynamicValue = new CxuDynamicValue();
        dynamicValue.setValue(value, classObj);
        getFields().put(fieldName, dynamicValue);
    }

    /**
     * The name "id" in any case, such as "ID", returns the row id rather than a map entry. An
     * unknown name returns null, and so does a field stored with a null value.
     */
    public Object get(final String fieldName) {
        if ("id".equalsIgnoreCase(fieldName)) {
            return getId();
        }

        if (!getFields().containsKey(fieldName)) {
            return null;
        }

        return getFields().get(fieldName).getValue();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Integer getTableDescId() {
        return tableDescId;
    }

    public void setTableDescId(final Integer tableDescId) {
        this.tableDescId = tableDescId;
    }

    public Map<String, CxuDynamicValue> getFields() {
        return fields;
    }

    public void setFields(final Map<String, CxuDynamicValue> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        // Produces text such as "id=7; a=x; b=2", with the fields in map iteration order.
        final StringBuilder sb = new StringBuilder();
        sb.append("id=");
        sb.append(id);

        for (final String key : getFields().keySet()) {
            sb.append("; ");
            sb.append(key);
            sb.append("=");
            sb.append(getFields().get(key).getValue());
        }
        return sb.toString();
    }

    public void removeValue(final String property) {
        getFields().remove(property);
    }

    public Collection<CxuDynamicTableInfo> getChildsList() {
        if (childsList == null) {
            childsList = new ArrayList<>();
        }
        return childsList;
    }

    public void setChildsList(final Collection<CxuDynamicTableInfo> childsList) {
        this.childsList = childsList;
    }

    /**
     * Reads the field named by imageField. While imageField is null, the HashMap's null key is
     * used, and the stored value must be a String for the cast to succeed.
     */
    @Override
    public String getImage() {
        return (String) get(imageField);
    }

    @Override
    public void setImage(final String image) {
        set(imageField, image);
    }

    /**
     * Call this before getImage or setImage so that both use the intended field name.
     */
    public void setImageField(final String imageField) {
        this.imageField = imageField;
    }
}
