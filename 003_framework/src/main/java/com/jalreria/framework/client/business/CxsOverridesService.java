package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * Relative RPC path for this service; it must match the server-side servlet mapping.
 */
@RemoteServiceRelativePath(".cxsOverrides")
public interface CxsOverridesService extends CxfGenericGwtRpcService<CxsOverridesInfo> 
{
	/**
	 * Lancement du recalcul de description après modification d'une surcharge.
	 * Renvoie la nouvelle description correspondante.
	 */
	public CxuTableDescInfo afterOverrideChanged(String objectName) throws CxfException;
	
	/**
	 * Lancement du recalcul de toutes les descriptions après suppression d'une surcharge.
	 * Renvoie une liste de description.
	 */
	public List<CxuTableDescInfo> afterOverrideRemoved() throws CxfException;
}
