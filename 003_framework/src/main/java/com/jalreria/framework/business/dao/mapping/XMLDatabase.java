/*
 * Binds the root `<database>` element through JAXB, collecting each `<table>` child of the
 * `<tables>` wrapper as an XMLTable. The constructor starts the list empty, so getTables never
 * returns null on a new instance.
 */
package com.jalreria.framework.business.dao.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "database")
public class XMLDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Collection<XMLTable> tables;

	public XMLDatabase() {
		super();
		setTables(new ArrayList<XMLTable>());
	}

	@XmlElement(name = "table")
	@XmlElementWrapper(name = "tables")
	public Collection<XMLTable> getTables() {
		return this.tables;
	}

	public void setTables(Collection<XMLTable> tables) {
		this.tables = tables;
	}
}
