package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Paramètres nécessaires au traitement d'une PortletCrossTab
 * Les colonnes correspondent aux valeurs à extraire de l'objet, alors que
 * les lignes correspondent aux différentes classes de valeurs (par exemple, les pays...)
 * classsifiées par la classe (où elle est toujours jointe)
 */
public class PortletCrossTabInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String countObjectName;			// nom de la méthode commune de comptage à utiliser
	private List<PortletCrossTabValue> values;	// le détail des valeurs à extraire
	private String linkProperty;			// la propriété utilisée pour joindre la classe, soit directement de la classe, soit minimalement de l'élément de la liste (utilisé uniquement s'il y a un GROUP BY).
	private String colProperty;				// le nom de la propriété col (quand il y a des agrégations)
	private String rowProperty;				// le nom de la propriété row (quand il y a des agrégations)
	/**
	 * Defaults to 50 when not set.
	 */
	private int largeurCols = 50;			// si plusieurs colonnes prévues, largeur de chaque col sinon totalité de l'espace disponible

	public String getCountObjectName() {
		return countObjectName;
	}
	/**
	 * The setters return this so calls can be chained while building the configuration.
	 */
	public PortletCrossTabInfo setCountObjectName(String countObjectName) {
		this.countObjectName = countObjectName;
		return this;
	}
	
	public String getColProperty() {
		return colProperty;
	}
	public PortletCrossTabInfo setColProperty(String colProperty) {
		this.colProperty = colProperty;
		return this;
	}
	
	public String getRowProperty() {
		return rowProperty;
	}
	public PortletCrossTabInfo setRowProperty(String rowProperty) {
		this.rowProperty = rowProperty;
		return this;
	}
	
	public String getLinkProperty() {
		return linkProperty;
	}
	public PortletCrossTabInfo setLinkProperty(String linkProperty) {
		this.linkProperty = linkProperty;
		return this;
	}
	
	public int getLargeurCols() {
		return largeurCols;
	}
	public PortletCrossTabInfo setLargeurCols(int largeurCols) {
		this.largeurCols = largeurCols;
		return this;
	}
	
	public List<PortletCrossTabValue> getValues() {
		return values;
	}
	/**
	 * Breaks the chaining pattern used by the other setters: it returns void and stores the list
	 * as given, without copying it.
	 */
	public void setValues(List<PortletCrossTabValue> values) {
		this.values = values;
	}
	
	/**
	 * Creates the list lazily, so getValues() returns null until a first value has been added or
	 * set.
	 */
	public PortletCrossTabInfo addValue(PortletCrossTabValue newValue) {
		if (this.values == null) this.values = new ArrayList<PortletCrossTabValue>();
		this.values.add(newValue);
		return this;
	}
	
}
