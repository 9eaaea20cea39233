package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsHtmlInfo;

/**
 * Async counterpart of CxsHtmlService, with no extra methods.
 */
public interface CxsHtmlServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsHtmlInfo> {

}
