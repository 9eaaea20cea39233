/*
 * Typed DAO contract for CxsCustomScreenInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCustomScreenInfo;

public interface CxsCustomScreenDAO extends CxfBaseDAO<CxsCustomScreenInfo> {

}
