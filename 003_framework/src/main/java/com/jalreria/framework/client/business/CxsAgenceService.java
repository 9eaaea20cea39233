package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 *
 * End method signatures with "throws CxfException"
 *
 **/
@RemoteServiceRelativePath(".cxsAgence")
public interface CxsAgenceService extends CxfGenericGwtRpcService<CxsAgenceInfo> {

}
