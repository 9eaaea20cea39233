/*
 * Persistent custom screen with its content kept as a large object, plus a title and object name.
 * It is linked to skins through a many-to-many association owned by CxsSkinInfo. initFrom copies
 * the screen's own text fields, and both clear methods drop the loaded skins.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "cxs_custom_screen")
public class CxsCustomScreenInfo implements Serializable, ICXInfo, IClearDetails {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCustomScreen_GEN")
	@TableGenerator(name = "CxsCustomScreen_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomScreen_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CUS_ID", nullable = false)
	private Integer id;

	/**
	 * Mapped as a large object so the content is not limited to an ordinary varchar column.
	 */
	@Lob
	@Column(name = "CUS_CONTENT", length = 100_000)
	private String content;

	// 50 the same than default concept
	@Column(name = "CUS_TITLE", length = 50)
	private String title;

	// 50 the same than default concept
	@Column(name = "CUS_OBJECT_NAME", length = 50)
	private String objectName;

	/**
	 * mappedBy makes CxsSkinInfo.cxsCustomScreens the owning side, so adding a skin only to this
	 * collection does not write the link; the skin side must change.
	 */
	@ManyToMany(mappedBy = "cxsCustomScreens")
	private Collection<CxsSkinInfo> skins;

	/**
	 * Copies only title, content and objectName; id and skins stay as they were on this object.
	 * copyMe must not be null.
	 */
	public void initFrom(final CxsCustomScreenInfo copyMe) {
		setTitle(copyMe.getTitle());
		setContent(copyMe.getContent());
		setObjectName(copyMe.getObjectName());
	}

	/**
	 * Sets skins to null, so the linked skins are no longer reachable from this object;
	 * clearForDetail does the same.
	 */
	@Override
	public void clearForList() {
		setSkins(null);
	}

	@Override
	public void clearForDetail() {
		clearForList();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(final String objectName) {
		this.objectName = objectName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String xmlName) {
		this.title = xmlName;
	}

	public Collection<CxsSkinInfo> getSkins() {
		return skins;
	}

	public void setSkins(final Collection<CxsSkinInfo> skins) {
		this.skins = skins;
	}

}
