/*
 * Supplies the application's mail-type hooks: no mail configuration and no HTML actions, only a
 * mapping from object names to dynamic-table business objects. getBusinessObject reads the table
 * id from the name and passes it, with the context, to DynamicTableBusiness.
 */
package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsMailType;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.dorvedex.chronolist.business.DynamicTableBusiness;

import org.apache.log4j.Logger;

public class AppBusinessExtensionCxsMailType implements IBusinessExtensionCxsMailType {

	protected static Logger logger = Logger.getLogger(AppBusinessExtensionCxsMailType.class);
	
	
	public CxsMailTypeInfo getConfigMessage(String typeCor, CxfBusinessContext contextApp) throws CxfException {
		
		// No mail configuration is returned for any correspondence type.
		return null;
		
	}
	
	
    /**
     * returnList is left unchanged; only a debug line is logged.
     */
    public void getHTMLActions(CxfHashMap returnList, String mailType, CxfBusinessContext contextApp) {
	    if (logger.isDebugEnabled()) logger.debug("[getHTMLActions] for "+mailType);
    }

    public String getHTMLAction(String actionName, String actionType, String mailType, CxfBusinessContext contextApp) {
    	if (logger.isDebugEnabled()) logger.debug("[getHTMLAction]");
	    return null;
    }


	public CxfBaseBusiness<?> getBusinessObject(String objectName,CxfBusinessContext businessContext) throws CxfException {
		// dynamic table objects are named "dyn" followed by the table id
		if (!objectName.startsWith("dyn")) return null;
		// "dyn42" gives table id 42; a suffix that is not an integer, or none as in "dyn", makes
		// Integer.valueOf throw NumberFormatException.
		Integer tableId=Integer.valueOf(objectName.substring("dyn".length()));
		return new DynamicTableBusiness(businessContext,tableId);
	}
	


}
