/*
 * Column chart version of the shared chart canvas, built either from a data table and options or
 * as the label-only form.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.ColumnChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

//------------------------------------------------------------------------------------------------- 
public class CXColumnChart extends CXBaseChart
{
	public CXColumnChart(DataTable data, Options options, int width, int height)
	{
		super(new ColumnChart(data, options), data, options, width, height);
	}

	/**
	 * Label-only form: data and options stay null in the base, so redraw draws nothing.
	 */
	public CXColumnChart(int width, int height)
	{
		super(width, height);
	}
}
//-------------------------------------------------------------------------------------------------
