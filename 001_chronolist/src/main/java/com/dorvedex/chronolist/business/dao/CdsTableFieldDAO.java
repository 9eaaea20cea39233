/*
 * Data access contract for CdsTableFieldInfo; its only operations are those inherited from
 * CxfBaseDAO.
 */
package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;

public interface CdsTableFieldDAO extends CxfBaseDAO<CdsTableFieldInfo> {}
