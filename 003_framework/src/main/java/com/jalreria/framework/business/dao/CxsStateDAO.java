/*
 * Extends CxfBaseDAO for CxsStateInfo with one lookup by zip code and country id that returns a
 * String-to-String map.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsStateInfo;

import java.util.Map;

public interface CxsStateDAO extends CxfBaseDAO<CxsStateInfo>
{
	Map<String, String> getForCPAndCountry(String zip, String idCountry) throws CxfException;
}
