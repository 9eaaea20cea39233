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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

/**
 * One database upgrade: the module upgraded (the framework or the application), the version it
 * was brought to, when and by whom. The newest row of a module gives the version of its schema.
 */
@Entity
@Table(name = "cxs_application_version")
public class CxsApplicationVersionInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsApplicationVersion_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsApplicationVersion_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsApplicationVersion_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsApplicationVersion_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "APV_ID")
	private Integer id;

	/**
	 * Indexed because rows are looked up per module.
	 */
	@Column(length = 50, name = "APV_MODULE")
	@Index(name = "APV_MODULE")
	private String module;

	/**
	 * Stored as text, so ordering on this column is lexical ("1.10" sorts before "1.9"). The
	 * newest row has to be chosen by date or id instead.
	 */
	@Column(length = 50, name = "APV_VERSION")
	private String version;

	/**
	 * TIMESTAMP keeps the time of day, so two upgrades made on the same day still have an order.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "APV_DATE")
	private Date date;

	/**
	 * Up to 60 characters, like the created-by columns of the tracked tables.
	 */
	@Column(length = 60, name = "APV_USER")
	private String user;

	public CxsApplicationVersionInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
