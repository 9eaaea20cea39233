/*
 * Carries the result of a time-based cross tab: column names and titles, a start date per column,
 * header spans that group columns, group-by names, titles and classes, and a list of rows. Rows
 * are CxuDynamicValuesInfo entries appended with addRow and read back by index and property name
 * through getValue. The row list is the only state the methods act on; the other members are plain
 * holders.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Ensemble des données formatées et traiées à transporter
 */

public class PortletTimeCrossTabData implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String FIELD_ROW = "row";
	public static final String FIELD_TOTAL = "total";
	public static final String FIELD_COL_PREFIX = "col";		// généralement suivi d'un n° d'index

	private String[] colsTitle;
	private String[] colsName;
	private Date[] colsStartDate;
	private Map<String, PortletTimeCrossTabHeaderSpan> headerSpans;
	private String[] groupByTitles;
	private String[] groupByNames;
	private String[] groupByClass;
	/**
	 * Package-private and created empty, so getNbRows() is 0 until addRow is called; insertion
	 * order gives each row the index that getValue uses.
	 */
	List<CxuDynamicValuesInfo> lignes = new ArrayList<CxuDynamicValuesInfo>();
	
	public void addRow(CxuDynamicValuesInfo newRow) {
		lignes.add(newRow);
	}
	
	public Object getValue(int row, String property) {
		// The row index is 0-based; an index outside 0 to getNbRows()-1 makes the list throw
		// IndexOutOfBoundsException.
		return lignes.get(row).get(property);
	}
	
	public int getNbRows() {
		return lignes.size();
	}
	
	public String[] getColsTitle() {
		return this.colsTitle;
	}
	public void setColsTitle(String[] colsTitle) {
		this.colsTitle = colsTitle;
	}
	
	public String[] getColsName() {
		return this.colsName;
	}
	public void setColsName(String[] colsName) {
		this.colsName = colsName;
	}
	
	public Map<String, PortletTimeCrossTabHeaderSpan> getHeaderSpans() {
		return this.headerSpans;
	}
	public void setHeaderSpans(Map<String, PortletTimeCrossTabHeaderSpan> headerSpans) {
		this.headerSpans = headerSpans;
	}
	
	public Date[] getColsStartDate() {
		return this.colsStartDate;
	}
	public void setColsStartDate(Date[] colsStartDate) {
		this.colsStartDate = colsStartDate;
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
	
}
