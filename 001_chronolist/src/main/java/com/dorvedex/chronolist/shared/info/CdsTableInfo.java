package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;
import com.jalreria.framework.shared.info.interfaces.ITrackChanges;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Index;

/**
 * Classe d'echanges entre le client et le serveur Jalreria ExtendedSchemaTables
 * Donnees liees a la table
 *
 */
@Entity
@Table(name = "cds_tables")
public class CdsTableInfo implements Serializable, ITrackChanges, IClearDetails, ICustomTableInfo {

    private static final long serialVersionUID = 1L;

    /*
     * Prefixe des noms de tables SQL CDS utilisateur
     */
    public final static String USER_DEFINED_TABLE_PREFIX = "CDE_";

    private final static String USER_DEFINED_TRACE_PREFIX = "_TRACE";

    /**
     * Cle primaire technique (prise dans la table cxs_pkvalues)
     */
    @Id
    @GeneratedValue(generator = "CdsTable_GEN", strategy = GenerationType.TABLE)
    @TableGenerator(
            name = "CdsTable_GEN",
            table = "cxs_pkvalues",
            pkColumnName = "PK_NAME",
            valueColumnName = "PK_VALUE",
            pkColumnValue = "CdsTable_id",
            allocationSize = 1,
            initialValue = 1)
    @Column(nullable = false, name = "TAB_ID")
    private Integer id;

    /**
     * Nom de la table en base.
     */
    @Column(length = 30, name = "TAB_NOM_DB", nullable = true)
    @Index(name = "TAB_NOM_DB", unique = false)
    private String nomDB;


    /**
     * Nom de la table dans l'application.
     */
    @Column(length = 30, name = "TAB_NOM_APP", nullable = false)
    @Index(name = "TAB_NOM_APP", unique = true)
    private String nomAPP;

    /**
     * Descriction
     */
    @Column(length = 250, name = "TAB_DESCRIPTION")
    private String description;

    /**
     * Indicateur de suppression. 0 = non, 1= oui
     */
    @Column(name = "TAB_MARK_AS_DELETED")
    private Integer markAsDeleted;

    /**
     * Numero de version en BD.
     */
    @Column(name = "TAB_VERSION_DB")
    private Integer versionDB = 0;

    /**
     * Numero de version application
     */
    @Column(name = "TAB_VERSION_APP")
    private Integer versionAPP = 1;

    /**
     * Nom du champ a selectionner dans 'Title' des ligne de tables dynamiques.
     */
    @Column(length = 100, name = "TAB_TITLE_FIELD")
    private String titleField;

    /**
     * Nom du champ servant a la recherche des lignes de table dynamique.
     */
    @Column(length = 100, name = "TAB_RECH_FIELD")
    private String rechField;

    /*
     * Id of child table if exists.
     */
    @Column(name = "TAB_CHILD_ID")
    private Integer childTableId;


    // Colonnes de suivi des creations et mises a jour
    @Column(length = 60, name = "TAB_CREATED_BY")
    private String createdBy;

    @Column(name = "TAB_CREATED_BY_ID")
    private Integer createdById;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TAB_CREATED_DATE")
    private Date createdDate;

    @Column(length = 60, name = "TAB_LAST_UPDATED_BY")
    private String lastUpdatedBy;

    @Column(name = "TAB_LAST_UPDATED_BY_ID")
    private Integer lastUpdatedById;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TAB_LAST_UPDATED_DATE")
    private Date lastUpdatedDate;

    /**
     * Les fields de la tables
     */
    @OneToMany(mappedBy = "cdsTable", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id ASC")
    private Collection<CdsTableFieldInfo> fields;

    /**
     * Construction et initialisation
     */
    public CdsTableInfo() {
        super();
        // Valeurs par defaut
        markAsDeleted = 0;
    }

    /**
     * Ajout un field si nouveau
     * @param field le field à inclure
     */
    public void addField(CdsTableFieldInfo field) {
        // Duplicates are detected through the collection's contains, so equality of
        // CdsTableFieldInfo decides; a field already present is left untouched and its back
        // reference is not reset.
        if (!this.getFields().contains(field)) {
            // The back reference must be set before persisting because the relation is mappedBy
            // "cdsTable"; without it the field row is saved with no owning table.
            field.setCdsTable(this);
            this.getFields().add(field);
        }
    }

    /**
     * Initialisation depuis une autre table, partielle
     * @param copyMe La copie "source" d'ou recopier les valeurs.
     */
    public void initFrom(CdsTableInfo copyMe) {
        // Only descriptive and version values are copied; id, audit columns, child table id and
        // the fields collection are kept from this instance, so the copy can be merged onto an
        // existing row.
        this.setNomAPP(copyMe.getNomAPP());
        this.setNomDB(copyMe.getNomDB());
        this.setTitleField(copyMe.getTitleField());
        this.setRechField(copyMe.getRechField());
        this.setDescription(copyMe.getDescription());
        this.setVersionDB(copyMe.getVersionDB());
        this.setVersionAPP(copyMe.getVersionAPP());
        // The source getter turns a null flag into 0, so the copy never receives null here.
        this.setMarkAsDeleted(copyMe.getMarkAsDeleted());
    }

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.shared.info.interfaces.IClearDetails#clearForList()
     */
    @Override
    public void clearForList() {
        // Dropping the collection keeps list results light; a later getFields call then returns a
        // fresh empty list, not the stored fields.
        setFields(null);
    }

    /*
     * (non-Javadoc)
     * @see com.jalreria.framework.shared.info.interfaces.IClearDetails#clearForDetail()
     */
    @Override
    public void clearForDetail() {
        // The fields are moved into a plain ArrayList and each one is pointed back at this table,
        // so the detail copy holds its own list with parent links set.
        Collection<CdsTableFieldInfo> newFields = new ArrayList<CdsTableFieldInfo>();
        for (CdsTableFieldInfo ligneInfo : getFields()) {
            ligneInfo.setCdsTable(this);
            newFields.add(ligneInfo);
        }
        setFields(newFields);
    }

    /**
     * Obtenir l'Id
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Etablir l'Id
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * Description.
     * @return La description
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Indicateur de suppression. 0 = non, 1= oui
     * @return Indicateur de suppression.
     */
    public Integer getMarkAsDeleted() {
        // A null flag is read as 0, meaning not deleted, so callers can compare without a null
        // check.
        return markAsDeleted == null ? 0 : markAsDeleted;
    }

    /**
     * Indicateur de suppression. 0 = non, 1= oui
     */
    public void setMarkAsDeleted(Integer markAsDeleted) {
        this.markAsDeleted = markAsDeleted;
    }

    /**
     * Numero de version en BD.
     * @return Numero de version BD
     */
    public Integer getVersionDB() {
        return versionDB;
    }

    /**
     * Numero de version en BD.
     */
    public void setVersionDB(Integer versionDB) {
        this.versionDB = versionDB;
    }

    /**
     * Numero de version en application.
     * @return Numero de version application
     */
    public Integer getVersionAPP() {
        return versionAPP;
    }

    /**
     * Numero de version en application.
     */
    public void setVersionAPP(Integer versionAPP) {
        this.versionAPP = versionAPP;
    }

    /**
     * Utilisateur créateur
     * @return Auteur de création
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Etablir l'utilisateur créateur
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Id utilisateur créateur
     * @return id Auteur de création
     */
    public Integer getCreatedById() {
        return createdById;
    }

    /**
     * Etablir l'id de l'utilisateur créateur
     */
    public void setCreatedById(Integer createdById) {
        this.createdById = createdById;
    }

    /**
     * Date de création
     * @return la date de création
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Etablir la date de création
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Dernier auteur de maj
     * @return l'auteur de mise a jour
     */
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * Etablir le dernier auteur de maj
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Id utilisateur de derniere maj
     * @return id Auteur de derniere maj
     */
    public Integer getLastUpdatedById() {
        return lastUpdatedById;
    }

    /**
     * Etablir l'id de l'utilisateur de derniere maj
     */
    public void setLastUpdatedById(Integer lastUpdatedById) {
        this.lastUpdatedById = lastUpdatedById;
    }

    /**
     * Date de derniere mise a jour
     * @return la date derniere maj
     */
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    /**
     * Etablir la date derniere mise a jour
     */
    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /**
     * Les proprietes de la table
     * @return la liste des fields valorisees
     */
    public Collection<CdsTableFieldInfo> getFields() {
        // Lazily created so callers can always add or iterate; note that this replaces a null set
        // by clearForList.
        if (fields == null) {
            fields = new ArrayList<CdsTableFieldInfo>();
        }
        return fields;
    }

    /**
     * Etablir les fields
     * @param fields les fields pour l'affectation
     */
    public void setFields(Collection<CdsTableFieldInfo> fields) {
        this.fields = fields;
    }

    /**
     * Get table name
     * @param nom table's short_name
     * @return a name prefixed and capitalized
     */
    public static String getTableName(String nom) {
        // Example: "client" gives "CDE_CLIENT". A null name throws NullPointerException. Upper
        // casing follows the default locale.
        return CdsTableInfo.USER_DEFINED_TABLE_PREFIX + nom.toUpperCase();
    }

    /**
     * Get table tracking name
     * @param nom table's short_name
     * @return a name prefixed, capitalized with TRACE suffix
     */
    public static String getTableTraceName(String nom) {
        // Example: "client" gives "CDE_CLIENT_TRACE"; the constant, though named as a prefix, is
        // appended as a suffix.
        return getTableName(nom) + CdsTableInfo.USER_DEFINED_TRACE_PREFIX;
    }

    /**
     * Établit la version courante comme étant celle utilisé en base.
     */
    public void upgradeDBVersionToAPP() {
        // Marks the application definition as the one now in the database: the table version and
        // each field's name, type, length and trace flag are copied from the APP side to the DB
        // side.
        setVersionDB(getVersionAPP());
        for (CdsTableFieldInfo tableFieldsInfo : getFields()) {
            tableFieldsInfo.setNameDB(tableFieldsInfo.getNameAPP());
            tableFieldsInfo.setDataTypeDB(tableFieldsInfo.getDataTypeAPP());
            tableFieldsInfo.setDataLengthDB(tableFieldsInfo.getDataLengthAPP());
            tableFieldsInfo.setTraceItDB(tableFieldsInfo.getTraceItAPP());
        }
    }

    /**
     * @return the titleField
     */
    public String getTitleField() {
        return titleField;
    }

    /**
     * @param titleField the titleField to set
     */
    public void setTitleField(String titleField) {
        this.titleField = titleField;
    }

    /**
     * @return the rechField
     */
    public String getRechField() {
        return rechField;
    }

    /**
     * @param rechField the rechField to set
     */
    public void setRechField(String rechField) {
        this.rechField = rechField;
    }

    /**
     * @return the childTableId
     */
    public Integer getChildTableId() {
        return childTableId;
    }

    /**
     * @param childTableId the childTableId to set
     */
    public void setChildTableId(Integer childTableId) {
        this.childTableId = childTableId;
    }



    /**
     * Obtenir le nom persistent de la table en base.
     * @return nomDB
     */
    public String getNomDB() {
        return nomDB;
    }

    /**
     * Etablir le nom persistent de la table en base.
     * @param nomDB Le nom a affecter
     */
    public void setNomDB(String nomDB) {
        this.nomDB = nomDB;
    }

    /**
     * Obtenir le nom de la table dans l'application.
     * @return nomAPP
     */
    public String getNomAPP() {
        return nomAPP;
    }

    /**
     * Etablir le nom de la table dans l'application.
     * @param nomAPP le nom a affecter
     */
    public void setNomAPP(String nomAPP) {
        this.nomAPP = nomAPP;
    }

    @Override
    public Collection<ICustomFieldInfo> getCustomFields() {
        // Returns a new list, so adding or removing through it does not change the table's fields;
        // the elements themselves are shared.
        return new ArrayList<ICustomFieldInfo>(getFields());
    }

    @Override
    public void removeField(String fieldName) {
        // Iterates a copy so the removal does not disturb the loop; only the first field with that
        // application name is removed. A field with a null application name throws
        // NullPointerException.
        for (CdsTableFieldInfo fieldInfo : new ArrayList<CdsTableFieldInfo>(getFields())) {
            if (fieldInfo.getNameAPP().equals(fieldName)) {
                getFields().remove(fieldInfo);
                break;
            }
        }
    }

    @Override
    public Integer getIsMapped() {
        // This table type always reports as not mapped, with an empty mapping description.
        return 0;
    }

    @Override
    public String getMappingDescription() {
        return "";
    }


}
