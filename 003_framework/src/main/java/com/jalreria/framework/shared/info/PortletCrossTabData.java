package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ensemble des données formatées et traiées à transporter.
 * Contient pour chaque ligne une série de cols prédéfinies dont les noms sont : 
 * <UL>
 * <LI> Soit en annexe dans les tableaux groupByNames qui ont des noms issus du modèle de la base de données.
 * <LI> Soit directement dans CxuDynamicValuesInfo dans FIELD_ROW, FIELD_TOTAL (pour les totaux de colonnes), FIELD_COL_PREFIX 
 * 		(pour les cols de valeurs)
 * @see CxuDynamicValuesInfo
 */

public class PortletCrossTabData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Property keys used inside each row. A column key is a prefix followed by an index, for
	 * example "col0" or "val2".
	 */
	public static final String FIELD_ROW = "row";
	public static final String FIELD_TOTAL = "total";
	public static final String FIELD_COL_PREFIX = "col";		// généralement suivi d'un n° d'index
	public static final String FIELD_VAL_PREFIX = "val";		// généralement suivi d'un n° d'index

	private String[] groupByTitles;
	private String[] colTitles;
	private String[] valTitles;
	private String[] groupByNames;
	private String[] colNames;
	private String[] valNames;
	private String[] groupByClass;
	private String[] valClass;
	/**
	 * Rows in insertion order; the row index passed to getValue follows that order.
	 */
	private List<CxuDynamicValuesInfo> lignes = new ArrayList<CxuDynamicValuesInfo>();
	
	public void addRow(CxuDynamicValuesInfo newRow) {
		lignes.add(newRow);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when row is outside 0..getNbRows()-1.
	 */
	public Object getValue(int row, String property) {
		return lignes.get(row).get(property);
	}
	
	public int getNbRows() {
		return lignes.size();
	}
	
	/**
	 * The Names arrays and Titles arrays are expected to line up by index; nothing here checks
	 * that their lengths match.
	 */
	public String[] getColsTitle() {
		return this.colTitles;
	}
	public void setColsTitle(String[] colsTitle) {
		this.colTitles = colsTitle;
	}
	
	public String[] getColsName() {
		return this.colNames;
	}
	public void setColsName(String[] colsName) {
		this.colNames = colsName;
	}
	
	public String[] getValsTitle() {
		return this.valTitles;
	}
	public void setValsTitle(String[] valsTitle) {
		this.valTitles = valsTitle;
	}
	
	public String[] getValsName() {
		return this.valNames;
	}
	public void setValsName(String[] valsName) {
		this.valNames = valsName;
	}

	public String[] getGroupByTitles() {
		return this.groupByTitles;
	}
	public void setGroupByTitles(String[] groupByTitles) {
		this.groupByTitles = groupByTitles;
	}
	
	public String[] getGroupByNames() {
		return this.groupByNames;
	}
	public void setGroupByNames(String[] groupByNames) {
		this.groupByNames = groupByNames;
	}

	public String[] getGroupByClass() {
		return this.groupByClass;
	}
	public void setGroupByClass(String[] groupByClass) {
		this.groupByClass = groupByClass;
	}

	public String[] getValsClass() {
		return this.valClass;
	}
	public void setValsClass(String[] valClass) {
		this.valClass = valClass;
	}
	
}
