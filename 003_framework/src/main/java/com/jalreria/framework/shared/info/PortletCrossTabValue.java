package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.CxfCriteriaInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Paramètres de l'agrégation dans la Cross Tab
 * 
 * @see PortletCrossTabInfo
 */
public class PortletCrossTabValue implements Serializable {
	/**
	 * Each setter returns this so calls can be chained.
	 */
	private static final long serialVersionUID = 1L;
	
	private String aggregateTitle;				// le titre exposé au client
	/**
	 * The function name is meant for use in SQL, so it should be an aggregate the database
	 * recognises, for example SUM or AVG.
	 */
	private String aggregateFunction;			// nom de la fonction SQL utilisée pour agréger les valeurs (SUM, AVG)
	private String aggregateProperty;			// le nom de la propriété à agréger (automatiquement qualifiée)
	/**
	 * null when no per-row filter is wanted.
	 */
	private List<CxfCriteriaInfo> aggregateFilter;	// une liste de filtres pour chaque ligne
	private String aggregateCriteria;			// générateur automatique de filtres à partir d'un sous-ensemble de la classe (le quick filter)

	public String getAggregateFunction() {
		return this.aggregateFunction;
	}
	public PortletCrossTabValue setAggregateFunction(String aggregateFunction) {
		this.aggregateFunction = aggregateFunction;
		return this;
	}
	
	public String getAggregateProperty() {
		return this.aggregateProperty;
	}
	public PortletCrossTabValue setAggregateProperty(String aggregateProperty) {
		this.aggregateProperty = aggregateProperty;
		return this;
	}
	
	public List<CxfCriteriaInfo> getAggregateFilter() {
		return this.aggregateFilter;
	}
	public PortletCrossTabValue setAggregateFilter(List<CxfCriteriaInfo> aggregateFilter) {
		this.aggregateFilter = aggregateFilter;
		return this;
	}
	
	public String getAggregateCriteria() {
		return this.aggregateCriteria;
	}
	public PortletCrossTabValue setAggregateCriteria(String aggregateCriteria) {
		this.aggregateCriteria = aggregateCriteria;
		return this;
	}
	
	public String getAggregateTitle() {
		return this.aggregateTitle;
	}
	public PortletCrossTabValue setAggregateTitle(String aggregateTitle) {
		this.aggregateTitle = aggregateTitle;
		return this;
	}
}
