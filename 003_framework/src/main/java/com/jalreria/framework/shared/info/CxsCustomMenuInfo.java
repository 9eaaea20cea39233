/*
 * Persistent menu entry that forms a tree through its parent link and also stores an indexed
 * hierarchyIds string. isStandardXmlMenu classifies a menu id by prefix: an id starting with
 * MENU_PREFIX or NAVIGATION_PREFIX followed by CUSTOM_PREFIX counts as custom, and any other
 * non-null id counts as standard. The remaining members map the columns of cxs_custom_menu.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;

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
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_custom_menu")
public class CxsCustomMenuInfo implements Serializable, ICXInfo, IHierarchy<CxsCustomMenuInfo> {

	/**
	 * menu begin with m+.+NAME with Name the name of a xml content MenucustomXXX
	 */
	public static final String MENU_PREFIX = "m.";
	/**
	 * n+.+role Navigation is the right panel menu in a concept
	 */
	public static final String NAVIGATION_PREFIX = "n.";
	/**
	 * custom menus have this after the menu or navigation prefix
	 */
	public static final String CUSTOM_PREFIX = "custom";

	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the CxsCustomMenu_id row of the shared cxs_pkvalues table, one value per
	 * insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCustomMenu_GEN")
	@TableGenerator(name = "CxsCustomMenu_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomMenu_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CUM_ID", nullable = false)
	private Integer id;

	@Column(name = "CUM_MENU_ID", length = 100)
	private String menuId;

	@Column(name = "CUM_TITLE_KEY", length = 100)
	private String titleKey;

	@Column(name = "CUM_ACTION", length = 250)
	private String action;

	/**
	 * A list of CxsRightsInfo separated by ; if empty visible to all
	 */
	@Column(name = "CUM_RIGHTS", length = 250)
	private String rights;

	@Column(name = "CUM_ICON", length = 100)
	private String icon;

	@Column(name = "CUM_PARAM", length = 250)
	private String param;

	@Column(name = "CUM_FILTER", length = 250)
	private String filter;

	@Column(name = "CUM_MODULE", length = 50)
	private String module;

	/**
	 * Display order
	 */
	@Column(name = "CUM_ORDER")
	private Integer order;

	@Index(name = "CUM_HIERARCHY_IDS")
	@Column(name = "CUM_HIERARCHY_IDS", length = 150)
	private String hierarchyIds;

	@ManyToOne
	@JoinColumn(name = "CUM_PARENT_ID")
	private CxsCustomMenuInfo parent;

	/**
	 * Returns false for null or for names starting with "m.custom" or "n.custom", and true
	 * otherwise. For example, "m.customSales" gives false and "m.main" gives true. startsWith is
	 * case-sensitive, so "m.Custom" counts as standard.
	 */
	public static boolean isStandardXmlMenu(final String name) {
		if (name == null || name.startsWith(MENU_PREFIX + CUSTOM_PREFIX) || name.startsWith(NAVIGATION_PREFIX + CUSTOM_PREFIX))
			return false;
		return true;
	}

	/**
	 * The hierarchy label for this node is the title key itself, returned as stored.
	 */
	@Override
	@Transient
	public String getHierarchyDetails() {
		return titleKey;
	}

	/**
	 * Applies the static check to this entry's menuId, so an entry with no menuId is reported as
	 * not standard.
	 */
	public boolean isStandardXmlMenu() {
		return isStandardXmlMenu(menuId);
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(final String titleKey) {
		this.titleKey = titleKey;
	}

	public String getAction() {
		return action;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(final String rights) {
		this.rights = rights;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(final String icon) {
		this.icon = icon;
	}

	public String getParam() {
		return param;
	}

	public void setParam(final String param) {
		this.param = param;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(final String filter) {
		this.filter = filter;
	}

	public String getModule() {
		return module;
	}

	public void setModule(final String module) {
		this.module = module;
	}

	@Override
	public CxsCustomMenuInfo getParent() {
		return parent;
	}

	@Override
	public void setParent(final CxsCustomMenuInfo parent) {
		this.parent = parent;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(final String menuId) {
		this.menuId = menuId;
	}

	public String getHierarchyIds() {
		return hierarchyIds;
	}

	public void setHierarchyIds(final String hierarchyIds) {
		this.hierarchyIds = hierarchyIds;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(final Integer order) {
		this.order = order;
	}
}
