/*
 * Line chart version of the shared chart canvas. The full constructor draws a line chart from the
 * given table and options; the size-only one shows the fallback label and keeps no data.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.LineChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

//------------------------------------------------------------------------------------------------- 
public class CXLineChart extends CXBaseChart
{
	public CXLineChart(DataTable data, Options options, int width, int height)                                                       
	{                                                                                                                                 
		// The base keeps data and options so it can redraw this chart later.
		super(new LineChart(data, options), data, options, width, height);
	}

	public CXLineChart(int width, int height)
	{
		super(width, height);
	}
}
//-------------------------------------------------------------------------------------------------
