/*
 * Extends CxfBaseDAO for CxsRegleInfo with counting and executing rules, and both operations are
 * addressed by the same Integer rule table id.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRegleInfo;

public interface CxsRegleDAO extends CxfBaseDAO<CxsRegleInfo>
{
   Integer countRegle(Integer ruleTableId) throws CxfException;

	void executeRegle(Integer ruleTableId) throws CxfException;
}
