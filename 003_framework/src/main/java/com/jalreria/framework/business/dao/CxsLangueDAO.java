/*
 * Extends CxfBaseDAO for CxsLangueInfo with one argument-free lookup that returns a single default
 * record.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsLangueInfo;

public interface CxsLangueDAO extends CxfBaseDAO<CxsLangueInfo>
{

   CxsLangueInfo getDefault() throws CxfException;
}
