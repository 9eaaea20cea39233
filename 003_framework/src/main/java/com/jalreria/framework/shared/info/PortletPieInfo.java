package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * Paramètres nécessaires au traitement d'une PortletPie
 * Contient une classe sur laquelle versera une agrégation. Les données extraites
 * doivent être obligatoirement directement liées à la classe.
 * Des propriétés, non nécessairement directement associées à cette classe, assurent le groupement
 * et l'ordonnancement du résultat.
 * Le pivot entre la propriété et le title est assuré (s'il existe) par la propriété libellé
 * (voir classe semi-générique associée).
 * 
 * @see CxgGeoPortletUC
 */
public class PortletPieInfo implements Serializable {
	/**
	 * Only the aggregate setters return this for chaining; the other setters return void.
	 */
	private static final long serialVersionUID = 1L;
	private String countObjectName;			// nom de la classe à compter
	private String aggregateFunction;		// nom de la fonction SQL utilisée pour agréger les valeurs (SUM, AVG)
	private String aggregateProperty;		// le nom de la propriété à agréger
	/**
	 * When null, the grouping is expected to apply directly to the counted class. When set, the
	 * property may come from its master class.
	 */
	private String joinProperty;				// le nom de la propriété qui joint la classe. Si fourni, il est possible qu'elle ne soit pas directement fournie par la classe elle-même (mais par sa classe maître).
	/**
	 * Up to three property names in one string separated by semicolons, for example "a;b;c".
	 * Nothing here validates that count or format.
	 */
	private String groupByProperties;		// la propriété par laquelle grouper (par exemple, le code du type de relation concernée pour les contacts), il peut y en avoir une, deux voire trois pour autant qu'elles soient séparées par des points-virgules.
											// Ces propriétés sont systématiquement rattachées à la classe principale qui rassemble les éléments à regrouper. Les propriétés transitent en général sur le descriptif de la classe (par exemple TypeRelationInfo)
	
	public PortletPieInfo() {
		
	}
	
	/**
	 * @constructor
	 * @param countObjectName nom de la classe à compter
	 * @param groupByProperties propriétés de regroupement (chacune séparées par des points-virgules)
	 */
	public PortletPieInfo(String countObjectName, String groupByProperties) {
		this.countObjectName = countObjectName;
		this.groupByProperties = groupByProperties;
	}
	
	/**
	 * @constructor
	 * @param countObjectName nom de la classe à compter
	 * @param joinProperty propriété maîtresse indiquant comment joindre la classe par rapport à getCountObjectName()
	 * @param groupByProperties propriétés de regroupement (chacune séparées par des points-virgules)
	 */
	public PortletPieInfo(String countObjectName, String joinProperty, String groupByProperties) {
		// Same as the two-argument form, except that it also sets the join property used to reach
		// the counted class.
		this.countObjectName = countObjectName;
		this.joinProperty = joinProperty;
		this.groupByProperties = groupByProperties;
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
	public PortletPieInfo setAggregateFunction(String aggregateFunction) {
		this.aggregateFunction = aggregateFunction;
		return this;
	}
	
	public String getAggregateProperty() {
		return this.aggregateProperty;
	}
	public PortletPieInfo setAggregateProperty(String aggregateProperty) {
		this.aggregateProperty = aggregateProperty;
		return this;
	}
	
	public String getJoinProperty() {
		return this.joinProperty;
	}
	public void setJoinProperty(String joinProperty) {
		this.joinProperty = joinProperty;
	}
	
	public String getGroupByProperties() {
		return this.groupByProperties;
	}
	public void setGroupByProperties(String groupByProperties) {
		this.groupByProperties = groupByProperties;
	}
}
