/*
 * Mirrors one table-field definition as a flat JAXB bean, so that it can be written to and read
 * from XML as the attributes of a single element. The copy constructor flattens a
 * CdsTableFieldInfo into this bean for export. The static getInfo rebuilds an info object from it
 * for import. The owning table travels only as its id: export reads the id from the info's table
 * object, and import puts it into a table object that holds nothing else. Every getter carries
 * @XmlAttribute, so each property becomes an attribute and nothing is nested.
 */
package com.dorvedex.chronolist.business.dao.xml;

import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class XMLCdsTableField {
    /**
     * Wrapper Integer and String types let each property be null: JAXB leaves out the attribute
     * for a null value, and on import it leaves the field null when the attribute is absent.
     */
    private Integer id;
    private String nameAPP;
    private Integer dataTypeAPP;
    private Integer dataLengthAPP;
    private Integer decimals;
    private String formula;
    private String validator;
    private String visualComponent;
    private Integer traceItAPP;
    private Integer uppercase;
    private Integer unique;
    private Integer required;
    private String summaryFunction;
    /**
     * The foreign* values are copied unchanged in both directions; nothing in this class resolves
     * or checks them.
     */
    private Integer foreignObject;
    private String foreignCriteria;
    private Integer foreignOpenMode;
    private String foreignMapping;
    private Integer foreignAuto;



    private Integer editableInSaisie;
    private Integer viewInSaisie;
    private Integer viewInSearch;
    private Integer viewInUpdateLOT;
    private Integer doNotDuplicate;
    private String defaultValue;
    /**
     * Audit values pass through unchanged both ways, so an import keeps the exporting side's user
     * names, user ids and timestamps instead of stamping new ones.
     */
    private String createdBy;
    private Integer createdById;
    private Date createdDate;
    private String lastUpdatedBy;
    private Integer lastUpdatedById;
    private Date lastUpdatedDate;
    /**
     * Only the owning table's id is kept here. XMLChronolist lists tables in a separate
     * collection, so a field and its table are linked on import through this value alone.
     */
    private Integer tableId;

    /**
     * JAXB calls this no-argument constructor when unmarshalling, and it leaves every property
     * null until the setters fill them from the attributes.
     */
    public XMLCdsTableField() {

    }

    /**
     * Copies each exported property from the info object. markAsDeleted has no counterpart here,
     * so export drops it and getInfo resets it on import.
     */
    public XMLCdsTableField(CdsTableFieldInfo copyMe) {
        setId(copyMe.getId());
        setNameAPP(copyMe.getNameAPP());
        setDataTypeAPP(copyMe.getDataTypeAPP());
        setDataLengthAPP(copyMe.getDataLengthAPP());
        setDecimals(copyMe.getDecimals());
        setFormula(copyMe.getFormula());
        setValidator(copyMe.getValidator());
        setVisualComponent(copyMe.getVisualComponent());
        setTraceItAPP(copyMe.getTraceItAPP());
        setUppercase(copyMe.getUppercase());
        setUnique(copyMe.getUnique());
        setRequired(copyMe.getRequired());
        setSummaryFunction(copyMe.getSummaryFunction());
        setForeignObject(copyMe.getForeignObject());
        setForeignCriteria(copyMe.getForeignCriteria());
        setForeignOpenMode(copyMe.getForeignOpenMode());
        setForeignMapping(copyMe.getForeignMapping());
        setForeignAuto(copyMe.getForeignAuto());

        setEditableInSaisie(copyMe.getEditableInSaisie());
        setViewInSaisie(copyMe.getViewInSaisie());
        setViewInSearch(copyMe.getViewInSearch());
        setViewInUpdateLOT(copyMe.getViewInUpdateLOT());
        setDoNotDuplicate(copyMe.getDoNotDuplicate());
        setDefaultValue(copyMe.getDefaultValue());
        setCreatedBy(copyMe.getCreatedBy());
        setCreatedById(copyMe.getCreatedById());
        setCreatedDate(copyMe.getCreatedDate());
        setLastUpdatedBy(copyMe.getLastUpdatedBy());
        setLastUpdatedById(copyMe.getLastUpdatedById());
        setLastUpdatedDate(copyMe.getLastUpdatedDate());
        // copyMe.getCdsTable() must be non-null or this line throws NullPointerException. Only the
        // id is kept: a field of table 7 exports tableId="7".
        setTableId(copyMe.getCdsTable().getId());
    }

    /**
     * Builds a fresh info object instead of filling an existing one, so the caller decides whether
     * the result is inserted or updated. xmlInfo must not be null.
     */
    public static CdsTableFieldInfo getInfo(XMLCdsTableField xmlInfo) {
        CdsTableFieldInfo newInfo = new CdsTableFieldInfo();

        newInfo.setId(xmlInfo.getId());
        newInfo.setNameAPP(xmlInfo.getNameAPP());
        newInfo.setDataTypeAPP(xmlInfo.getDataTypeAPP());
        newInfo.setDataLengthAPP(xmlInfo.getDataLengthAPP());
        newInfo.setDecimals(xmlInfo.getDecimals());
        newInfo.setFormula(xmlInfo.getFormula());
        newInfo.setValidator(xmlInfo.getValidator());
        newInfo.setVisualComponent(xmlInfo.getVisualComponent());
        // imported fields always start out as not deleted
        newInfo.setMarkAsDeleted(0);
        newInfo.setTraceItAPP(xmlInfo.getTraceItAPP());
        newInfo.setUppercase(xmlInfo.getUppercase());
        newInfo.setUnique(xmlInfo.getUnique());
        newInfo.setRequired(xmlInfo.getRequired());
        newInfo.setSummaryFunction(xmlInfo.getSummaryFunction());
        newInfo.setForeignObject(xmlInfo.getForeignObject());
        newInfo.setForeignCriteria(xmlInfo.getForeignCriteria());
        newInfo.setForeignOpenMode(xmlInfo.getForeignOpenMode());
        newInfo.setForeignMapping(xmlInfo.getForeignMapping());
        newInfo.setForeignAuto(xmlInfo.getForeignAuto());

        newInfo.setEditableInSaisie(xmlInfo.getEditableInSaisie());
        newInfo.setViewInSaisie(xmlInfo.getViewInSaisie());
        newInfo.setViewInSearch(xmlInfo.getViewInSearch());
        newInfo.setViewInUpdateLOT(xmlInfo.getViewInUpdateLOT());
        newInfo.setDoNotDuplicate(xmlInfo.getDoNotDuplicate());
        newInfo.setDefaultValue(xmlInfo.getDefaultValue());
        newInfo.setCreatedBy(xmlInfo.getCreatedBy());
        newInfo.setCreatedById(xmlInfo.getCreatedById());
        newInfo.setCreatedDate(xmlInfo.getCreatedDate());
        newInfo.setLastUpdatedBy(xmlInfo.getLastUpdatedBy());
        newInfo.setLastUpdatedById(xmlInfo.getLastUpdatedById());
        newInfo.setLastUpdatedDate(xmlInfo.getLastUpdatedDate());

        // Ensures a table object exists so that the next line can set its id, whatever the
        // CdsTableFieldInfo constructor leaves in that slot.
        if (newInfo.getCdsTable() == null) {
            newInfo.setCdsTable(new CdsTableInfo());
        }
        // The resulting CdsTableInfo carries only this id, so code that needs table details must
        // load them separately. A missing tableId attribute leaves the id null.
        newInfo.getCdsTable().setId(xmlInfo.getTableId());

        return newInfo;
    }

    /**
     * JAXB reads each annotated getter on export and calls its matching setter on import, so each
     * property needs both methods to round-trip.
     */
    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public String getNameAPP() {
        return nameAPP;
    }

    public void setNameAPP(String nameAPP) {
        this.nameAPP = nameAPP;
    }

    @XmlAttribute
    public Integer getDataTypeAPP() {
        return dataTypeAPP;
    }

    public void setDataTypeAPP(Integer dataTypeAPP) {
        this.dataTypeAPP = dataTypeAPP;
    }

    @XmlAttribute
    public Integer getDataLengthAPP() {
        return dataLengthAPP;
    }

    public void setDataLengthAPP(Integer dataLengthAPP) {
        this.dataLengthAPP = dataLengthAPP;
    }

    @XmlAttribute
    public Integer getDecimals() {
        return decimals;
    }

    public void setDecimals(Integer decimals) {
        this.decimals = decimals;
    }

    @XmlAttribute
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    @XmlAttribute
    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    @XmlAttribute
    public String getVisualComponent() {
        return visualComponent;
    }

    public void setVisualComponent(String visualComponent) {
        this.visualComponent = visualComponent;
    }

    @XmlAttribute
    public Integer getTraceItAPP() {
        return traceItAPP;
    }

    public void setTraceItAPP(Integer traceItAPP) {
        this.traceItAPP = traceItAPP;
    }

    @XmlAttribute
    public Integer getUppercase() {
        return uppercase;
    }

    public void setUppercase(Integer uppercase) {
        this.uppercase = uppercase;
    }

    @XmlAttribute
    public Integer getUnique() {
        return unique;
    }

    public void setUnique(Integer unique) {
        this.unique = unique;
    }

    @XmlAttribute
    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    @XmlAttribute
    public Integer getForeignObject() {
        return foreignObject;
    }

    public void setForeignObject(Integer foreignObject) {
        this.foreignObject = foreignObject;
    }

    @XmlAttribute
    public String getForeignCriteria() {
        return foreignCriteria;
    }

    public void setForeignCriteria(String foreignCriteria) {
        this.foreignCriteria = foreignCriteria;
    }


    @XmlAttribute
    public Integer getEditableInSaisie() {
        return editableInSaisie;
    }

    public void setEditableInSaisie(Integer editableInSaisie) {
        this.editableInSaisie = editableInSaisie;
    }

    @XmlAttribute
    public Integer getViewInSaisie() {
        return viewInSaisie;
    }

    public void setViewInSaisie(Integer viewInSaisie) {
        this.viewInSaisie = viewInSaisie;
    }

    @XmlAttribute
    public Integer getViewInSearch() {
        return viewInSearch;
    }

    public void setViewInSearch(Integer viewInSearch) {
        this.viewInSearch = viewInSearch;
    }

    @XmlAttribute
    public Integer getViewInUpdateLOT() {
        return viewInUpdateLOT;
    }

    public void setViewInUpdateLOT(Integer viewInUpdateLOT) {
        this.viewInUpdateLOT = viewInUpdateLOT;
    }

    @XmlAttribute
    public Integer getDoNotDuplicate() {
        return doNotDuplicate;
    }

    public void setDoNotDuplicate(Integer doNotDuplicate) {
        this.doNotDuplicate = doNotDuplicate;
    }

    @XmlAttribute
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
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
     * JAXB's default mapping writes java.util.Date as an xsd:dateTime string in the attribute and
     * parses it back the same way.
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

    /**
     * Written as the tableId attribute, this is the only link from a field element back to its
     * table element.
     */
    @XmlAttribute
    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    @XmlAttribute
    public String getSummaryFunction() {
        return summaryFunction;
    }

    public void setSummaryFunction(String summaryFunction) {
        this.summaryFunction = summaryFunction;
    }

    @XmlAttribute
    public Integer getForeignOpenMode() {
        return foreignOpenMode;
    }

    public void setForeignOpenMode(Integer foreignOpenMode) {
        this.foreignOpenMode = foreignOpenMode;
    }

    @XmlAttribute
    public String getForeignMapping() {
        return foreignMapping;
    }

    public void setForeignMapping(String foreignMapping) {
        this.foreignMapping = foreignMapping;
    }

    @XmlAttribute
    public Integer getForeignAuto() {
        return foreignAuto;
    }

    public void setForeignAuto(Integer foreignAuto) {
        this.foreignAuto = foreignAuto;
    }
}
