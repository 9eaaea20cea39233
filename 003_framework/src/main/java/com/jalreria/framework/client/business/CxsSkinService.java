/*
 * Synchronous GWT RPC contract for skins, bound to ".cxsSkin" relative to the module base URL,
 * adding one lookup to the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSkinInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.LinkedHashMap;
import java.util.Map;

@RemoteServiceRelativePath(".cxsSkin")
public interface CxsSkinService extends CxfGenericGwtRpcService<CxsSkinInfo>{
	/**
	 * The inner LinkedHashMap keeps the server's insertion order of its Integer-to-String entries
	 * when it reaches the client.
	 */
	Map<String, LinkedHashMap<Integer,String>> getSkinCustomScreensMap() throws CxfException;
}
