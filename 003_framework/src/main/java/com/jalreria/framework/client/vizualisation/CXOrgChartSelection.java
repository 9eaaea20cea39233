/*
 * Handles selection on an organisation chart by keeping its own set of selected row indexes and
 * writing it back to the chart. A plain click selects one row, and a click with Ctrl held adds the
 * row to the set. After Ctrl-clicks, a click on a row without Ctrl asks for confirmation and then
 * passes the collected rows and that row to the action handler's changeParent. After each change,
 * the chart selection is rebuilt from the set, the label shows it, and the handler is told the
 * last row.
 */
package com.jalreria.framework.client.vizualisation;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.visualization.client.Selection;
import com.google.gwt.visualization.client.events.SelectHandler;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.EventHandler;
import com.smartgwt.client.widgets.Label;

import java.util.HashSet;
import java.util.Set;

//------------------------------------------------------------------------------------------------- 
public class CXOrgChartSelection extends SelectHandler 
{
    private final CXOrgChart chart;
    private final Label label;
    
    /**
     * Row indexes the user has built up; on every setSelection the chart's selection is replaced
     * with these.
     */
    private Set<Integer>     rows;
    private Integer          lastRow;
    /**
     * True from the first Ctrl-click until the next click made without Ctrl, which either aborts
     * or proposes the parent change.
     */
    private boolean          startChangeParent;
    
    private IOrgChartChange  actionHandler;
    
	//------------------------------------------------------------------------------------          
    public CXOrgChartSelection(CXOrgChart chart, Label label, IOrgChartChange actionHandler) 
    {
    	this.chart         = chart;
    	this.label         = label;
    	this.actionHandler = actionHandler;
    	
    	this.rows              = new HashSet<Integer>();
    	this.lastRow           = null;
    	this.startChangeParent = false;
    }
    
	//------------------------------------------------------------------------------------          
    public void onSelect(SelectEvent event) 
    {
    	// special management for CTRL event
		boolean doChangeParent = false;
    	// Suppose row 1 is selected, the user Ctrl-clicks rows 2 and 5, then clicks row 7 without
    	// Ctrl. The first Ctrl-click sets the flag, and the last click sees Ctrl up and sets
    	// doChangeParent. The confirmation then offers changeParent with rows 1, 2 and 5 and
    	// parent row 7.
    	if((startChangeParent == false) && (EventHandler.ctrlKeyDown()) == true)
    		startChangeParent = true;
    	else if((startChangeParent == true) && (EventHandler.ctrlKeyDown() == false))
    	{
    		// change parent detection
    		if(chart.isSelectionEmpty() == true)
    		{
    			// abort change parent
    			startChangeParent = false;
        		// A click that leaves nothing selected ends Ctrl mode and puts the collected rows
        		// back on the chart.
        		setSelection();
        		return;
    		}
    		else
    		{
    			doChangeParent    = true;
    			startChangeParent = false;
    		}
    	}

        // new selection !
    	if(chart.isSelectionEmpty() == true)
		{
			setSelection();
			return;
		}
    	
    	lastRow = chart.getSelections().get(0).getRow();
    	if(EventHandler.ctrlKeyDown() == false)
    	{
    		// must propose exchange ?
    		if(doChangeParent == true)
    		{
                // The remaining steps run in the callback. changeParent gets the Ctrl-collected
                // set only on a yes, and for any answer the set is then cut down to the target
                // row.
                CxfClientUtils.confirm(CxfTraductClient.getString("all.confirmChangeParent"), new BooleanCallback()
                {
                    public void execute(Boolean value) 
                    {
                    	// change repository parent
                        if((value != null) && (value == true))
                        	actionHandler.changeParent(rows, lastRow);
                    	
                    	// uncheck all rows besides the last one selected...
						rows.clear();
						rows.add(lastRow);

						// refresh tree...
						setSelection();
						
						// refresh other screen links
						actionHandler.changeSelection(lastRow);
                	}
	  		    });
                return;
    		}
    		
    		// uncheck all rows besides the last one selected...
    		rows.clear();
    	}

		// simple selection...
		rows.add(lastRow);
		setSelection();
		
		// change selection...
		actionHandler.changeSelection(lastRow);
    }
    
	//------------------------------------------------------------------------------------          
    protected void onEvent(Properties properties) 
    {
        // Library events become an onSelect call with a new event; onSelect reads the chart and
        // the keyboard state, not the event.
        onSelect(new SelectEvent());
    }

	//------------------------------------------------------------------------------------          
    public void effaceSelection()
    {
    	this.lastRow           = null;
    	this.rows.clear();
        this.label.setContents("");

        // clear the chart selection
        chart.setSelections(null);
    	startChangeParent = false;
    }
    
	//------------------------------------------------------------------------------------          
    public void setSelection()
    {
        // Row selections are built in the set's iteration order, not in click order.
        JsArray<Selection> currentSelection = JsArray.createArray().cast();
        for (Integer rowNo : rows)
            currentSelection.push(Selection.createRowSelection(rowNo));
            
        chart.setSelections(currentSelection);

        // let's show what is selected in a label
        StringBuffer b = new StringBuffer();
        // For rows 2 and 5 the label reads "selection changed  row 2 row 5"; the cell and column
        // branches cover entries that are not rows.
        for (int i = 0; i < currentSelection.length(); i++) 
        {
        	if(currentSelection.get(i).isCell())
        	{
                b.append(" cell ");
                b.append(currentSelection.get(i).getRow());
                b.append(":");
                b.append(currentSelection.get(i).getColumn());
        	}
        	else if(currentSelection.get(i).isRow())
        	{
                b.append(" row ");
                b.append(currentSelection.get(i).getRow());
        	}
        	else
        	{
                b.append(" column ");
                b.append(currentSelection.get(i).getColumn());
        	}
        }
        this.label.setContents("selection changed " + b.toString());
    }
}
//-------------------------------------------------------------------------------------------------
