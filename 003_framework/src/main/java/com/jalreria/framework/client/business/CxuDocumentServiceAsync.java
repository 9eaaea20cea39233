/*
 * Asynchronous counterpart of CxuDocumentService that GWT RPC pairs with it: addDocsJoints takes
 * the same arguments plus a callback completed with Void.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface CxuDocumentServiceAsync extends CxfGenericGwtRpcServiceAsync<CxuDocumentInfo>{
    
    public void addDocsJoints(CxuDocumentInfo moddedOb,List<Integer> listCAIds,AsyncCallback<Void> callback) ;
}
