/*
 * Extends CxfBaseDAO for CxsInternationalizationInfo with one lookup that returns messages as a
 * String-to-String map for the current locale, which callers do not pass in.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;

import java.util.Map;

public interface CxsInternationalizationDAO extends CxfBaseDAO<CxsInternationalizationInfo>
{
	public Map<String, String> getMessagesForCurrentLocale() throws CxfException;
}
