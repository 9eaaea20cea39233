/*
 * Synchronous GWT RPC contract for automatic numbering at .cxsNumerotationAuto, adding next-value
 * generation to the inherited generic operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath(".cxsNumerotationAuto")
public interface CxsNumerotationAutoService extends CxfGenericGwtRpcService<CxsNumerotationAutoInfo> {
	
	/**
	 * Requests size next values for an object's field under a pattern, given the list of values
	 * already taken.
	 */
	List<String> getNextValuesFor(String objectName, String fieldName, int size, String pattern, List<String> alreadyTakenValues) throws CxfException;
	
}
