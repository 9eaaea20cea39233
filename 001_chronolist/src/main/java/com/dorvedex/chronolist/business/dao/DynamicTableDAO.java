/*
 * Data access contract for DynamicTableInfo, declaring nothing beyond what CxfBaseDAO provides.
 */
package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

public interface DynamicTableDAO extends CxfBaseDAO<DynamicTableInfo> {
}
