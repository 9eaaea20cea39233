/*
 * Synchronous GWT RPC contract for companies, bound to ".cxsSociete", adding a hierarchy lookup to
 * the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Set;

@RemoteServiceRelativePath(".cxsSociete")
public interface CxsSocieteService extends CxfGenericGwtRpcService<CxsSocieteInfo>{
	 /**
	  * Takes a set of strings and returns a set of companies; a failure on the server is reported
	  * as CxfException.
	  */
	 Set<CxsSocieteInfo> getHierarchyForSOC(Set<String> code) throws CxfException;
}
