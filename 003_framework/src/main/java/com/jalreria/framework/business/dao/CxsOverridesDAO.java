/*
 * Extends CxfBaseDAO for CxsOverridesInfo and returns CxuTableDescInfo descriptions, either for
 * one named table or as a list after an override is removed.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;

import java.util.List;

public interface CxsOverridesDAO extends CxfBaseDAO<CxsOverridesInfo>
{

    CxuTableDescInfo getDbTableDesc(String tableName) throws CxfException;

   List<CxuTableDescInfo> afterOverrideRemoved() throws CxfException;
}
