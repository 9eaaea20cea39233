/*
 * Flat JAXB form of a CdsScreenInfo for XML import and export, storing each property as an
 * attribute and the linked table as its id only.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCdsScreen {
    private Integer id;
    private String nom;
    private Integer type;
    private String content;
    private Integer tableId;

    /**
     * No-argument constructor used by JAXB when unmarshalling.
     */
    public XMLCdsScreen() {
    }

    /**
     * A screen without a table leaves tableId null, so no tableId attribute is written.
     */
    public XMLCdsScreen(CdsScreenInfo copyMe) {
        this.setId(copyMe.getId());
        this.setNom(copyMe.getNom());
        this.setType(copyMe.getType());
        this.setContent(copyMe.getContent());
        if (copyMe.getCdsTable() != null) {
            this.setTableId(copyMe.getCdsTable().getId());
        }
    }

    /**
     * The CdsTableInfo attached here is a placeholder carrying only the id. For example, tableId 7
     * gives a table object whose id is 7 and nothing else set by this method.
     */
    public static CdsScreenInfo getInfo(XMLCdsScreen xmlInfo) {
        CdsScreenInfo newInfo = new CdsScreenInfo();
        newInfo.setId(xmlInfo.getId());
        newInfo.setNom(xmlInfo.getNom());
        newInfo.setType(xmlInfo.getType());
        newInfo.setContent(xmlInfo.getContent());
        if (xmlInfo.getTableId() != null) {
            newInfo.setCdsTable(new CdsTableInfo());
            newInfo.getCdsTable().setId(xmlInfo.getTableId());
        }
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

    @XmlAttribute
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @XmlAttribute
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @XmlAttribute
    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

}
