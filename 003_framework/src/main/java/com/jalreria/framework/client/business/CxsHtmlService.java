package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsHtmlInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * GWT RPC service for cxsHtml objects at relative path .cxsHtml, with only the generic methods.
 */
@RemoteServiceRelativePath(".cxsHtml")
public interface CxsHtmlService extends CxfGenericGwtRpcService<CxsHtmlInfo> {

}
