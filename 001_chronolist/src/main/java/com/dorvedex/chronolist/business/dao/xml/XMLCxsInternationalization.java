/*
 * Holds one translated message as the XML attributes id, language, key and value, and is filled
 * from its framework Info through the copy constructor. Unlike the setting, role and universe
 * beans, it has no static getInfo to build the Info back.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsInternationalizationInfo;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB form of a translated message (key and value for one language).
 */
public class XMLCxsInternationalization {
    private Integer id;
    private String langue;
    private String key;
    private String value;

    public XMLCxsInternationalization() {
    }

    /**
     * Copies the four fields one by one; a null Info throws NullPointerException before any field
     * is set.
     */
    public XMLCxsInternationalization(CxsInternationalizationInfo copyMe) {
        setId(copyMe.getId());
        setLangue(copyMe.getLangue());
        setKey(copyMe.getKey());
        setValue(copyMe.getValue());
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    @XmlAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
