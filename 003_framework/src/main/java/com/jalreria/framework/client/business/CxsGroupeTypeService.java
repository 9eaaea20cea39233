package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * GWT RPC service for group types at relative path .cxsGroupeType, with only the generic methods.
 */
@RemoteServiceRelativePath(".cxsGroupeType")
public interface CxsGroupeTypeService extends CxfGenericGwtRpcService<CxsGroupeTypeInfo> {

}
