/*
 * Shows a geographic map from the visualization library in a canvas, fed from a map of string key
 * to count. setValue replaces every row of the table with the map's entries and redraws, and
 * getDataMap reads the rows back into a new map. The size setters keep the map options in step
 * with the canvas size. The size-only constructor shows a text label with null data and options,
 * so redraw and setValue do nothing and getDataMap returns null.
 */
package com.jalreria.framework.client.vizualisation;

import com.jalreria.framework.client.widgets.CXWidgetCanvas;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.GeoMap;
import com.smartgwt.client.widgets.Label;

import java.util.HashMap;
import java.util.Map;

public class CXGeoChart extends CXWidgetCanvas 
{
    DataTable           internData;
    GeoMap.Options      internOptions;

	//--------------------------------------------------------------------------------------------- 
    public CXGeoChart(DataTable data, GeoMap.Options options, int width, int height)
    {
    	super(new GeoMap(data, options), width, height);
		internData     = data; 
		internOptions  = options;
    	
		setBorder("1px solid #ababab");
    }

	//--------------------------------------------------------------------------------------------- 
    public CXGeoChart(int width, int height)
    {
    	super(new Label("Visualization API was not loaded !<br>Possible cause : no internet connection !"), width, height);
		internData     = null;
		internOptions  = null;
    	
		setBorder("1px solid #ababab");
    }

	//--------------------------------------------------------------------------------------------- 
    public void redraw()
    {
    	if((internData == null) || (widget == null))
			return;
		
		((GeoMap)widget).draw(internData, internOptions);
    }
    
	//--------------------------------------------------------------------------------------------- 
    public void setValue(Map<String, Integer> statDATA)
    {
    	if(internData == null)
			return;

	    // All old rows go first, so the table ends up holding exactly the map's entries; a table
	    // of 5 rows and a map of 2 entries leaves rows 0 and 1.
	    internData.removeRows(0, internData.getNumberOfRows());
	    internData.addRows(statDATA.size());

	    int i = 0;
	    // Row order follows the map's key iteration order; a null value in the map fails on
	    // intValue.
	    for(String key : statDATA.keySet())
	    {
	    	internData.setValue(i, 0, key);
	    	internData.setValue(i, 1, statDATA.get(key).intValue());
	    	i++;
	    }
	    
	    redraw();
    }
    
	//--------------------------------------------------------------------------------------------- 
    public Map<String, Integer> getDataMap()
    {
    	if(internData == null)
    		return null;
    	
    	// An empty table, or one with no columns, gives null rather than an empty map.
    	if(internData.getNumberOfRows() == 0)
    		return null;

    	if(internData.getNumberOfColumns() == 0)
    		return null;

    	Map<String, Integer> dataMap = new HashMap<String, Integer>();
		for(int i = 0; i < internData.getNumberOfRows(); i++)
		{
			// Duplicate labels in column 0 collapse into one entry, with the later row's value
			// winning.
			dataMap.put(internData.getValueString(i, 0), internData.getValueInt(i, 1));
		}
    	
    	return dataMap;
    }
    	    
	//--------------------------------------------------------------------------------------------- 
    public void setWidth(int width) 
    {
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
}
