package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxuSuggestInfo;

/**
 * The asynchronous RemoteService to manage Suggestion
 */
public interface CxuSuggestServiceAsync extends CxfGenericGwtRpcServiceAsync<CxuSuggestInfo> {

}
