package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * Paramètres nécessaires au traitement d'une Geo
 * Contient une classe sur laquelle versera une agrégation.
 * 
 * @see CxgGeoPortletUC
 */
public class PortletGeoInfo implements Serializable {
	/**
	 * countObjectName and countryTownProperty are the only values the two-argument constructor
	 * sets; the aggregate fields remain null until assigned.
	 */
	private static final long serialVersionUID = 1L;
	private String countObjectName;			// nom de la classe à compter
	private String aggregateFunction;		// nom de la fonction SQL utilisée pour agréger les valeurs (SUM, AVG)
	private String aggregateProperty;		// le nom de la propriété à agréger
	/**
	 * Country code and town code in one string separated by a semicolon, for example
	 * "country;town". Callers have to split it themselves.
	 */
	private String countryTownProperty;		// nom des propriétés, séparées par des points-virgules, correspondant aux codes des pays et des villes
	
	public PortletGeoInfo() {
		
	}
	
	public PortletGeoInfo(String countObjectName, String countryTownProperty) {
		this.countObjectName = countObjectName;
		this.setCountryTownProperty(countryTownProperty);
	}
	
	public String getCountObjectName() {
		return this.countObjectName;
	}
	public void setCountObjectName(String countObjectName) {
		this.countObjectName = countObjectName;
	}
	
	public String getAggregateFunction() {
		return this.aggregateFunction;
	}
	public void setAggregateFunction(String aggregateFunction) {
		this.aggregateFunction = aggregateFunction;
	}
	
	public String getAggregateProperty() {
		return this.aggregateProperty;
	}
	public void setAggregateProperty(String aggregateProperty) {
		this.aggregateProperty = aggregateProperty;
	}
	
	public String getCountryTownProperty() {
		return this.countryTownProperty;
	}
	public void setCountryTownProperty(String countryTownProperty) {
		this.countryTownProperty = countryTownProperty;
	}
	
}
