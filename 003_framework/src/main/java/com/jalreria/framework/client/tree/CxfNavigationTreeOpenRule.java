package com.jalreria.framework.client.tree;

import com.smartgwt.client.data.AdvancedCriteria;

/**
 * Definit la facon d'ouvrir les objets fils par rapport
 * a l'objet "parent" 
 *
 */
public class CxfNavigationTreeOpenRule {
	
	/** Les attributs privates */
	private final String parentObjectType;
	/**
	 * May be "Type.field" to group children by distinct values of that field.
	 */
	private final String childObjectType;
	/**
	 * Applied through transformCriteria when a node is expanded; placeholder values NODE_ID,
	 * PARENT_NODE_ID and PARAM-prefixed names are replaced from the node.
	 */
	private final AdvancedCriteria childFilterCiteria;
	private final AdvancedCriteria listFilterCiteria;
	/**
	 * Comma-separated list of fields; the first filled one gives the child's icon.
	 */
	private final String childImageField;
	private final boolean canAcceptDrop;
	/**
	 * Not final and not in the constructors: it is set afterwards through the chaining setter.
	 */
	private String saveProperties;
	
	/** 
	 * Constructeur de la regle d'ouverture
	 * 
	 * @param parentObjectType le type du parent
	 * @param childObjectType le type des fils
	 * @param childImageField l'image de cet enfant définie a partir d'un champ joint
	 * @param childFilterCiteria le criteria pour charger les fils d'un noeud donne dans l'arbre
	 * @param listFilterCiteria le criteria pour charger les objets fils a partir d'un parent dans une liste
	 */
	public CxfNavigationTreeOpenRule(String parentObjectType, String childObjectType, String childImageField, AdvancedCriteria childFilterCiteria, AdvancedCriteria listFilterCiteria) {
		// Without the drop flag, children are never drop targets.
		this(parentObjectType, childObjectType, childImageField, childFilterCiteria, listFilterCiteria, false);
	}
	/** 
	 * Constructeur de la regle d'ouverture
	 * 
	 * @param parentObjectType le type du parent
	 * @param childObjectType le type des fils
	 * @param childImageField l'image de cet enfant définie a partir d'un champ joint
	 * @param childFilterCiteria le criteria pour charger les fils d'un noeud donne dans l'arbre
	 * @param listFilterCiteria le criteria pour charger les objets fils a partir d'un parent dans une liste
	 * @param canAcceptDrop true si on peut depose un objet dans cet objet
	 */
	public CxfNavigationTreeOpenRule(String parentObjectType, String childObjectType, String childImageField, AdvancedCriteria childFilterCiteria, AdvancedCriteria listFilterCiteria, boolean canAcceptDrop) {
		super();
		this.parentObjectType = parentObjectType;
		this.childObjectType = childObjectType;
		this.childImageField = childImageField;
		this.childFilterCiteria = childFilterCiteria;
		this.listFilterCiteria = listFilterCiteria;
		this.canAcceptDrop = canAcceptDrop;
	}

	/** Les accesseurs */
	public String getParentObjectType() {
		return parentObjectType;
	}
	public String getChildObjectType() {
		return childObjectType;
	}
	public AdvancedCriteria getChildFilterCiteria() {
		return childFilterCiteria;
	}
	public AdvancedCriteria getListFilterCiteria() {
		return listFilterCiteria;
	}
	public String getChildImageField() {
		return childImageField;
	}
	public boolean getCanAcceptDrop() {
		return canAcceptDrop;
	}
	public String getSaveProperties() {
		return saveProperties;
	}
	/**
	 * Returns this so the call can be chained after the constructor; the value is a
	 * comma-separated field list.
	 */
	public CxfNavigationTreeOpenRule setSaveProperties(String saveProperties) {
		this.saveProperties = saveProperties;
		return this;
	}
}
