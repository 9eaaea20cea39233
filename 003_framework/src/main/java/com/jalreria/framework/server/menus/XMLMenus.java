/*
 * JAXB root for the menus XML: each "menu" element becomes an XMLMenuDesc in mainMenus, which
 * MenusConfig fills when loading.
 */
package com.jalreria.framework.server.menus;

import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "menus")
public class XMLMenus implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Collection<XMLMenuDesc> mainMenus;
		
	
	public XMLMenus() {
		// Starting with an empty list keeps mainMenus non-null when there are no menu elements or
		// loading fails.
		setMainMenus(new ArrayList<XMLMenuDesc>());
	}

		
	@XmlElement(name="menu")
	public Collection<XMLMenuDesc> getMainMenus() {
		return mainMenus;
	}


	public void setMainMenus(Collection<XMLMenuDesc> mainMenus) {
		this.mainMenus = mainMenus;
	}		
	
}
