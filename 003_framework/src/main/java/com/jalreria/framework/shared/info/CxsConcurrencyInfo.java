/*
 * A JPA entity holds a row of cxs_concurrency, which stores a key, a logon id, a block timestamp
 * and a remote IP. The unique index on the key allows at most one row per key value in the
 * database. initFrom copies all four data fields onto another instance and keeps that instance's
 * id.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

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

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_concurrency")
public class CxsConcurrencyInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsConcurrency_GEN")
	@TableGenerator(name = "CxsConcurrency_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsConcurrency_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CONC_ID", nullable = false)
	private Integer id;

	/**
	 * The unique index makes the database reject a second row with the same key. Callers must
	 * handle that failure on insert.
	 */
	@Column(name = "CONC_KEY", length = 100)
	@Index(name = "CONC_KEY", unique = true)	
	private String key;

	/**
	 * Required, and limited to 50 characters.
	 */
	@Column(name = "CONC_LOGON_ID", length = 50, nullable = false)
	private String logonID;

	/**
	 * Stored with both date and time, unlike the date-only expiry columns in the license entities.
	 */
	@Column(name = "CONC_BLOCK_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date blockDate;

	/**
	 * Free text of up to 40 characters. It is not parsed or checked here.
	 */
	@Column(name = "CONC_REMOTE_IP", length = 40)
	private String remoteIP;

	/**
	 * Copies every persisted field except the id. The Date reference is shared, not cloned.
	 */
	public void initFrom(CxsConcurrencyInfo copyMe) {

		setKey(copyMe.getKey());
		setLogonID(copyMe.getLogonID());
		setBlockDate(copyMe.getBlockDate());
		setRemoteIP(copyMe.getRemoteIP());
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLogonID() {
		return logonID;
	}

	public void setLogonID(String logonID) {
		this.logonID = logonID;
	}

	public Date getBlockDate() {
		return blockDate;
	}

	public void setBlockDate(Date blockDate) {
		this.blockDate = blockDate;
	}

	public String getRemoteIP() {
		return this.remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
}
