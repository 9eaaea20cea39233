package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;

/**
 * Remote interface dedicated to 'cdsMenu'.
 */
@RemoteServiceRelativePath(".cdsMenu")
public interface CdsMenuService extends CxfGenericGwtRpcService<CdsMenuInfo> {
	
	/**
	 * Retourne le menu reellement utilise.
	 */
	public XMLMenuDesc getDynamicMenu() throws CxfException;

	/**
	 * Retourne le titre du menu correspondant a un screen.
	 */
	public String getMenuTitleForScreen(final Integer screenId) throws CxfException;
}
