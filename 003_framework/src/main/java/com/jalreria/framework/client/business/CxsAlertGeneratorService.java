package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 *
 * End method signatures with "throws CxfException"
 *
 **/
@RemoteServiceRelativePath(".cxsAlertGenerator")
public interface CxsAlertGeneratorService extends CxfGenericGwtRpcService<CxsAlertGeneratorInfo> {

}
