package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;

/**
 * Remote interface dedicated to 'cdsDBChanges'.
 */
@RemoteServiceRelativePath(".cdsDBChanges")
public interface CdsDBChangesService extends CxfGenericGwtRpcService<CdsDBChangesInfo> {
}
