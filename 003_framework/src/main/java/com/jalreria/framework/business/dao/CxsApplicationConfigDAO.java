/*
 * CxfBaseDAO for CxsApplicationConfigInfo. Adds reads of configuration entries as string-keyed
 * maps, either all of them or one group, a save of a string map, and a no-argument admin test.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;

import java.util.Map;

public interface CxsApplicationConfigDAO extends CxfBaseDAO<CxsApplicationConfigInfo> {

	void testDefaultAdmin() throws CxfException;

	Map<String, CxfApplicationConfigurationInfo> getAllValues() throws CxfException;

	Map<String, CxfApplicationConfigurationInfo>  getValuesFor(String group) throws CxfException;

	void saveAllValues(Map<String, String> values) throws CxfException;


}
