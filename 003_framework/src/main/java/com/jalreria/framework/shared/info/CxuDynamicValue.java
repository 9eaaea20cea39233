/*
 * Holds one typed value for a dynamic table cell: an int type code from CxfSharedUtils.DataType
 * and one slot each for String, Integer, Double and Date. The constructors and setValue set the
 * code together with the matching slot. getValue and equals read only the slot that the code
 * selects.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * Structure de données représentative d'une valeur dans une table dynamique.
 */
public class CxuDynamicValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Selects which of the four slots is current. getValue and equals ignore the other slots, and
     * setValue does not clear them.
     */
    private int type;
    private String stringValue;
    private Integer intValue;
    private Date dateValue;
    private Double doubleValue;

    /**
     * A value built with no argument is a null string.
     */
    public CxuDynamicValue() {
        type = CxfSharedUtils.DataType.STRING.asInt();
    }

    /**
     * DATE and DATETIME both return dateValue; a code that matches none of the checks returns
     * null.
     */
    public Object getValue() {
        if (CxfSharedUtils.DataType.STRING.equals(type)) {
            return stringValue;
        }
        if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
            return intValue;
        }
        if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
            return doubleValue;
        }
        if (CxfSharedUtils.DataType.DATE.equals(type)) {
            return dateValue;
        }

        if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
            return dateValue;
        }

        return null;
    }

    /**
     * Values differ as soon as their type codes differ, so a null String and a null Integer are
     * not equal. With the same code, only the selected slots are compared, and two nulls count as
     * equal. Its parameter type makes it an overload, reached only by direct calls with a
     * CxuDynamicValue.
     */
    public boolean equals(final CxuDynamicValue value) {
        if (value == null) {
            return false;

        }
        if (type != value.type) {
            return false;
        }

        if (CxfSharedUtils.DataType.STRING.equals(type)) {
            return stringValue == null ? value.stringValue == null : stringValue.equals(value.stringValue);
        }
        if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
            return intValue == null ? value.intValue == null : intValue.equals(value.intValue);
        }
        if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
            return doubleValue == null ? value.doubleValue == null : doubleValue.equals(value.doubleValue);
        }
        if (CxfSharedUtils.DataType.DATE.equals(type)) {
            return dateValue == null ? value.dateValue == null : dateValue.equals(value.dateValue);
        }

        if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
            return dateValue == null ? value.dateValue == null : dateValue.equals(value.dateValue);
        }

        return false;
    }

    /**
     * Integer and Double accept any Number and convert it, so a Double 2.7 stored as Integer
     * becomes 2, and a Long 5 stored as Double becomes 5.0; a null value gives a null slot. String
     * and Date values are cast directly, and classType must match exactly, so a subclass of Date
     * is rejected.
     */
    public void setValue(final Object value, final Class classType) {
        if (classType.equals(String.class)) {
            this.type = CxfSharedUtils.DataType.STRING.asInt();
            this.stringValue = (String) value;
        } else if (classType.equals(Integer.class)) {
            this.type = CxfSharedUtils.DataType.INTEGER.asInt();
            this.intValue = value == null ? null : ((Number) value).intValue();
        } else if (classType.equals(Double.class)) {
            this.type = CxfSharedUtils.DataType.DOUBLE.asInt();
            this.doubleValue = value == null ? null : ((Number) value).doubleValue();
        } else if (classType.equals(Date.class)) {
            this.type = CxfSharedUtils.DataType.DATE.asInt();
            this.dateValue = (Date) value;
        } else {
            throw new RuntimeException("[DynamicTableInfo][set] Invalid conversion");
        }
    }

    public CxuDynamicValue(final String value) {
        type = CxfSharedUtils.DataType.STRING.asInt();
        stringValue = value;
    }

    public CxuDynamicValue(final Integer value) {
        type = CxfSharedUtils.DataType.INTEGER.asInt();
        intValue = value;
    }

    /**
     * Always sets DATE; no constructor here selects DATETIME.
     */
    public CxuDynamicValue(final Date value) {
        type = CxfSharedUtils.DataType.DATE.asInt();
        dateValue = value;
    }

    public CxuDynamicValue(final Double value) {
        type = CxfSharedUtils.DataType.DOUBLE.asInt();
        doubleValue = value;
    }

    public int getType() {
        return type;
    }
}
