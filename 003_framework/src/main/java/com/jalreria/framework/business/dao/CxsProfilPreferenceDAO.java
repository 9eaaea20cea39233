/*
 * Preference methods take an Integer type and either an exact prefID or a prefPrefix that covers
 * several entries. Basket methods work on lists of object ids stored under one prefID. The
 * password strategy and the favourite bar are stored as ints. Mail settings are written as a
 * String and read back either as CxfMailConfig or as JSON.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;

import java.util.List;
import java.util.Map;

/**
 * DAO for CxsProfilPreferenceInfo records: the preferences of the profiles and of the
 * application, the basket, the password strategy and the mail settings.
 */
public interface CxsProfilPreferenceDAO extends CxfBaseDAO<CxsProfilPreferenceInfo>
{
	Map<String, String> getAllPrefs() throws CxfException;
	String getPref(Integer type, String prefID) throws CxfException;
	/**
	 * Takes a prefix rather than a full id, like getPrefValues and deletePrefs.
	 */
	String getPrefDefault(Integer type, String prefPrefix) throws CxfException;
	Map<String, String> getPrefValues(Integer type, String prefPrefix) throws CxfException;
	void deletePref(Integer type, String prefID) throws CxfException;
	/**
	 * Removes one record by its Integer id instead of by type and prefID.
	 */
	void deletePrefId(Integer prefId) throws CxfException;
	void deletePrefs(Integer type, String prefPrefix) throws CxfException;
	/**
	 * Returns an int, unlike the void delete methods.
	 */
	int savePref(Integer type, String prefID, String prefValue) throws CxfException;
	List<Integer> getPanierObjIDs(String prefID) throws CxfException;
	Integer countPanierObjIDs(String prefID) throws CxfException;
	/**
	 * Object ids are written as strings, while getPanierObjIDs reads them back as Integers.
	 */
	void savePanierObjIDs(String prefID, List<String> prefObjIDs) throws CxfException;
	void deletePanierObjIDs(String prefID, List<String> prefIDs) throws CxfException;
	void savePasswordStrategyStatus(int passwordStrategyStatus) throws CxfException;
	void initPasswordStrategyStatus() throws CxfException;
	int getPasswordStrategyStatus() throws CxfException;
	int getShowFavoriBar() throws CxfException;
	void setShowFavoriBar(int showFavoriBar) throws CxfException;
	/**
	 * The application config takes no profile id, while the profile variant takes an int profilId.
	 */
	CxfMailConfig getAppMailConfig() throws CxfException;
	CxfMailConfig getProfilMailConfig(int profilId) throws CxfException;
	String resetProfilMailConfig(int profilId) throws CxfException;
	void saveMailConfig(int profilId, String strMailConfig) throws CxfException;
	void testMailConfig(String strMailConfig) throws CxfException;
	String getMailConfigAsJSON(int profilId) throws CxfException;
	/**
	 * The application-level variants take no type argument.
	 */
	String getAppPref(String prefID) throws CxfException;
	int saveAppPref(String prefID, String prefValue) throws CxfException;
}
