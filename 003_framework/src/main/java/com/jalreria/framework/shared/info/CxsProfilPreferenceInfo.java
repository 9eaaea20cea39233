/*
 * JPA entity for table cxs_profil_prefs that stores a preference row for a profile. Each row keeps
 * the profile id, a preference id, a large text value, an optional object id, and type, visibility
 * and default codes. The profile is referenced by a plain integer rather than a JPA relation. The
 * non-unique indexes on profile id, preference id, object id and type allow several rows with the
 * same values. initFrom copies every column except the id.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_profil_prefs")
public class CxsProfilPreferenceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Type codes stored in PRP_TYPE: two negative codes and 0 to 4. A new row defaults to
	 * TYPE_FAVORI.
	 */
	public static final int TYPE_APPLICATION_CONFIG = -2 ; 
	public static final int TYPE_PRIVATE = -1 ; 
	public static final int TYPE_FAVORI = 0 ; 
	public static final int TYPE_LIST = 1 ; 
	public static final int TYPE_PANIER = 2 ; 
	public static final int TYPE_SEARCH = 3 ; 
	public static final int TYPE_STAT = 4 ; 
	
	/**
	 * Visibility codes; a new row defaults to VISIBILITY_PERSONAL.
	 */
	public static final int VISIBILITY_PERSONAL = 0 ; 
	public static final int VISIBILITY_GENERAL = 1 ; 

	/**
	 * Default flag stored as the integer 0 or 1 rather than a boolean; a new row starts at
	 * IS_DEFAULT_NON.
	 */
	public static final int IS_DEFAULT_NON = 0 ; 
	public static final int IS_DEFAULT_OUI = 1 ; 

	public static final String APPLICATION_CONFIG_MAIL = "appConfigMail" ; 
	public static final String PROFIL_CONFIG_MAIL = "profilConfigMail" ;
	public static final String APPLICATION_NEW_EXTERN_PROFIL = "appExternProfil" ;
	
	
	/**
	 * allocationSize 100 makes the provider reserve 100 ids per trip to cxs_pkvalues, so ids left
	 * unused when the application stops are skipped and gaps appear.
	 */
	@GeneratedValue(generator = "CxsProfilPreference_GEN", strategy = GenerationType.TABLE)
	@Id
	@TableGenerator(name = "CxsProfilPreference_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsProfilPreference_id", allocationSize = 100, initialValue = 1)
	@Column(name = "PRP_ID", nullable = false)
	private Integer id ;
	
	/**
	 * A plain integer rather than a relation, so this mapping declares no foreign key and deleting
	 * a profile does not remove its preferences.
	 */
	@Column(name = "PRP_PROFILID", nullable = false)
	@Index(name = "PRP_PROFILID" )
	private Integer profilID ;
	
	/**
	 * Indexed but not unique, so a profile may hold several rows with the same preference id.
	 */
	@Column(name="PRP_PREFID", length=250, nullable=false)
	@Index(name = "PRP_PREFID" )
	private String prefID ;

	/**
	 * Mapped as a LOB with length 100000, so values larger than the other string columns can be
	 * stored.
	 */
	@Lob
	@Column(name="PRP_PREFVALUE", length=100000)
	private String prefValue ;
	
	@Column(name = "PRP_PREF_OBJID")
	@Index(name = "PRP_PREF_OBJID" )
	private Integer prefObjID ;
	
	@Column(name="PRP_TYPE")
	@Index(name = "PRP_TYPE" )
	private Integer type = TYPE_FAVORI ;

	@Column(name="PRP_VISIBILITY")
	private Integer visibility = VISIBILITY_PERSONAL ;

	@Column(name="PRP_IS_DEFAULT")
	private Integer isDefault = IS_DEFAULT_NON ;

	/**
	 * Copies all columns except the id, including type, visibility and default flag, so a copy
	 * saved on a new instance becomes a full duplicate row.
	 */
	public void initFrom(CxsProfilPreferenceInfo copyMe) 
	{
		setProfilID(copyMe.getProfilID());
		setPrefID(copyMe.getPrefID()) ;
		setPrefValue(copyMe.getPrefValue());
		setPrefObjID(copyMe.getPrefObjID());
		setType(copyMe.getType());
		setVisibility(copyMe.getVisibility());
		setIsDefault(copyMe.getIsDefault());
	}
	
	public Integer getId()
	{
		return this.id ;
	}
	
	public void setId( Integer id )
	{
		this.id = id;
	}
	
	public Integer getProfilID()
	{
		return this.profilID ;
	}
	
	public void setProfilID (final Integer profilID)
	{
		this.profilID = profilID ;
	}
	
	public String getPrefID()
	{
		return this.prefID ;
	}
	
	public void setPrefID (final String prefID)
	{
		this.prefID = prefID ;
	}
	
	public String getPrefValue()
	{
		return this.prefValue ;
	}
	
	public void setPrefValue (final String prefValue)
	{
		this.prefValue = prefValue ;
	}

	public void setPrefObjID( Integer prefObjID )
	{
		this.prefObjID = prefObjID;
	}
	
	public Integer getPrefObjID()
	{
		return prefObjID;
	}

	public Integer getType()
	{
		return type ;
	}

	public void setType( Integer type )
	{
		this.type = type;
	}

	public Integer getVisibility()
	{
		return visibility;
	}

	public void setVisibility( Integer visibility )
	{
		this.visibility = visibility;
	}

	public Integer getIsDefault()
	{
		return isDefault;
	}

	public void setIsDefault( Integer isDefault )
	{
		this.isDefault = isDefault;
	}
}
