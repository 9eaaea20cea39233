/*
 * Mirrors a language record as a JAXB bean that is written as one XML element with its four
 * properties as attributes. The copy constructor turns a CxsLangueInfo into this bean for export,
 * and the static getInfo turns it back for import.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsLangueInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCxsLangue {
    private Integer id;
    private String abreviation;
    private String description;
    /**
     * Integer rather than int, so that an absent attribute leaves the value null instead of 0.
     */
    private Integer temDefault;

    public XMLCxsLangue() {
    }

    /**
     * Copies the four properties straight across, including nulls, which JAXB then omits as
     * attributes.
     */
    public XMLCxsLangue(CxsLangueInfo copyMe) {
        setId(copyMe.getId());
        setAbreviation(copyMe.getAbreviation());
        setDescription(copyMe.getDescription());
        setTemDefault(copyMe.getTemDefault());
    }

    /**
     * Returns a new CxsLangueInfo that keeps the exported id, so the import code decides whether
     * to update an existing language or insert one. xmlInfo must not be null.
     */
    public static CxsLangueInfo getInfo(XMLCxsLangue xmlInfo) {
        CxsLangueInfo newInfo = new CxsLangueInfo();

        newInfo.setId(xmlInfo.getId());
        newInfo.setAbreviation(xmlInfo.getAbreviation());
        newInfo.setDescription(xmlInfo.getDescription());
        newInfo.setTemDefault(xmlInfo.getTemDefault());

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
    public String getAbreviation() {
        return abreviation;
    }

    public void setAbreviation(String abreviation) {
        this.abreviation = abreviation;
    }

    @XmlAttribute
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlAttribute
    public Integer getTemDefault() {
        return temDefault;
    }

    public void setTemDefault(Integer temDefault) {
        this.temDefault = temDefault;
    }
}
