/*
 * Synchronous GWT RPC contract for states, bound to ".cxsState", adding one lookup to the generic
 * service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsStateInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Map;

@RemoteServiceRelativePath(".cxsState")
public interface CxsStateService extends CxfGenericGwtRpcService<CxsStateInfo>{	
	/**
	 * Takes two string parameters and returns a string-to-string map; a failure on the server is
	 * reported as CxfException.
	 */
	public Map<String, String> getForCPAndCountry(String pCP, String pCountry) throws CxfException;	
}
