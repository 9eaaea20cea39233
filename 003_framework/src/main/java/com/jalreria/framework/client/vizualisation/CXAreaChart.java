/*
 * Wraps an area chart from the GWT visualization library in the shared chart canvas, so it gets
 * the base class's redraw, sizing and title handling. The first constructor draws from a data
 * table and options; the second shows only the fallback label.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.AreaChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

//------------------------------------------------------------------------------------------------- 
public class CXAreaChart extends CXBaseChart
{
	//--------------------------------------------------------------------------------------------- 
	public CXAreaChart(DataTable data, Options options, int width, int height)                                                       
	{                                                                                                                                 
		// The same data and options go both to the chart and to the base, which keeps them for
		// later redraws and resizing.
		super(new AreaChart(data, options), data, options, width, height);                                                
	}

	//--------------------------------------------------------------------------------------------- 
	public CXAreaChart(int width, int height)
	{
		super(width, height);
	}
}
//-------------------------------------------------------------------------------------------------
