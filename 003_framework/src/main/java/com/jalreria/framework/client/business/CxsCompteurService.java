/*
 * Synchronous GWT RPC interface for CxsCompteurInfo, bound to the relative path ".cxsCompteur" by
 * its annotation.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCompteurInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCompteur")
public interface CxsCompteurService extends CxfGenericGwtRpcService<CxsCompteurInfo>{
}
