/*
 * Persists a société as a row of cxs_societe, with an optional owned agence, an optional parent
 * société for the IHierarchy tree, a logo reference, and the ITrackChanges audit fields. The email
 * exposed through IHasEmail is not stored here but read from the agence. clearForList shrinks the
 * parent to an id-and-name copy and points the agence back at this object, while clearForDetail
 * leaves the graph unchanged.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;
import com.jalreria.framework.shared.info.interfaces.IHasImage;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;
import com.jalreria.framework.shared.info.interfaces.ITrackChanges;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity @Table(name = "cxs_societe")
public class CxsSocieteInfo implements Serializable, ICXInfo, IClearDetails,
		ITrackChanges, IHasImage, IHasEmail, IHierarchy<CxsSocieteInfo> {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids are drawn from the CxsSociete_id row of the shared cxs_pkvalues table, one per insert,
	 * since allocationSize is 1.
	 */
	@Id @GeneratedValue(generator = "CxsSociete_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsSociete_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsSociete_id", allocationSize = 1, initialValue = 1)
	@Column(name = "SOC_ID", nullable = false)
	private Integer    id;

	/**
	 * The unique index means two sociétés cannot share a nom, so saving a name already in the
	 * table fails at the database.
	 */
	@Column(name = "SOC_NOM", length = 50, nullable = false)
	@Index(name = "SOC_NOM", unique = true)
	private String     nom;

	@Column(name = "SOC_NOM_COMMERC", length = 50)
	private String     nomCommercial;

	@Column(name = "SOC_CODE", length = 15)
	private String     code;

	@Column(name = "SOC_APE", length = 25)
	private String     numeroAPE;

	@Column(name = "SOC_SIRET", length = 25)
	private String     numeroSIRET;

	/**
	 * Holds a string of at most 50 characters in the SOC_LOGO column, not image bytes.
	 */
	@Column(name = "SOC_LOGO", length = 50)
	private String     image;

	/**
	 * The created and last-updated groups each store a name of up to 60 characters, a user id and
	 * a full timestamp, all read and written through the ITrackChanges accessors.
	 */
	@Column(name = "SOC_CREATED_BY", length = 60)
	private String     createdBy;
	@Column(name = "SOC_CREATED_BY_ID")
    private Integer    createdById;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SOC_CREATED_DATE")
	private Date       createdDate;
	
	@Column(name = "SOC_LAST_UPDATED_BY", length = 60)
	private String     lastUpdatedBy;
	@Column(name = "SOC_LAST_UPDATED_BY_ID")
    private Integer    lastUpdatedById;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SOC_LAST_UPDATED_DATE")
	private Date       lastUpdatedDate;


	/**
	 * CascadeType.ALL makes persist, merge and remove flow from the société to its agence, so the
	 * agence is saved and deleted with it.
	 */
	@OneToOne(optional = true,  cascade = CascadeType.ALL) @JoinColumn(name = "SOC_AGE_ID")
	private CxsAgenceInfo  cxsAgence;

	/**
	 * The parent link has no cascade and may be null for a top-level société.
	 */
	@ManyToOne @JoinColumn(name="SOC_PARENT_ID")
	private CxsSocieteInfo parent;


	public CxsSocieteInfo() {
	}
	/**
	 * Builds the slim copy that clearForList puts in place of the parent; every other field stays
	 * null.
	 */
	public CxsSocieteInfo(Integer id, String nom) {
		this.id  = id;
		this.nom = nom;
	}

	/**
	 * After this call the parent no longer carries its own parent, audit data or agence. If there
	 * is an agence, it is pointed back at this société, replacing any back-link to another
	 * instance.
	 */
	@Override
	public void clearForList() {
		if(getParent() != null)
			setParent(new CxsSocieteInfo(getParent().getId(), getParent().getNom()));

		if (getCxsAgence() != null)
			getCxsAgence().setCxsSociete(this);
	}

	/**
	 * Does nothing, so a detail view gets the parent and agence exactly as they were loaded.
	 */
	@Override
    public void clearForDetail() {
	}
	
	/**
	 * The hierarchy label is the bare name, without the line break and user name that
	 * CxsServiceInfo adds.
	 */
	@Override
	@Transient
	public String getHierarchyDetails() {
		return getNom();
	}
	
	/**
	 * Not a column of its own: returns null when there is no agence, otherwise whatever the agence
	 * reports as its email.
	 */
	@Override
	@Transient
	public String getEmail() {
		return getCxsAgence() == null ? null : getCxsAgence().getEmail();
	}

	// *****************************************************************************************************
	// GETTERS AND SETTERS
	// *****************************************************************************************************
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	@Override
	public CxsSocieteInfo getParent() {
		return parent;
	}
	@Override
    public void setParent(CxsSocieteInfo parent) {
		this.parent = parent;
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
	public Date getCreatedDate() {
		return createdDate;
	}
	@Override
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	@Override
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	@Override
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	@Override
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	@Override
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	
	
	public String getNomCommercial() {
		return nomCommercial;
	}
	public void setNomCommercial(String nomCommercial) {
		this.nomCommercial = nomCommercial;
	}
	
	public String getNumeroAPE() {
		return numeroAPE;
	}
	public void setNumeroAPE(String numeroAPE) {
		this.numeroAPE = numeroAPE;
	}
	
	public String getNumeroSIRET() {
		return numeroSIRET;
	}
	public void setNumeroSIRET(String numeroSIRET) {
		this.numeroSIRET = numeroSIRET;
	}
	public CxsAgenceInfo getCxsAgence() {
		return cxsAgence;
	}
	public void setCxsAgence(CxsAgenceInfo cxsAgence) {
		this.cxsAgence = cxsAgence;
	}
	@Override
    public String getImage() {
		return image;
	}
	@Override
    public void setImage(String image) {
		this.image = image;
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
    public Integer getLastUpdatedById() {
	    return lastUpdatedById;
    }
	@Override
    public void setLastUpdatedById(Integer lastUpdatedById) {
	    this.lastUpdatedById = lastUpdatedById;
    }
	
	
}
