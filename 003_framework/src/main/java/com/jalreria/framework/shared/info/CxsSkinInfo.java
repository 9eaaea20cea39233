/*
 * Persists a skin, a titled grouping linked many-to-many to custom screens through the
 * cxs_skin_custom_screen join table. The getter creates the screen collection lazily, clearForList
 * empties it, and clearForDetail rebuilds it as a plain ArrayList of trimmed screens.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity 
@Table(name = "cxs_skin")
public class CxsSkinInfo implements Serializable, ICXInfo, IClearDetails {
	private static final long serialVersionUID = 1L;

	public static final String RECH_CUS_ID = "customScreenId";
	
	@Id @GeneratedValue(generator = "CxsSkin_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsSkin_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsSkin_id", allocationSize = 1, initialValue = 1)
	@Column(name = "SKI_ID", nullable = false)
	private Integer id;

	@Column(name = "SKI_TITLE", length = 50)
	private String  title;

	/**
	 * This side owns the join table: SKI_ID holds the skin's id and CUS_ID the screen's id, and
	 * changes to this collection write the join rows.
	 */
	@ManyToMany @JoinTable(name = "cxs_skin_custom_screen",
			               joinColumns        = @JoinColumn(name = "SKI_ID"),
			               inverseJoinColumns = @JoinColumn(name = "CUS_ID"))
	private Collection<CxsCustomScreenInfo> cxsCustomScreens;
	
	
	/**
	 * Copies only the title; the id and screen links of copyMe are not carried over.
	 */
	public void initFrom(CxsSkinInfo copyMe) {
		setTitle(copyMe.getTitle());
    }
	
	/**
	 * Setting the collection to null drops every screen from the object; a later
	 * getCxsCustomScreens call returns a fresh empty list instead of null.
	 */
	@Override
	public void clearForList() {
		setCxsCustomScreens(null);
	}
	/**
	 * Iterates through the getter, so a null collection yields an empty list. Each screen runs its
	 * own clearForList, and the same instances are gathered into a new ArrayList that replaces
	 * whatever collection was set before.
	 */
	@Override
	public void clearForDetail() {
		Collection<CxsCustomScreenInfo> newCxsCustomScreenInfos = new ArrayList<CxsCustomScreenInfo>();
		for (CxsCustomScreenInfo cxsCustomScreenInfos : getCxsCustomScreens()) {
			cxsCustomScreenInfos.clearForList();
			newCxsCustomScreenInfos.add(cxsCustomScreenInfos);
		}
		setCxsCustomScreens(newCxsCustomScreenInfos);
	}

		
	/**
	 * Skips a screen that the collection already contains, as judged by the element's equals; the
	 * getter ensures there is a list to add to.
	 */
	public void addCxsCustomScreenInfos(CxsCustomScreenInfo cxsCustomScreenInfo) {
		if (!getCxsCustomScreens().contains(cxsCustomScreenInfo))
			getCxsCustomScreens().add(cxsCustomScreenInfo);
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

	public Collection<CxsCustomScreenInfo> getCxsCustomScreens() {
		cxsCustomScreens = cxsCustomScreens == null ? new ArrayList<CxsCustomScreenInfo>() : cxsCustomScreens;
		return cxsCustomScreens;
	}

	public void setCxsCustomScreens(Collection<CxsCustomScreenInfo> cxsCustomScreens) {
		this.cxsCustomScreens = cxsCustomScreens;
	}
	
}
