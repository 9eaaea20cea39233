package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;

/**
 * The async counterpart of <code>CxsUpdateGroupService</code>.
 */
public interface CxsUpdateGroupServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsUpdateGroupInfo> {

}
