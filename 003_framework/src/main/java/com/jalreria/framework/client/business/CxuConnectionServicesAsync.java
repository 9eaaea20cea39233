/*
 * Asynchronous twin of CxuConnectionServices, as GWT-RPC requires. Each method keeps the same name
 * and parameters and adds an AsyncCallback typed with the synchronous return type, and void
 * methods use AsyncCallback<Void>. The declaration order differs from the synchronous interface,
 * but GWT pairs the methods by name and signature, so order does not matter.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuBrowserInfo;
import com.jalreria.framework.shared.info.CxuOnLoadInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collection;

/**
 * The async counterpart of <code>CxuConnectionServices</code>.
 */
public interface CxuConnectionServicesAsync {

	/**
	 * The result arrives only through the callback; the method itself returns nothing.
	 */
	void onLoadApp(CxuBrowserInfo clientBrowserInfo, String licenceKey, AsyncCallback<CxuOnLoadInfo> callback);
	void testConnected(AsyncCallback<String> callback);
	void logout(AsyncCallback<Void> callback);
	void doUpgrade(AsyncCallback<Void> callback);

	// Gestion de la licence
	void checkApplicationLicense(String licenceKey, AsyncCallback<CxsApplicationLicenseInfo> callback);
	void createProfil(String clientId, String clientName, String userFirstname, String userLastname, String userEmail, String appLanguage, CxsApplicationLicenseInfo appLicense, AsyncCallback<CxuProfilInfo> callback);
	void isSchedulerStarted(AsyncCallback<Integer> callback);
	void startScheduler(AsyncCallback<Void> callback);
	void stopScheduler(AsyncCallback<Void> callback);
	/**
	 * The callback receives the same Collection<XMLMenuDesc> that the synchronous method returns.
	 */
	void getMenusSelonRights(String customerLabel, String rightsAsCsv, AsyncCallback<Collection<XMLMenuDesc>> callback);
	void getAllMenus(String customerLabel, AsyncCallback<Collection<XMLMenuDesc>> callback);
	void getSchedulerJobs(AsyncCallback<String> callback);

	/**
	 * The mail methods keep the same int type parameter as their synchronous versions so that the
	 * signatures match.
	 */
	void getMailConfig(int aType, AsyncCallback<String> callback);
	void saveMailConfig(int aType, String aValues, AsyncCallback<Void> callback);
	void hasCustomMailConfig(int aType, AsyncCallback<Boolean> callback);
	void resetMailConfig(int aType, AsyncCallback<String> callback);
	void testMailConfig(String aJson, AsyncCallback<Void> callback);

}
