/*
 * Async counterpart of CxsAgenceService; every callback-style operation comes from the
 * agency-typed generic base.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsAgenceInfo;

public interface CxsAgenceServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsAgenceInfo> {

}
