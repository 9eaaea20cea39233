/*
 * Shows a gauge from the visualization library inside a canvas and keeps its data table and
 * options so redraw can draw them again. Rows are appended with addValue, which writes a label in
 * column 0 and a number in column 1. New rows appear on the next redraw. The size-only constructor
 * shows a text label and leaves the data null.
 */
package com.jalreria.framework.client.vizualisation;

import com.jalreria.framework.client.widgets.CXWidgetCanvas;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.Gauge;
import com.smartgwt.client.widgets.Label;

//------------------------------------------------------------------------------------------------- 
public class CXGauge extends CXWidgetCanvas
{
    Gauge.Options   internOptions;
    DataTable       internData;
    
    //--------------------------------------------------------------------------------------------- 
    public CXGauge(DataTable data, Gauge.Options options, int width, int height)
    {
    	super(new Gauge(data, options), width, height);
		internData     = data; 
		internOptions  = options;
    }

    //--------------------------------------------------------------------------------------------- 
    public CXGauge(int width, int height)
    {
    	super(new Label("Visualization API was not loaded !<br>Possible cause : no internet connection !"), width, height);
		internData     = null;
		internOptions  = null;
    }

    //--------------------------------------------------------------------------------------------- 
    public void redraw()
    {
    	// In the label-only form there is no data, so the cast below is not reached.
    	if(internData == null)
    		return;

		((Gauge)widget).draw(internData, internOptions);
    }
    
    //--------------------------------------------------------------------------------------------- 
    public void addValue(String title, int value)
    {
	    // Appends one row and fills it by index. For example, with 3 rows the new one is index 4
	    // minus 1, so row 3. The table needs a label column 0 and a number column 1.
	    internData.addRows(1);
	    internData.setValue(internData.getNumberOfRows()-1, 0, title);
	    internData.setValue(internData.getNumberOfRows()-1, 1, value);
    }
}
//-------------------------------------------------------------------------------------------------
