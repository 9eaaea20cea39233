package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxuSuggestInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The RemoteService to manage Suggestion
 */
@RemoteServiceRelativePath(".cxuSuggest")
public interface CxuSuggestService extends CxfGenericGwtRpcService<CxuSuggestInfo> {

}
