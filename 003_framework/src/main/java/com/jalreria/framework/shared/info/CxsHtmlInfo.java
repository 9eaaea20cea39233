/*
 * Persistent HTML fragment with a short title and a large content body; initFrom copies both text
 * fields from another instance while leaving the id alone.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "cxs_html")
public class CxsHtmlInfo implements Serializable, ICXInfo {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Id values are drawn one at a time from the cxs_pkvalues row keyed CxsHtml_id.
	 */
	@Id
	@GeneratedValue(generator = "CxsHtml_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsHtml_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsHtml_id", allocationSize = 1, initialValue = 1)
	@Column(name = "HTM_ID", nullable = false)
	private Integer id;
	
	@Column(name = "HTM_TITLE", length = 50)
	private String title;
	
	/**
	 * Mapped as a large object, so the body is not held to the 50-character limit used for the
	 * title; the declared length is 100000.
	 */
	@Lob @Column(name = "HTM_CONTENT", length = 100000)
	private String content;

	public void initFrom(CxsHtmlInfo copyMe) {
		setTitle(copyMe.getTitle());
		setContent(copyMe.getContent());
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
}
