/*
 * Moves a role's id and name between CxsRoleInfo and this JAXB bean: the copy constructor goes one
 * way and getInfo the other. Its two getters write both values as attributes.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.jalreria.framework.shared.info.CxsRoleInfo;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB form of a role; its functions are written apart (XMLCxsRoleFonction) and hold the role's id.
 */
public class XMLCxsRole {
    private Integer id;
    private String nom;

    public XMLCxsRole() {
    }

    public XMLCxsRole(CxsRoleInfo copyMe) {
        setId(copyMe.getId());
        setNom(copyMe.getNom());
    }

    /**
     * The new CxsRoleInfo gets only id and name, nothing else.
     */
    public static CxsRoleInfo getInfo(XMLCxsRole xmlInfo) {
        CxsRoleInfo newInfo = new CxsRoleInfo();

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
