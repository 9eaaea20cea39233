/*
 * Data access contract for CdsDBChangesInfo records, adding nothing to CxfBaseDAO's inherited
 * operations.
 */
package com.dorvedex.chronolist.business.dao;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;

public interface CdsDBChangesDAO extends CxfBaseDAO<CdsDBChangesInfo> {

}
