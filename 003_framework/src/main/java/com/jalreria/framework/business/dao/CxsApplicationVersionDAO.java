/*
 * CxfBaseDAO for CxsApplicationVersionInfo, plus an upgrade to a named version, a boolean
 * new-version check, an ID update and an index check returning a string map.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;

import java.util.Map;

public interface CxsApplicationVersionDAO extends CxfBaseDAO<CxsApplicationVersionInfo> {
	public void doUpgrade(String version) throws CxfException;
	public boolean checkIfNewVersion() throws CxfException;
	void updateNextIDs() throws CxfException;
	public Map<String, String> verifIndexes() throws CxfException;
}
