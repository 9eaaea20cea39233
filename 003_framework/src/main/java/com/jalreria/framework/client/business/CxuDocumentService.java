/*
 * Synchronous GWT RPC contract for documents, served at the relative path ".cxuDocument", which
 * adds addDocsJoints to the generic service; that call takes a document plus a list of integer ids
 * and may throw CxfException.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuDocumentInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath(".cxuDocument")
public interface CxuDocumentService extends CxfGenericGwtRpcService<CxuDocumentInfo> {
    
    public void addDocsJoints(CxuDocumentInfo moddedOb,List<Integer> listCAIds) throws CxfException;
    
}
