package com.jalreria.framework.shared.menus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One menu entry: read from the <menu> elements of a menus XML file, rebuilt from the custom menu
 * rows, and sent to the client. Nested <menu> elements are its sub-menus.
 */
public class XMLMenuDesc implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String action;
	private String titleKey;
	private String icon;
	private String param;
	private String filter;
	private String module;
	private String rights;
	
	/**
	 * Starts empty, so a leaf menu with no nested <menu> elements gives an empty collection rather
	 * than null. setSousMenus(null) undoes this.
	 */
	private Collection<XMLMenuDesc> sousMenus = new ArrayList<XMLMenuDesc>();
	
	/**
	 * Not part of the XML: set when the tree is rebuilt, on the client and from the database.
	 */
	private XMLMenuDesc parentMenu;
	
	/**
	 * JAXB needs a no-argument constructor to create each entry while unmarshalling.
	 */
	public XMLMenuDesc() {
	}

	/**
	 * Each property is an attribute of <menu>. An absent attribute leaves its field null.
	 */
	@XmlAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@XmlAttribute
	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	@XmlAttribute
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@XmlAttribute
	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	@XmlAttribute
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@XmlAttribute
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	@XmlAttribute
	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	@XmlElement(name = "menu")
	public Collection<XMLMenuDesc> getSousMenus() {
		return sousMenus;
	}

	public void setSousMenus(Collection<XMLMenuDesc> sousMenus) {
		this.sousMenus = sousMenus;
	}

	/**
	 * Keeps the back reference out of the XML. Marshalling it would loop from child to parent and
	 * back.
	 */
	@XmlTransient
	public XMLMenuDesc getParentMenu() {
		return parentMenu;
	}

	public void setParentMenu(XMLMenuDesc parentMenu) {
		this.parentMenu = parentMenu;
	}
	
}
