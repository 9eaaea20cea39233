/*
 * JPA entity mapped on table cds_dbchanges that stores one structure change applied to the
 * database: a generated id, the change script and who created the row and when. Each new row takes
 * its id from the CdsDBChanges_id row of cxs_pkvalues, starting at 1 and reserving one value per
 * allocation, so every insert moves that counter forward by one. The script sits in a @Lob column,
 * so its length is not bound by an ordinary VARCHAR size. The three creation columns are exposed
 * through ITrackCreateChanges, and every getter and setter is plain field access.
 */
package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.info.interfaces.ITrackCreateChanges;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Classe d'echanges entre le client et le serveur : historique des commandes
 * de structure appliquees a la base (une ligne par mise a jour des tables).
 */
@Entity
@Table(name = "cds_dbchanges")
public class CdsDBChangesInfo implements Serializable, ITrackCreateChanges {

    /**
     * Fixed serialization version, since instances are sent between the client and the server.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Cle primaire technique (prise dans la table cxs_pkvalues)
     */
    @Id
    @GeneratedValue(generator = "CdsDBChanges_GEN", strategy = GenerationType.TABLE)
    @TableGenerator(
            name = "CdsDBChanges_GEN",
            table = "cxs_pkvalues",
            pkColumnName = "PK_NAME",
            valueColumnName = "PK_VALUE",
            pkColumnValue = "CdsDBChanges_id",
            allocationSize = 1,
            initialValue = 1)
    @Column(nullable = false, name = "DBC_ID")
    private Integer id;

    /**
     * Script des changements appliques a la base.
     */
    @Lob
    @Column(name = "DBC_CHANGELOG")
    private String changeLog;

    // Colonnes de suivi des creations
    @Column(length = 60, name = "DBC_CREATED_BY")
    private String createdBy;

    /**
     * Numeric id of the creator, kept next to the name in DBC_CREATED_BY, which holds at most 60
     * characters.
     */
    @Column(name = "DBC_CREATED_BY_ID")
    private Integer createdById;

    /**
     * Stored as a full timestamp, with both date and time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DBC_CREATED_DATE")
    private Date createdDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public Integer getCreatedById() {
        return createdById;
    }

    @Override
    public void setCreatedById(Integer createdById) {
        this.createdById = createdById;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
