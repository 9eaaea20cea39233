package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsUniversInfo;

/**
 * The async counterpart of <code>CxsUniversService</code>.
 */
public interface CxsUniversServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsUniversInfo> {

}
