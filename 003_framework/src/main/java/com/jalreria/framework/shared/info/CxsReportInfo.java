package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Report definition for an object, with file name, title key, output format and parameters stored
 * as strings.
 */
@Entity
@Table(name = "cxs_report")
public class CxsReportInfo implements Serializable, ICXInfo {
        
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(generator="CxsReport_GEN", strategy= GenerationType.TABLE)
    @TableGenerator(name="CxsReport_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsReport_id", allocationSize=1, initialValue=1)
    @Column(name="REP_ID", nullable = false)
    private Integer id;
    
    @Column(name="REP_OBJECT_NAME", length = 50)
    private String objectName;
    
    @Column(name="REP_FILENAME", length = 100)
    private String fileName;
    
    @Column(name="REP_TITLE_KEY", length = 100)
    private String titleKey;
    
    /**
     * Output code is capped at 10 characters by the schema.
     */
    @Column(name="REP_OUTPUT", length = 10)
    private String output;
    
    @Column(name="REP_INTERNAL")
    private Integer internal;
    
    @Column(name="REP_VISIBLE_FOR_USERS")
    private Integer visibleForUsers;
    
    @Column(name="REP_DEFAULT")
    private Integer temDefault = 0;
    
    @Column(name="REP_PARAMETERS", length = 1000)
    private String parameters;
    
    @Column(name="REP_SUBREPORTS", length = 1000)
    private String subreports;
    
    /**
     * A new report starts visible to users (1) and not internal (0); only instances built through
     * this constructor get these values.
     */
    public CxsReportInfo() {
        visibleForUsers = 1;
        internal = 0;
    }
    
    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the titleKey
     */
    public String getTitleKey() {
        return titleKey;
    }

    /**
     * @param titleKey the titleKey to set
     */
    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * @return the output
     */
    public String getOutput() {
        return output;
    }

    /**
     * @param output the output to set
     */
    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * @return the internal
     */
    public Integer getInternal() {
        return internal;
    }

    /**
     * @param internal the internal to set
     */
    public void setInternal(Integer internal) {
        this.internal = internal;
    }

    /**
     * @return the visibleForUsers
     */
    public Integer getVisibleForUsers() {
        return visibleForUsers;
    }

    /**
     * @param visibleForUsers the visibleForUsers to set
     */
    public void setVisibleForUsers(Integer visibleForUsers) {
        this.visibleForUsers = visibleForUsers;
    }

    /**
     * @return the temDefault
     */
    public Integer getTemDefault() {
        return temDefault;
    }

    /**
     * @param temDefault the temDefault to set
     */
    public void setTemDefault(Integer temDefault) {
        this.temDefault = temDefault;
    }

    /**
     * @return the parameters
     */
    public String getParameters() {
        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the subreports
     */
    public String getSubreports() {
        return subreports;
    }

    /**
     * @param subreports the subreports to set
     */
    public void setSubreports(String subreports) {
        this.subreports = subreports;
    }
}
