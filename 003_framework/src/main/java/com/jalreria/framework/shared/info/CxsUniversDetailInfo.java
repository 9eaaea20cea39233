/*
 * Persists one restriction entry of a univers: the name of the object it applies to and a
 * restriction text of up to 2000 characters, linked to a required parent univers. This class is
 * the owning side of that link, so the UND_UNI_ID column is filled from the cxsUnivers field.
 * CxsUniversInfo sets that field in addRestriction and clearForDetail.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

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

@Entity 
@Table(name = "cxs_univers_detail")
public class CxsUniversDetailInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the CxsUniversDetail_id row of the shared cxs_pkvalues table, one per insert.
	 */
	@Id @GeneratedValue(generator = "CxsUniversDetail_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsUniversDetail_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsUniversDetail_id", allocationSize = 1, initialValue = 1)
	@Column(name = "UND_ID", nullable = false)
	private Integer         id;
	
	@Column(name = "UND_OBJECT_NAME",length = 50)
	private String objectName;
	
	@Column (name = "UND_RESTRICTION", length = 2000)
	private String restriction; 

	/**
	 * Must be non-null on save, so a detail created without addRestriction needs setCxsUnivers
	 * called first.
	 */
	@ManyToOne(optional = false) @JoinColumn(name = "UND_UNI_ID")
	private CxsUniversInfo cxsUnivers;
	

	@Override
    public Integer getId() {
	    return id;
    }
	public void setId(Integer id) {
    	this.id = id;
    }

	public String getObjectName() {// object (entite métier)
	    return objectName;
    }
	public void setObjectName(String objectName) {
    	this.objectName = objectName;
    }

	public CxsUniversInfo getCxsUnivers() {
	    return cxsUnivers;
    }
	public void setCxsUnivers(CxsUniversInfo cxsUnivers) {
    	this.cxsUnivers = cxsUnivers;
    }
	public String getRestriction() {
	    return restriction;
    }
	public void setRestriction(String restriction) {
    	this.restriction = restriction;
    }
}
