/*
 * Flat JAXB form of a CdsTableInfo used for XML import and export, with each property, including
 * the audit names, ids and dates, stored as an attribute. The copy constructor takes every field
 * across unchanged. getInfo maps them back and adds two version numbers that the XML does not
 * carry. The child table is kept as a plain id, so neither direction builds a nested table object.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCdsTable {
    private Integer id;
    private String nomAPP;
    private String description;
    private String titleField;
    private String rechField;
	/**
	 * Held as an id rather than an object, so it is copied directly in both directions without
	 * creating a placeholder.
	 */
	private Integer childTableId;
    private String createdBy;
    private Integer createdById;
    private Date createdDate;
    private String lastUpdatedBy;
    private Integer lastUpdatedById;
    private Date lastUpdatedDate;

    /**
     * No-argument constructor needed by JAXB to instantiate the class during unmarshalling.
     */
    public XMLCdsTable() {
    }

    /**
     * versionAPP and versionDB are not copied, so they are absent from the exported file.
     */
    public XMLCdsTable(CdsTableInfo copyMe) {
        this.setId(copyMe.getId());
        this.setNomAPP(copyMe.getNomAPP());
        this.setDescription(copyMe.getDescription());
        this.setTitleField(copyMe.getTitleField());
        this.setRechField(copyMe.getRechField());
		this.setChildTableId(copyMe.getChildTableId());
        this.setCreatedBy(copyMe.getCreatedBy());
        this.setCreatedById(copyMe.getCreatedById());
        this.setCreatedDate(copyMe.getCreatedDate());
        this.setLastUpdatedBy(copyMe.getLastUpdatedBy());
        this.setLastUpdatedById(copyMe.getLastUpdatedById());
        this.setLastUpdatedDate(copyMe.getLastUpdatedDate());

    }

    /**
     * Builds a new info on each call. xmlInfo must be non-null, because every field is read from
     * it without a check.
     */
    public static CdsTableInfo getInfo(XMLCdsTable xmlInfo) {
        CdsTableInfo newInfo = new CdsTableInfo();
        newInfo.setId(xmlInfo.getId());
        newInfo.setNomAPP(xmlInfo.getNomAPP());
        // After import the version numbers are always 1 and 0, whatever values the exported table
        // had.
        newInfo.setVersionAPP(1);
        newInfo.setVersionDB(0);
        newInfo.setDescription(xmlInfo.getDescription());
        newInfo.setTitleField(xmlInfo.getTitleField());
        newInfo.setRechField(xmlInfo.getRechField());
		newInfo.setChildTableId(xmlInfo.getChildTableId());
        newInfo.setCreatedBy(xmlInfo.getCreatedBy());
        newInfo.setCreatedById(xmlInfo.getCreatedById());
        newInfo.setCreatedDate(xmlInfo.getCreatedDate());
        newInfo.setLastUpdatedBy(xmlInfo.getLastUpdatedBy());
        newInfo.setLastUpdatedById(xmlInfo.getLastUpdatedById());
        newInfo.setLastUpdatedDate(xmlInfo.getLastUpdatedDate());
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
    public String getNomAPP() {
        return nomAPP;
    }

    public void setNomAPP(String nomAPP) {
        this.nomAPP = nomAPP;
    }

    @XmlAttribute
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlAttribute
    public String getTitleField() {
        return titleField;
    }

    public void setTitleField(String titleField) {
        this.titleField = titleField;
    }

    @XmlAttribute
    public String getRechField() {
        return rechField;
    }

    public void setRechField(String rechField) {
        this.rechField = rechField;
    }

    @XmlAttribute
    public Integer getChildTableId() {
        return childTableId;
    }

    public void setChildTableId(Integer childTableId) {
        this.childTableId = childTableId;
    }

    @XmlAttribute
    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @XmlAttribute
    public Integer getCreatedById() {
        return createdById;
    }

    public void setCreatedById(Integer createdById) {
        this.createdById = createdById;
    }

    /**
     * JAXB writes java.util.Date attributes in xsd:dateTime form and parses them back into Date on
     * import.
     */
    @XmlAttribute
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @XmlAttribute
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @XmlAttribute
    public Integer getLastUpdatedById() {
        return lastUpdatedById;
    }

    public void setLastUpdatedById(Integer lastUpdatedById) {
        this.lastUpdatedById = lastUpdatedById;
    }

    @XmlAttribute
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
