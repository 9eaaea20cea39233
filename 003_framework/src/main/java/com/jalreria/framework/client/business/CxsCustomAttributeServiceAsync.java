/*
 * Asynchronous counterpart GWT requires for the custom attribute service, obtained through
 * GWT.create in CxsCustomAttributeDS.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;

public interface CxsCustomAttributeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCustomAttributeInfo> {
	
}
