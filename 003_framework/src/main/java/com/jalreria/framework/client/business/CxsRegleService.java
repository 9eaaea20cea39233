/*
 * GWT RPC interface for rules, served at the path ".cxsRegle", that adds two operations keyed by a
 * rule id.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRegleInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsRegle")
public interface CxsRegleService extends CxfGenericGwtRpcService<CxsRegleInfo> {
	/**
	 * Each operation may throw CxfException, which reaches the async caller's onFailure.
	 */
	public Integer countRegle(Integer regleId) throws CxfException;
	public void executeRegle(Integer regleId) throws CxfException;
}
