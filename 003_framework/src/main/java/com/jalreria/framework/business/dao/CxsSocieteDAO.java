/*
 * Extends CxfBaseDAO for CxsSocieteInfo with a call that takes a set of allowed String ids and
 * returns a set of records.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSocieteInfo;

import java.util.Set;

public interface CxsSocieteDAO extends CxfBaseDAO<CxsSocieteInfo>
{
	Set<CxsSocieteInfo> getHierarchyForSOC(Set<String> idSocAllowed) throws CxfException;
}
