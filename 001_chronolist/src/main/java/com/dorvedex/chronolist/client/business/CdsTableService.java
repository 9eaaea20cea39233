/*
 * Declares the synchronous GWT RPC contract for table descriptors, served at the relative path
 * ".cdsTable" and extending the generic CRUD service for CdsTableInfo. Each method may throw
 * CxfException. CdsTableServiceAsync mirrors every signature here with a trailing callback, so the
 * two interfaces have to change together.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

/**
 * The Interface CdsTableService.
 */
@RemoteServiceRelativePath(".cdsTable")
public interface CdsTableService extends CxfGenericGwtRpcService<CdsTableInfo> {
	public void markAsDeleted(Integer tableId) throws CxfException;

	public boolean mustUpgrade() throws CxfException;

	public void raz() throws CxfException;

	public List<Integer> upgrade() throws CxfException;

	public Integer initPersonnelTable() throws CxfException;

	public String execExport() throws CxfException;

	public void execImport(String tmpFileName) throws CxfException;
	
	public void recalculateField(Integer tableId) throws CxfException;
}
