package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;

/**
 * The async counterpart of <code>CxsUpdateGroupDetailService</code>.
 */
public interface CxsUpdateGroupDetailServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsUpdateGroupDetailInfo> {

}
