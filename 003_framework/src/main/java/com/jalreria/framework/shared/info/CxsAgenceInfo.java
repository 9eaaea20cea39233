/*
 * JPA entity for table cxs_agence holding a branch's name, contact fields, a required owning
 * CxsSocieteInfo and an optional address. Its id comes from a shared key table, and its two clear
 * methods trim only the linked société before the object is sent on. Plain getters and setters
 * expose every column with no checks, so the column lengths are enforced only by the database.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.IHasAdresse;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;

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

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name="cxs_agence")
public class CxsAgenceInfo implements Serializable, ICXInfo, IHasAdresse, IHasEmail, IClearDetails {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public string constant; nothing in this class reads it.
	 */
	public final static String SIEGE = "SIEGE";
	
	/**
	 * Keys come from row "CxsAgence_id" of cxs_pkvalues with allocationSize 1, so each insert
	 * reads and bumps that row once, starting at 1.
	 */
	@Id
	@GeneratedValue(generator="CxsAgence_GEN", strategy=GenerationType.TABLE)
	@TableGenerator(name="CxsAgence_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsAgence_id", allocationSize=1, initialValue=1)
	@Column(nullable=false, name="AGE_ID")
	private Integer id;
	
	/**
	 * The nom column is indexed, so lookups by name need no full table scan.
	 */
	@Column(length=50, name="AGE_NOM")
	@Index(name="AGE_NOM")
	private String nom;
	
	@Column(length=25, name="AGE_TEL")
	private String tel;
	
	@Column(length=25, name="AGE_FAX")
	private String fax;
	
	@Column(length=100, name="AGE_HTTP")
	private String http;

	@Column(length=100, name="AGE_EMAIL")
	private String email;
	
	/**
	 * optional=false makes the société mandatory, so a branch without one cannot be persisted.
	 */
	@ManyToOne(optional=false)
    @JoinColumn(name="AGE_SOC_ID")
	private CxsSocieteInfo cxsSociete;
	
	/**
	 * cascade ALL means persisting, merging or removing the branch does the same to its address
	 * row.
	 */
	@OneToOne(optional=true, cascade=CascadeType.ALL)
	@JoinColumn(name="AGE_ADR_ID")
	private CxsAdresseInfo cxsAdresse;
	
	/**
	 * The null check lets the method run on a branch whose société is not set yet.
	 */
	@Override
	public void clearForList() {
		if (this.getCxsSociete() != null) {			
			this.getCxsSociete().clearForList();
		}
	}
	
	/**
	 * Trims the société exactly as clearForList does, so detail and list results carry the same
	 * société data.
	 */
	public void clearForDetail() {
		if (this.getCxsSociete() != null) {			
			this.getCxsSociete().clearForList();
		}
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
	public String getHttp() {
		return http;
	}
	public void setHttp(String http) {
		this.http = http;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}	
	public CxsAdresseInfo getCxsAdresse() {
		return cxsAdresse;
	}
	public void setCxsAdresse(CxsAdresseInfo cxsAdresse) {
		this.cxsAdresse = cxsAdresse;
	}
	public CxsSocieteInfo getCxsSociete() {
		return cxsSociete;
	}
	public void setCxsSociete(CxsSocieteInfo cxsSociete) {
		this.cxsSociete = cxsSociete;
	}	
}
