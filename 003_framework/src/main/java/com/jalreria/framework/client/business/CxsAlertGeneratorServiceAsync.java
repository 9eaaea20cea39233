/*
 * Async counterpart of CxsAlertGeneratorService; every callback-style operation comes from the
 * generator-typed generic base.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;

public interface CxsAlertGeneratorServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsAlertGeneratorInfo> {

}
