/*
 * Handles record clicks in a navigation grid: a CxfMenuRecord with an action identifier publishes
 * a CXMainAction carrying its title, param and criteria as "doMainAction". A record without one
 * toggles its folder when the viewer is a TreeGrid and it has children. Other record types are
 * ignored.
 */
package com.jalreria.framework.client.menus;

import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.tree.TreeGrid;

/**
 * Gere le click des menu principaux.
 * 
 *
 */
public class CXNavigationClickHandler implements RecordClickHandler {

	@Override
	public void onRecordClick(RecordClickEvent event) {


		if (event.getRecord() instanceof CxfMenuRecord) {
			
			CxfMenuRecord record = (CxfMenuRecord) event.getRecord();
			
			// The action identifier takes precedence, so a record with both an action and children
			// publishes the action rather than toggling.
			if (record.getActionID() != null) {
				CxfEventBus.publish("doMainAction", new CXMainAction(
						record.getActionID(), record.getTitle(), record.getParam(), record.getCriteria()));
				
			} else if ((event.getViewer() instanceof TreeGrid)
					&& (record.hasChildren())) 
				
				((TreeGrid)event.getViewer()).toggleFolder(record);
			}
		
  
	}

}
