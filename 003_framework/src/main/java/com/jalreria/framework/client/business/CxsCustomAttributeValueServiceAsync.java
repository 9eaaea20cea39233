/*
 * Asynchronous counterpart GWT requires for the value service, obtained through GWT.create in
 * CxsCustomAttributeValueDS.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;

public interface CxsCustomAttributeValueServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCustomAttributeValueInfo> {
	
}
