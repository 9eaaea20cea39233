/*
 * Async counterpart of CxsDocumentTypeService; CxsDocumentTypeDS.getServiceAsync returns this type
 * for its remote calls.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;

public interface CxsDocumentTypeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsDocumentTypeInfo> {
}
