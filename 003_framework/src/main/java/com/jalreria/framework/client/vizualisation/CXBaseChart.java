/*
 * Common base for the core charts. It holds the data table and options a chart was built from and
 * replays them on redraw, and it keeps the option size in step with the canvas size. It also
 * exposes the title stored in the options. Subclasses pass a ready chart widget to the first two
 * constructors. The size-only constructor shows a text label instead and leaves data and options
 * null, so redraw, resizing and titles fall back to the canvas alone.
 */
package com.jalreria.framework.client.vizualisation;

import com.jalreria.framework.client.widgets.CXWidgetCanvas;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.CoreChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.smartgwt.client.widgets.Label;

import java.util.Map;

//------------------------------------------------------------------------------------------------- 
public class CXBaseChart extends CXWidgetCanvas
{
    protected DataTable internData;
    protected Options   internOptions;

    /**
     * Optional map from a row's label to a color string, read by subclasses when they fill the
     * table; null means no custom colors.
     */
    protected Map<String, String> mapRowValueToColor;

    //--------------------------------------------------------------------------------------------- 
    public CXBaseChart(CoreChart baseWidget, DataTable data, Options options, int width, int height)
    {
    	super(baseWidget, width, height);
		internData    = data;
		internOptions = options;
		mapRowValueToColor    = null;
		
		setBorder("1px solid #ababab");
    }

    //--------------------------------------------------------------------------------------------- 
    public CXBaseChart(CoreChart baseWidget, DataTable data, Options options, String width, String height)
    {
    	super(baseWidget, width, height);
		internData    = data;
		internOptions = options;
		mapRowValueToColor    = null;
		
		setBorder("1px solid #ababab");
    }

    //--------------------------------------------------------------------------------------------- 
    public CXBaseChart(int width, int height)
    {
    	super(new Label("Visualization API was not loaded !<br>Possible cause : no internet connection !"), width, height);
		internData    = null;
		internOptions = null;
		mapRowValueToColor    = null;

		setBorder("1px solid #ababab");
    }

	//--------------------------------------------------------------------------------------------- 
    public void redraw()
    {
    	// Nothing is drawn after destroy or in the label-only form; the instanceof check also
    	// skips a widget that is not a chart.
    	if((internData == null) || (widget == null))
			return;

		if(widget instanceof CoreChart)
			((CoreChart)widget).draw(internData, internOptions);
    }

	//--------------------------------------------------------------------------------------------- 
    public void setWidth(int width) 
    {
    	// Options are updated before the canvas so the next redraw uses the new width; with null
    	// options only the canvas is resized.
    	if(internOptions != null)
    		internOptions.setWidth(width);
        super.setWidth(width);
	}

    //--------------------------------------------------------------------------------------------- 
    public void setHeight(int height) 
    {
    	if(internOptions != null)
    		internOptions.setHeight(height);
        super.setHeight(height);
	}

	//--------------------------------------------------------------------------------------------- 
    public void setColorMap(Map<String, String> mapColorMap)
    {
    	mapRowValueToColor = mapColorMap;
    }

	//--------------------------------------------------------------------------------------------- 
    public void destroy()
    {
    	super.destroy();
		internData    = null;
		internOptions = null;
    }
    
    //--------------------------------------------------------------------------------------------- 
    public DataTable getChartData()
    {
    	return internData;
    }

	//--------------------------------------------------------------------------------------------- 
    public String getTitle()
    {
    	// Reads the title from the options; with no options, or if the lookup throws, the canvas
    	// title is returned instead.
    	try
    	{
	    	if(internOptions != null)
	    		return internOptions.getString("title");
    	}
    	catch(Exception ex) {}

    	return super.getTitle();
    }

	//--------------------------------------------------------------------------------------------- 
    public void setChartTitle(String title)
    {
    	// Sets the canvas title first, then the option title used on the next redraw; errors from
    	// the options are swallowed, so the canvas title still holds.
    	setTitle(title);
    	try
    	{
    		if(internOptions != null)
    			internOptions.setTitle(title);
    	}
    	catch(Exception ex) {}
    }
}
//-------------------------------------------------------------------------------------------------
