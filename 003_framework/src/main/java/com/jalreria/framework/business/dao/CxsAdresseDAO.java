/*
 * Typed DAO contract for CxsAdresseInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsAdresseInfo;

public interface CxsAdresseDAO extends CxfBaseDAO<CxsAdresseInfo> {

}
