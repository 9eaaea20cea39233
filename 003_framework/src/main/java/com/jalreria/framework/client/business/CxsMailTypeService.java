/*
 * Synchronous GWT RPC contract for mail types at .cxsMailType, adding HTML action lookup, mail
 * preview and mail sending to the generic operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".cxsMailType")
public interface CxsMailTypeService extends CxfGenericGwtRpcService<CxsMailTypeInfo> {
	Map<String,String> getHTMLActions(String mailTypeName) throws CxfException;
	String getHTMLAction(String mailTypeName, String action) throws CxfException;
	String getMailPreview(Integer mailTypeID, Integer objectID) throws CxfException;
	/**
	 * Sends a message for the objects selected by the criteria, with field values given as a
	 * name-to-value map; each added method may throw CxfException.
	 */
	String sendEmail(String objectName, List<CxfCriteriaInfo> criterias, String subject, String message, Map<String, String> objectFieldsValues) throws CxfException;
}
