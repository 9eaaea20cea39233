/*
 * Callback interface through which the org chart selection handler reports the last selected row
 * and asks for a set of rows to be placed under a parent row.
 */
package com.jalreria.framework.client.vizualisation;

import java.util.Set;

//----------------------------------------------------------------------------------------------- 
public interface IOrgChartChange 
{
    //------------------------------------------------------------------------------------------- 
    public void changeSelection(Integer lastRow);
    public void changeParent(Set<Integer> changedRowIndex, Integer parentRowIndex);
}
//-------------------------------------------------------------------------------------------------
