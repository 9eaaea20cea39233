/*
 * Typed DAO contract for CxsBatimentInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsBatimentInfo;

public interface CxsBatimentDAO extends CxfBaseDAO<CxsBatimentInfo> {

}
