/*
 * Bar chart version of the shared chart canvas. One constructor draws a bar chart from the given
 * table and options; the other builds the label-only form with null data, on which redraw does
 * nothing.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.BarChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

//------------------------------------------------------------------------------------------------- 
public class CXBarChart extends CXBaseChart
{
	//--------------------------------------------------------------------------------------------- 
	public CXBarChart(DataTable data, Options options, int width, int height)
	{                                                                                                                                 
		// The chart is created in the super call because the base constructor takes the widget as
		// its first argument.
		super(new BarChart(data, options), data, options, width, height);
	}

	//--------------------------------------------------------------------------------------------- 
	public CXBarChart(int width, int height)
	{
		super(width, height);
	}
}
//-------------------------------------------------------------------------------------------------
