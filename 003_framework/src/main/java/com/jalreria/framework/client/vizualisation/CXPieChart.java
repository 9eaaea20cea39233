/*
 * Pie chart on the shared chart canvas, fed from a map of label to count. setValue rewrites the
 * table from the map and redraws. When the color map gives a color for every label, it also sets
 * the slice colors in row order. getDataMap reads the table back into a new map.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.PieChart;

import java.util.HashMap;
import java.util.Map;

//------------------------------------------------------------------------------------------------- 
public class CXPieChart extends CXBaseChart
{
    //--------------------------------------------------------------------------------------------- 
    public CXPieChart(DataTable data, PieChart.PieOptions options, int width, int height)
    {
    	super(new PieChart(data, options), data, options, width, height);
    }

    //--------------------------------------------------------------------------------------------- 
    public CXPieChart(int width, int height)
    {
    	super(width, height);
    }

    //--------------------------------------------------------------------------------------------- 
    public void setValue(Map<String, Integer> statDATA)
    {
    	if(internData == null)
			return;
    	
        internData.removeRows(0, internData.getNumberOfRows());
        
        // Colors are applied only if every key has one; with keys A and B and only A mapped, the
        // chart's existing color option stays unchanged.
        boolean            haveColors = true;
        JsArrayString      arrColors  = (JsArrayString)JsArrayString.createArray().cast();
        internData.addRows(statDATA.size());

        int i = 0;
        for(String key : statDATA.keySet())
	    {
	    	internData.setValue(i, 0, key);
	    	internData.setValue(i, 1, statDATA.get(key).intValue());

	    	// Colors are pushed in the same order as the rows are filled, so each slice lines up
	    	// with its color.
	    	if((mapRowValueToColor != null) && (mapRowValueToColor.get(key) != null))
	    		arrColors.push(mapRowValueToColor.get(key));
	    	else
	    		haveColors = false;
	    	i++;
	    }

        if((haveColors == true) && (internOptions != null))
		{
        	internOptions.setColors(arrColors);
		}
        
	    redraw();
    }
    
	//--------------------------------------------------------------------------------------------- 
    public Map<String, Integer> getDataMap()
    {
    	if(internData == null)
    		return null;
    	
    	// An empty table gives null rather than an empty map, and duplicate labels collapse with
    	// the later row winning.
    	if(internData.getNumberOfRows() == 0)
    		return null;

    	if(internData.getNumberOfColumns() == 0)
    		return null;
    	
    	Map<String, Integer> dataMap = new HashMap<String, Integer>();
		for(int i = 0; i < internData.getNumberOfRows(); i++)
		{
			dataMap.put(internData.getValueString(i, 0), internData.getValueInt(i, 1));
		}
    	
    	return dataMap;
    }

}
//-------------------------------------------------------------------------------------------------
