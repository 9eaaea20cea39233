/*
 * Asynchronous counterpart of the connection-profile service, adding no calls beyond the generic
 * ones.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;

public interface CxsProfilConnexionServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsProfilConnexionInfo> 
{
}
