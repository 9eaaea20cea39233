/*
 * Typed DAO contract for CxsExportInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsExportInfo;

public interface CxsExportDAO extends CxfBaseDAO<CxsExportInfo> {
	
}
