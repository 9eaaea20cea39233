/*
 * Typed DAO contract for CxsCompteurInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCompteurInfo;

public interface CxsCompteurDAO extends CxfBaseDAO<CxsCompteurInfo> {

}
