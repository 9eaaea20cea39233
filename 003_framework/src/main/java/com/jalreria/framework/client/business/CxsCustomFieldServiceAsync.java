/*
 * Asynchronous counterpart of CxsCustomFieldService used for client calls. It adds nothing to the
 * generic async interface.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;

public interface CxsCustomFieldServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCustomFieldInfo> {

}
