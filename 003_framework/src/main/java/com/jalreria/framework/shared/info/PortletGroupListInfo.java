package com.jalreria.framework.shared.info;

import java.io.Serializable;

public class PortletGroupListInfo implements Serializable {
	/**
	 * Keys expected in each column entry of the aggregateCols JSON.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String JSON_FUNC = "func";
	public static final String JSON_PROP = "prop";
	
	private String countObjectName;			// nom de la méthode commune de comptage à utiliser
	/**
	 * Stored unparsed. Each column entry should supply a "func" key and a "prop" key.
	 */
	private String aggregateCols;			// contenu brut : JSON définissant les colonnes. Pour chaque colonne, on a la fonction et la propriété d'agrégation.
	private String rowProperty;				// nom de la propriété sur laquelle porte le Group By
	/**
	 * Defaults to 50 when not set.
	 */
	private int largeurCols = 50;			// si plusieurs colonnes prévues, largeur de chaque col sinon totalité de l'espace disponible
	
	public String getCountObjectName() {
		return this.countObjectName;
	}
	public void setCountObjectName(String countObjectName) {
		this.countObjectName = countObjectName;
	}
	
	public String getRowProperty() {
		return this.rowProperty;
	}
	public void setRowProperty(String rowProperty) {
		this.rowProperty = rowProperty;
	}
	
	public int getLargeurCols() {
		return largeurCols;
	}
	public void setLargeurCols(int largeurCols) {
		this.largeurCols = largeurCols;
	}
	
	public String getAggregateCols() {
		return this.aggregateCols;
	}
	public void setAggregateCols(String aggregateCols) {
		this.aggregateCols = aggregateCols;
	}
}
