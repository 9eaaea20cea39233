package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;

/**
 * The Interface CdsTableFieldServiceAsync.
 */
public interface CdsTableFieldServiceAsync extends CxfGenericGwtRpcServiceAsync<CdsTableFieldInfo> {
}
