/*
 * Data access contract for CdsMenuInfo, declaring no operations beyond CxfBaseDAO's.
 */
package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;

public interface CdsMenuDAO extends CxfBaseDAO<CdsMenuInfo> {
}
