/*
 * Wraps an organisation chart from the visualization library in a canvas that fills its container,
 * and serves as the table view for the selection handler. Callers edit the data table through
 * pass-through methods for rows, cells, values and properties, then call redraw to show the
 * change. Selection is read and written directly on the chart. Rows are identified by the text in
 * column 0, which findRowById matches without regard to case. Double clicks are routed to
 * onDblClick for subclasses to override.
 */
package com.jalreria.framework.client.vizualisation;

import com.jalreria.framework.client.widgets.CXWidgetCanvas;
import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.Selection;
import com.google.gwt.visualization.client.visualizations.OrgChart;

//----------------------------------------------------------------------------------------------- 
public class CXOrgChart extends CXWidgetCanvas
{
	//------------------------------------------------------------------------------------------- 
    private OrgChart.Options internOptions;
    private DataTable        internData;

    //------------------------------------------------------------------------------------------- 
    public CXOrgChart(DataTable data, OrgChart.Options options)
    {
    	// Width "*" and height "100%" let the canvas take the space its parent gives it.
    	super(new OrgChart(data, options), "*", "100%");
		internData     = data; 
		internOptions  = options;
    }

    //------------------------------------------------------------------------------------------- 
    public void onDblClick()
    {
    	// to override 
    }
    
    //------------------------------------------------------------------------------------------- 
    public void onBrowserEvent(Event event) 
    {
        // A double click is handled here and stopped from bubbling up; every other event goes to
        // the canvas as usual.
        if(DOM.eventGetType(event) == Event.ONDBLCLICK)    
        {
        	onDblClick();
        	event.stopPropagation();
    	}
        else
        	super.onBrowserEvent(event);
    }

    //------------------------------------------------------------------------------------------- 
    public void redraw()
    {
    	if((internData == null) || (widget == null))
			return;
		
		((OrgChart)widget).draw(internData, internOptions);
    }
    
	//------------------------------------------------------------------------------------------- 
    public void addSelectHandler(CXOrgChartSelection selectionHandler)
    {
    	if((internData == null) || (widget == null))
			return;
		
		((OrgChart)widget).addSelectHandler(selectionHandler);
    }
    
	//------------------------------------------------------------------------------------------- 
    public boolean isSelectionEmpty()
    {
    	// Counts as empty when there is no selection, or when the first entry is not a row, such
    	// as a cell or column; only the first entry is checked.
    	JsArray<Selection> selection = getSelections();
    	if((selection == null) || (selection.length() == 0))
    	   return true;

		if(!selection.get(0).isRow())
		   return true;

		return false;
    }
    
	//------------------------------------------------------------------------------------------- 
    public JsArray<Selection> getSelections()
    {
    	// Returns null rather than an empty array when there is no chart, which isSelectionEmpty
    	// treats as empty.
    	if((internData == null) || (widget == null))
			return null;
		
		return ((OrgChart)widget).getSelections();
    }
    
	//------------------------------------------------------------------------------------------- 
    public void setSelections(JsArray<Selection> newSelection)
    {
    	if((internData == null) || (widget == null))
			return;
		
		((OrgChart)widget).setSelections(newSelection);
    }
    
	//------------------------------------------------------------------------------------------- 
    public String getValueString(int row, int col) 
    {
		// Cell access goes straight to the table, so these methods need a chart that has not been
		// destroyed and indexes within the table.
		return internData.getValueString(row, col);
	}
    
    //------------------------------------------------------------------------------------------- 
	public String getFormattedValue(int row, int col)
	{
		return internData.getFormattedValue(row, col);
	}

    //------------------------------------------------------------------------------------------- 
    public void setValue(int row, int col, String value)
    {
		internData.setValue(row, col, value);
	}
    
	//------------------------------------------------------------------------------------------- 
    public int findRowById(String rowId)
    {
    	// Linear scan of column 0 that returns the first matching row, or -1 when nothing matches
    	// or the id is null.
    	if(rowId == null)
    		return -1;
    		
        for(int i = 0; i < internData.getNumberOfRows(); i++)
        {
        	if(rowId.equalsIgnoreCase(internData.getValueString(i, 0)))
        		return i;
        }
        
        return -1;
    }
    
    //------------------------------------------------------------------------------------------- 
    public void removeRowById(String rowId)
    {
    	// Unknown ids are ignored; rows after the removed one move up by one index.
    	int rowIndex = findRowById(rowId);
    	if(rowIndex != -1)
    		internData.removeRow(rowIndex);
    }
    
    //------------------------------------------------------------------------------------------- 
    public int getNumberOfRows()
    {
    	return internData.getNumberOfRows();
    }
    
	//------------------------------------------------------------------------------------------- 
    public int addRow()
    {
    	// Returns the index of the new empty row, to be filled with setCell or setValue.
    	return internData.addRow();
    }
    
    //------------------------------------------------------------------------------------------- 
    public void setCell(int rowIndex, int columnIndex, String value, String formattedValue, Properties properties)
    {
    	// The served visualization library takes its own Properties type: same JavaScript object.
    	internData.setCell(rowIndex, columnIndex, value, formattedValue,
    			properties == null ? null : properties.<com.google.gwt.visualization.client.Properties>cast());
    }
    
	//------------------------------------------------------------------------------------------- 
    public String getProperty(int rowIndex, int columnIndex, String propertyName)
    {
    	return internData.getProperty(rowIndex, columnIndex, propertyName);
    }
    
	//------------------------------------------------------------------------------------------- 
    public void destroy()
    {
    	// Drops the data and options after the canvas is destroyed, so redraw and the selection
    	// methods then return without acting.
    	super.destroy();
		internData    = null;
		internOptions = null;
    }
}
//-------------------------------------------------------------------------------------------------
