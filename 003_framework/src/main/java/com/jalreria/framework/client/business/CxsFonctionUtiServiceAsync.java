/*
 * Asynchronous mirror of CxsFonctionUtiService, with no methods beyond the generic async ones.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;

public interface CxsFonctionUtiServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsFonctionUtiInfo> {

}
