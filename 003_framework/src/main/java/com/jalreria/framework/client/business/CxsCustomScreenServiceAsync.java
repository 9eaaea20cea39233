package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;

/**
 * Interface defining the asynchronous interface to CxsCustomScreenService.
 */
public interface CxsCustomScreenServiceAsync
    extends CxfGenericGwtRpcServiceAsync<CxsCustomScreenInfo> {

}
