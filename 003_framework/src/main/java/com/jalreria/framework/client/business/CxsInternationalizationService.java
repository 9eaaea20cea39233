/*
 * GWT RPC interface for translation entries at the relative path .cxsInternationalization. Beyond
 * the generic calls, it declares saveKey and getCurrentTranslationsFor, and each of them can throw
 * CxfException.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Map;

@RemoteServiceRelativePath(".cxsInternationalization")
public interface CxsInternationalizationService extends CxfGenericGwtRpcService<CxsInternationalizationInfo> {

	void saveKey(String key, Map<String,String> values) throws CxfException;

	/**
	 * Takes an array of keys and returns an array of strings.
	 */
	String[] getCurrentTranslationsFor(String[] key) throws CxfException;
}
