/*
 * Carries one application setting between its framework Info object and the XML file. The copy
 * constructor fills the bean from a CxsApplicationConfigInfo, and the static getInfo builds a new
 * Info from the bean. Because the three getters are marked @XmlAttribute, id, key and value are
 * written as attributes of the element.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB form of an application setting (key and value).
 */
public class XMLCxsApplicationConfig {
    private Integer id;
    private String key;
    private String value;

    /**
     * JAXB needs this empty constructor to create the bean before it sets the attributes read from
     * the file.
     */
    public XMLCxsApplicationConfig() {
    }

    public XMLCxsApplicationConfig(CxsApplicationConfigInfo copyMe) {
        setId(copyMe.getId());
        setKey(copyMe.getKey());
        setValue(copyMe.getValue());
    }

    /**
     * Copies id, key and value one by one into a fresh Info; a null argument throws
     * NullPointerException.
     */
    public static CxsApplicationConfigInfo getInfo(XMLCxsApplicationConfig xmlInfo) {
        CxsApplicationConfigInfo newInfo = new CxsApplicationConfigInfo();

        newInfo.setId(xmlInfo.getId());
        newInfo.setKey(xmlInfo.getKey());
        newInfo.setValue(xmlInfo.getValue());

        return newInfo;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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
