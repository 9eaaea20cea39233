/*
 * Holds the settings of a time cross-tab as a serializable bean: strings naming a counted object,
 * an aggregate function and property, a date property and a row property, plus an integer time
 * level, column count and column width, and an optional start date. Each setter returns this, so
 * settings can be chained in one expression, and the static getDefaultNbCols suggests a column
 * count for a given time level.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.Date;

public class PortletTimeCrossTabInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The three accepted time levels are 0, 1 and 2, but setTimeLevel stores any int without
	 * checking it.
	 */
	public static final int TIMELEVEL_MONTHS = 0;
	public static final int TIMELEVEL_QUARTERS = 1;
	public static final int TIMELEVEL_YEARS = 2;

	private String countObjectName;
	private String aggregateFunction;
	private String aggregateProperty;
	private String dateProperty;
	private String rowProperty;
	/**
	 * Starts at 0, which is TIMELEVEL_MONTHS.
	 */
	private int timeLevel = 0;
	/**
	 * Starts at 6, which matches getDefaultNbCols(TIMELEVEL_MONTHS). It is not recomputed when
	 * setTimeLevel is called, so callers must set it again themselves.
	 */
	private int nbCols = 6;
	private int largeurCols = 50;
	/**
	 * Stays null until setStartDate is called.
	 */
	private Date startDate = null;

	public String getCountObjectName() {
		return countObjectName;
	}

	public PortletTimeCrossTabInfo setCountObjectName(String countObjectName) {
		this.countObjectName = countObjectName;
		return this;
	}

	public String getAggregateFunction() {
		return aggregateFunction;
	}

	public PortletTimeCrossTabInfo setAggregateFunction(String aggregateFunction) {
		this.aggregateFunction = aggregateFunction;
		return this;
	}

	public String getAggregateProperty() {
		return aggregateProperty;
	}

	public PortletTimeCrossTabInfo setAggregateProperty(String aggregateProperty) {
		this.aggregateProperty = aggregateProperty;
		return this;
	}

	public String getDateProperty() {
		return dateProperty;
	}

	public PortletTimeCrossTabInfo setDateProperty(String dateProperty) {
		this.dateProperty = dateProperty;
		return this;
	}

	public String getRowProperty() {
		return rowProperty;
	}

	public PortletTimeCrossTabInfo setRowProperty(String rowProperty) {
		this.rowProperty = rowProperty;
		return this;
	}

	public int getTimeLevel() {
		return timeLevel;
	}

	public PortletTimeCrossTabInfo setTimeLevel(int timeLevel) {
		this.timeLevel = timeLevel;
		return this;
	}

	public int getNbCols() {
		return nbCols;
	}

	public PortletTimeCrossTabInfo setNbCols(int nbCols) {
		this.nbCols = nbCols;
		return this;
	}

	public Date getStartDate() {
		return startDate;
	}

	public PortletTimeCrossTabInfo setStartDate(Date startDate) {
		this.startDate = startDate;
		return this;
	}

	/**
	 * Returns 6 for months and quarters and 3 for any other value. For example, TIMELEVEL_YEARS
	 * (2) gives 3, and an unknown level such as 7 also gives 3.
	 */
	public static int getDefaultNbCols(int timeLevel) {
		if (timeLevel == TIMELEVEL_MONTHS)
			return 6;
		else if (timeLevel == TIMELEVEL_QUARTERS)
			return 6;
		else return 3;
	}

	public int getLargeurCols() {
		return largeurCols;
	}

	public PortletTimeCrossTabInfo setLargeurCols(int largeurCols) {
		this.largeurCols = largeurCols;
		return this;
	}

}
