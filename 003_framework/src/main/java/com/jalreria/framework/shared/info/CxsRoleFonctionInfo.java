/*
 * Entity for one named function granted to a role, stored in cxs_role_fonctions, with an access
 * code of up to 5 characters and ids from the shared cxs_pkvalues table. The role owns the
 * collection of these, while this side holds the ROF_ROL_ID foreign key.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity()
@Table(name = "cxs_role_fonctions")
public class CxsRoleFonctionInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(generator="CxsRoleFonction_GEN", strategy= GenerationType.TABLE)
	@TableGenerator(name="CxsRoleFonction_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsRoleFonction_id", allocationSize=1, initialValue=1)
	@Column(name="ROF_ID", nullable = false)
	private Integer id;
	
	/**
	 * Required name of up to 100 characters, indexed as ROF_NOM; CxsRoleInfo.fonctionsAsMap uses
	 * it as the map key.
	 */
	@Column(name="ROF_NOM", length = 100, nullable = false)
        @Index(name="ROF_NOM")
	private String nom;
	
	/**
	 * Must be set before saving because optional=false; CxsRoleInfo.addRoleFonction and
	 * clearForDetail set it.
	 */
	@ManyToOne(optional = false)
    @JoinColumn(name="ROF_ROL_ID")
	private CxsRoleInfo cxsRole;
        
    @Column(name="ROF_ACCESS", length = 5)
	private String access; 
	
	public CxsRoleFonctionInfo() {
		
	}
	
	/**
	 * Copies name and access only, leaving id and role as they are, so a copy made onto a new
	 * instance still needs its role set.
	 */
	public void initFrom(CxsRoleFonctionInfo copyMe) {
		setNom(copyMe.getNom());
		setAccess(copyMe.getAccess());
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public CxsRoleInfo getCxsRole() {
		return cxsRole;
	}

	public void setCxsRole(CxsRoleInfo cxsRole) {
		this.cxsRole = cxsRole;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}
	
}
