package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasGenericParent;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

/**
 * A key given out in mail links (participate, unsubscribe, profile activation): the MD5 hash of
 * value, which names the object (parentType, parentId) the link acts on.
 */
@Entity
@Table(name = "cxs_md5")
public class CxsMD5Info implements Serializable, ICXInfo, IHasGenericParent {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsMD5_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsMD5_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsMD5_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsMD5_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "MD5_ID")
	private Integer id;

	// MD5 hash of value, in hexadecimal
	@Column(length = 32, name = "MD5_KEY")
	@Index(name = "MD5_KEY")
	private String key;

	/**
	 * The text that is hashed to produce key. Up to 250 characters.
	 */
	@Column(length = 250, name = "MD5_VALUE")
	private String value;

	/**
	 * The owner columns are not indexed, unlike key, because links are resolved by key.
	 */
	@Column(length = 50, name = "MD5_PARENT_TYPE")
	private String parentType;

	@Column(name = "MD5_PARENT_ID")
	private Integer parentId;

	public CxsMD5Info() {
		super();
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

	/**
	 * Nothing here computes the key from value; the caller must keep key equal to the MD5 of
	 * value. The index is not unique, so storing the same value twice gives two rows with one key.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Changing the value does not update key.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getParentType() {
		return parentType;
	}

	@Override
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	@Override
	public Integer getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
}
