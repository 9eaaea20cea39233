/*
 * Data access contract for CdsScreenInfo, declaring no operations beyond CxfBaseDAO's.
 */
package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

public interface CdsScreenDAO extends CxfBaseDAO<CdsScreenInfo> {
}
