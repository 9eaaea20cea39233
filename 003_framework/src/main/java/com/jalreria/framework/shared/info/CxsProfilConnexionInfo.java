/*
 * JPA entity for table cxs_profil_connexion that records one session per row: the logon id, logon
 * and logout timestamps and the remote IP. The id comes from the shared cxs_pkvalues table, one
 * value per insert. Only the logon id is required; both dates and the IP may be null, so a row
 * whose logout is not yet known can still be saved. initFrom copies just the logon id.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cxs_profil_connexion")
public class CxsProfilConnexionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	@GeneratedValue(generator = "CxsProfilConnexion_GEN", strategy = GenerationType.TABLE)
	@Id
	@TableGenerator(name = "CxsProfilConnexion_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsProfilConnexion_id", allocationSize = 1, initialValue = 1)
	@Column(name = "PRC_ID", nullable = false)
	private Integer id ;
	/**
	 * Required and limited to 50 characters, with no index, so many rows may share one logon id.
	 */
	@Column(name="PRC_LOGON_ID", length=50, nullable=false)
	private String logonID ;
	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "PRC_DATE_LOGON")
	private Date dateLogon ;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "PRC_DATE_LOGOUT")
	private Date dateLogout ;
	@Column(name="PRC_REMOTE_IP", length=50)
	private String remoteIP ;
	
	/**
	 * Only the logon id is copied; the id, both dates and the remote IP stay as they were on this
	 * instance.
	 */
	public void initFrom(CxsProfilConnexionInfo copyMe) 
	{
		setLogonID(copyMe.getLogonID());
	}

	public Integer getId()
	{
		return this.id ;
	}
	
	public void setId (final Integer id)
	{
		this.id = id ;
	}
	
	public String getLogonID()
	{
		return this.logonID ;
	}
	
	public void setLogonID (final String logonID)
	{
		this.logonID = logonID ;
	}

	public Date getDateLogon()
	{
		return this.dateLogon ;
	}
	
	public void setDateLogon (final Date dateLogon)
	{
		this.dateLogon = dateLogon ;
	}

	public Date getDateLogout()
	{
		return this.dateLogout ;
	}
	
	public void setDateLogout (final Date dateLogout)
	{
		this.dateLogout = dateLogout ;
	}

	public String getRemoteIP()
	{
		return this.remoteIP ;
	}
	
	public void setRemoteIP (final String remoteIP)
	{
		this.remoteIP = remoteIP ;
	}
}
