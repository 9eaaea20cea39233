package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;

/** Asynchronous remote interface dedicated to 'CdsDBChanges'.
 */
public interface CdsDBChangesServiceAsync extends CxfGenericGwtRpcServiceAsync<CdsDBChangesInfo> {
}
