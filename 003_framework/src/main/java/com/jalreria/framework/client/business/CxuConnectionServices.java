/*
 * Declares the synchronous GWT-RPC contract served at the relative path ".cxuConnection". It
 * covers application loading and login state, license checking and profile creation, menu
 * retrieval, scheduler control, and mail configuration keyed by an integer type. Every method
 * declares CxfException, so a server-side failure reaches the caller as that checked exception.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuBrowserInfo;
import com.jalreria.framework.shared.info.CxuOnLoadInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Collection;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath(".cxuConnection")
public interface CxuConnectionServices extends RemoteService {

	// Appels pour le chargement initial ou login
	CxuOnLoadInfo onLoadApp(CxuBrowserInfo clientBrowserInfo, String licenceKey) throws CxfException;
	/**
	 * Returns a String rather than a boolean, so callers must interpret the returned text
	 * themselves.
	 */
	String testConnected() throws CxfException;
	void logout() throws CxfException;
	void doUpgrade() throws CxfException;

	// Gestion de la licence
	CxsApplicationLicenseInfo checkApplicationLicense(String licenceKey) throws CxfException;
	CxuProfilInfo createProfil(String clientId, String clientName, String userFirstname, String userLastname, String userEmail, String appLanguage, CxsApplicationLicenseInfo appLicense) throws CxfException;
	/**
	 * The full menu set is chosen by customer label alone, while getMenusSelonRights also filters
	 * by a comma-separated list of rights.
	 */
	Collection<XMLMenuDesc> getAllMenus(String customerLabel) throws CxfException;
	Collection<XMLMenuDesc> getMenusSelonRights(String customerLabel, String rightsAsCsv) throws CxfException;

	// Gestion interne: Client - Scheduler
	Integer isSchedulerStarted() throws CxfException;
	void startScheduler() throws CxfException;
	void stopScheduler() throws CxfException;
	String getSchedulerJobs() throws CxfException;

	// Gestion interne: Client - Mail
	String getMailConfig(int aType) throws CxfException;
	/**
	 * Mail settings go in as a single string per type, while testMailConfig takes its settings as
	 * a JSON string.
	 */
	void saveMailConfig(int aType, String aValues) throws CxfException;
	Boolean hasCustomMailConfig(int aType) throws CxfException;
	String resetMailConfig(int aType) throws CxfException;
	void testMailConfig(String aJson) throws CxfException;

}
