/*
 * Asynchronous counterpart of CxsAdresseService, returned by CxsAdresseDS, with all methods
 * inherited from the generic interface.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsAdresseInfo;

public interface CxsAdresseServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsAdresseInfo>
{

}
