/*
 * Typed DAO contract for CxsCountryInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCountryInfo;

public interface CxsCountryDAO extends CxfBaseDAO<CxsCountryInfo> {

}
