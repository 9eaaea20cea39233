/*
 * Persists a service as a row of the cxs_service table. Each service is tied to a required
 * société, an optional address that it owns through cascading, an optional parent service that
 * builds a tree, and an optional responsible user. clearForList and clearForDetail trim the linked
 * objects: the parent is cut down to a three-field copy and the société is passed to its own
 * clearForList. getHierarchyDetails, hierarchyTitle and hierarchyIds serve the IHierarchy view of
 * that tree.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasAdresse;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;

import java.io.Serializable;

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
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity @Table(name = "cxs_service")
public class CxsServiceInfo  implements Serializable, ICXInfo, IClearDetails, IHasAdresse, IHierarchy<CxsServiceInfo> {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the shared cxs_pkvalues table, in the row whose PK_NAME is CxsService_id. With
	 * allocationSize 1, each new service reads and advances that row once, so no ids are held in
	 * reserve.
	 */
	@Id @GeneratedValue(generator = "CxsService_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsService_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsService_id", allocationSize = 1, initialValue = 1)
	@Column(name = "SER_ID", nullable = false)
	private Integer          id;

	@Index(name = "SER_NOM")
	@Column(name = "SER_NOM", length = 50, nullable = false)
	private String           nom;

	@Column(name = "SER_CODE", length = 50)
	private String           code;

	@Column(name = "SER_DESCRIPTION", length = 50)
	private String           description;

	@Column(name = "SER_EMAIL", length = 100)
	private String           email;

	@Column(name = "SER_ACTIF")
	private Integer          actif;

	/**
	 * Both hierarchy columns are stored strings set only through their setters in this class. They
	 * are indexed for lookups and capped at 250 and 150 characters.
	 */
	@Index(name = "SER_HIERARCHY_TITLE")
	@Column(name = "SER_HIERARCHY_TITLE", length = 250)
	private String           hierarchyTitle;

	@Index(name = "SER_HIERARCHY_IDS")
	@Column(name = "SER_HIERARCHY_IDS", length = 150)
	private String           hierarchyIds;
	
	@ManyToOne(optional = false) @JoinColumn(name = "SER_SOC_ID")
	private CxsSocieteInfo   cxsSociete;

	/**
	 * With CascadeType.ALL, persisting, merging or removing the service does the same to its
	 * address, so the address belongs to this one service.
	 */
	@OneToOne(optional = true, cascade = CascadeType.ALL) @JoinColumn(name = "SER_ADR_ID")
	private CxsAdresseInfo   cxsAdresse;
	
	/**
	 * The parent link has no cascade, so a parent is not saved along with the child that points at
	 * it.
	 */
	@ManyToOne @JoinColumn(name="SER_PARENT_ID")
	private CxsServiceInfo  parent;
	
	@ManyToOne(optional = true)  @JoinColumn(name="SER_UTI_ID")
	private CxsUtilisateurInfo responsable;
	

	public CxsServiceInfo() {
	}
	

	/**
	 * Builds the slim copy used for parents in clearForList and clearForDetail. Every other field,
	 * including the société and parent links, stays null.
	 */
	public CxsServiceInfo(Integer id, String nom, String hierarchyTitle) {
		this.id  = id;
		this.nom = nom;
		this.hierarchyTitle = hierarchyTitle;
	}

	/**
	 * Replaces the parent with a new instance that carries only its id, nom and hierarchyTitle, so
	 * the grandparent chain is dropped. Replaces the responsible user with a new instance built
	 * from its id, nom and prenom. The société is kept but runs its own clearForList.
	 */
	@Override
	public void clearForList() {
		if (getParent() != null)
			setParent(new CxsServiceInfo(getParent().getId(), getParent().getNom(), getParent().getHierarchyTitle()));
		
		if (getResponsable() != null)
		   setResponsable(new CxsUtilisateurInfo(getResponsable().getId(), getResponsable().getNom(), getResponsable().getPrenom()));
		
		if (getCxsSociete() != null)
			getCxsSociete().clearForList();
	}

	/**
	 * Trims the parent the same way as clearForList. Unlike clearForList, it keeps the responsible
	 * user's own object and calls its clearForList instead of swapping in a three-field copy.
	 */
	@Override
	public void clearForDetail() {
		if (getParent() != null)
			setParent(new CxsServiceInfo(getParent().getId(), getParent().getNom(), getParent().getHierarchyTitle()));
		
		if (getResponsable() != null)
			getResponsable().clearForList();
			
		if(getCxsSociete() != null)
			getCxsSociete().clearForList();
			
		
	}

	
	/**
	 * Returns the name alone when there is no responsible user. Otherwise it appends an HTML line
	 * break and the user's complete name in parentheses: a service named Ventes whose user's
	 * complete name is N gives "Ventes<br>(N)".
	 */
	@Override
	@Transient
	public String getHierarchyDetails() {
		if (getResponsable() == null)
			return getNom();
		else
			return getNom() + "<br>(" + getResponsable().getCompleteName() + ")";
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
	public String getDescription() {
		return description;
	}
    public void setDescription(String description) {
    	this.description = description;
    }
	public String getEmail() {
		return email;
	}
    public void setEmail(String email) {
    	this.email = email;
    }
	/**
	 * A null actif is reported as 1, while the field itself stays null until a setter stores a
	 * value.
	 */
	public Integer getActif() {
		return actif==null ? 1 : actif;
	}
    public void setActif(Integer actif) {
    	this.actif = actif;
    }

    public void setCxsSociete(CxsSocieteInfo cxsSociete) {
		this.cxsSociete = cxsSociete;
	}
    public CxsSocieteInfo getCxsSociete() {
		return cxsSociete;
	}

	@Override
    public void setCxsAdresse(CxsAdresseInfo cxsAdresse) {
		this.cxsAdresse = cxsAdresse;
	}
	@Override
    public CxsAdresseInfo getCxsAdresse() {
		return cxsAdresse;
	}

	@Override
    public void setParent(CxsServiceInfo parent) {
		this.parent = parent;
	}
	@Override
    public CxsServiceInfo getParent() {
		return parent;
	}
	
	public void setResponsable(CxsUtilisateurInfo responsable) {
		this.responsable = responsable;
	}
	public CxsUtilisateurInfo getResponsable() {
		return responsable;
	}
	public String getHierarchyTitle() {
		return hierarchyTitle;
	}
	public void setHierarchyTitle(String hierarchyTitle) {
		this.hierarchyTitle = hierarchyTitle;
	}
	public String getHierarchyIds() {
		return hierarchyIds;
	}
	public void setHierarchyIds(String hierarchyIds) {
		this.hierarchyIds = hierarchyIds;
	}
	
}
