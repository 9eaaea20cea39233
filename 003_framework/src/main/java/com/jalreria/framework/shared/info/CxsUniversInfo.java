/*
 * Persists a univers, a uniquely named set of restrictions stored as CxsUniversDetailInfo rows.
 * The univers controls the lifecycle of its details and adds them through addRestriction. It also
 * keeps each detail's back-link set, because the detail side writes the foreign key.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity 
@Table(name = "cxs_univers")
public class CxsUniversInfo implements Serializable, ICXInfo, IClearDetails {
	private static final long serialVersionUID = 1L;

	@Id @GeneratedValue(generator = "CxsUnivers_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsUnivers_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsUnivers_id", allocationSize = 1, initialValue = 1)
	@Column(name = "UNI_ID", nullable = false)
	private Integer         id;

	/**
	 * The unique index rejects, at the database, a second univers with the same nom.
	 */
	@Column(name = "UNI_NOM", length = 50, nullable = false)
	@Index(name = "UNI_NOM", unique = true)
	private String  nom;
	

	/**
	 * The foreign key lives on the detail's cxsUnivers field. Cascade ALL saves and deletes
	 * details with the univers, and orphanRemoval deletes any detail removed from this collection.
	 */
	@OneToMany(mappedBy="cxsUnivers", cascade = CascadeType.ALL, orphanRemoval=true) 
	private Collection<CxsUniversDetailInfo> restrictions;
	
	
	/**
	 * Sets the back-link before adding, because a detail without it would be saved with no
	 * univers. A detail already present, as judged by equals, is left alone and its link is not
	 * reset.
	 */
	public void addRestriction(CxsUniversDetailInfo field) {
		if (!getRestrictions().contains(field)) {
			field.setCxsUnivers(this);
			getRestrictions().add(field);
		}
	}

	/**
	 * Nulling the field drops every detail from the object; the getter later returns a new empty
	 * list.
	 */
	@Override
    public void clearForList() {
		setRestrictions(null);
    }
	/**
	 * Re-points every detail at this object and copies them into a new ArrayList that replaces the
	 * previous collection.
	 */
	@Override
    public void clearForDetail() {
		Collection<CxsUniversDetailInfo> newRestrictions = new ArrayList<CxsUniversDetailInfo>();
		for (CxsUniversDetailInfo ligneInfo : getRestrictions()) {
			ligneInfo.setCxsUnivers(this);
			newRestrictions.add(ligneInfo);
		}
		setRestrictions(newRestrictions);
	}
	
	
	@Override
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
	
	public Collection<CxsUniversDetailInfo> getRestrictions() {
		if(restrictions == null)
			restrictions = new ArrayList<CxsUniversDetailInfo>();
	    return restrictions;
    }
	public void setRestrictions(Collection<CxsUniversDetailInfo> restrictions) {
    	this.restrictions = restrictions;
    }

}
