/*
 * Describes one configuration entry: its key, an int widget type (text field, combo box or color
 * box), a values key and a current or default value. Every non-empty constructor chains into the
 * four-argument one. Setters return this, so calls can be chained on a new instance. initFrom
 * copies all four fields from another instance.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;

public class CxfApplicationConfigurationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Codes stored in type; a new instance starts as TEXTFIELD unless a constructor or setType
     * changes it.
     */
    public static final int TEXTFIELD = 0;
    public static final int COMBO_BOX = 1;
    public static final int COLOR_BOX = 2;

    private String key, valuesKey, value;
    private int type = TEXTFIELD;

    /**
     * Leaves key, valuesKey and value null and type TEXTFIELD; CxfApplicationConfigurations fills
     * such instances through initFrom.
     */
    public CxfApplicationConfigurationInfo() {

    }

    /**
     * Text-field entry with an empty values key and an empty value.
     */
    public CxfApplicationConfigurationInfo(String key) {
        this(key, TEXTFIELD, "", "");
    }

    /**
     * Combo-box entry whose value defaults to "0".
     */
    public CxfApplicationConfigurationInfo(String key, String valuesKey) {
        this(key, COMBO_BOX, valuesKey, "0");
    }

    public CxfApplicationConfigurationInfo(String key, String valuesKey, String defaultValue) {
        this(key, COMBO_BOX, valuesKey, defaultValue);
    }

    public CxfApplicationConfigurationInfo(String key, int type, String valuesKey, String defaultValue) {
        this.setValuesKey(valuesKey);
        this.setKey(key);
        this.setType(type);
        this.setValue(defaultValue);

    }

    public String getKey() {
        return key;
    }

    public CxfApplicationConfigurationInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public int getType() {
        return type;
    }

    public CxfApplicationConfigurationInfo setType(int type) {
        this.type = type;
        return this;
    }

    public String getValuesKey() {
        return valuesKey;
    }

    public CxfApplicationConfigurationInfo setValuesKey(String valuesKey) {
        this.valuesKey = valuesKey;
        return this;
    }

    public String getValue() {
        return value;
    }

    public CxfApplicationConfigurationInfo setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Returns this, so new CxfApplicationConfigurationInfo().initFrom(src) yields a separate copy;
     * later setters on the copy leave src unchanged.
     */
    public CxfApplicationConfigurationInfo initFrom(CxfApplicationConfigurationInfo copyMe) {
        this.setValuesKey(copyMe.getValuesKey());
        this.setKey(copyMe.getKey());
        this.setType(copyMe.getType());
        this.setValue(copyMe.getValue());

        return this;
    }

}
