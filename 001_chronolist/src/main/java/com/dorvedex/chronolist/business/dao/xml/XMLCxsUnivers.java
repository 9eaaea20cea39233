/*
 * Moves a universe's id and name between CxsUniversInfo and this JAXB bean: the copy constructor
 * goes one way and getInfo the other. Both values are written as XML attributes.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsUniversInfo;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB form of a universe; its restrictions are written apart (XMLCxsUniversDetail) and hold the universe's id.
 */
public class XMLCxsUnivers {
    private Integer id;
    private String nom;

    public XMLCxsUnivers() {
    }

    public XMLCxsUnivers(CxsUniversInfo copyMe) {
        setId(copyMe.getId());
        setNom(copyMe.getNom());
    }

    /**
     * Only id and name reach the new Info; a null argument throws NullPointerException.
     */
    public static CxsUniversInfo getInfo(XMLCxsUnivers xmlInfo) {
        CxsUniversInfo newInfo = new CxsUniversInfo();

        newInfo.setId(xmlInfo.getId());
        newInfo.setNom(xmlInfo.getNom());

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
    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
