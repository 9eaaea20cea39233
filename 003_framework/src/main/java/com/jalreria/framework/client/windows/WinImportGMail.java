/*
 * Fills the import window with contacts read from a GMail account on the server. The user name and
 * password are asked for once through a dialog and kept in fields, so later reloads go straight to
 * the server call. The returned string is handed to loadDataInList.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;

import java.util.Map;

public class WinImportGMail extends WinImportCommon {

	String user = null;
	String password = null;

	public WinImportGMail(final String title, final CxfGwtRpcDataSource listDS, Map<String, Object> initialValues) {
		super(title, listDS, initialValues);
		// Called after the base constructor has built and shown the window, so the credentials
		// dialog opens over it.
		reloadImport();
	}

	@Override
	protected void reloadImport() {
		// Credentials are requested only once per window; a cancelled or never-completed dialog
		// leaves user null, so the next reload asks again.
		if (user != null) {
			loadFromGmail();
		} else {
			new WinGetUserPassword(new IMapStringStringCallback(){ @Override public void execute(Map<String, String> value) {
				user = value.get("user");
				password = value.get("password");
				loadFromGmail();
			}});
		}
	}

	private void loadFromGmail() {
		CXServicesUtils.getImportService().importFromGMail(user, password, new CxfAsyncCallback<String>() {@Override protected void doOnSuccess(String result) {
			loadDataInList(result);
		}});
	}
}
