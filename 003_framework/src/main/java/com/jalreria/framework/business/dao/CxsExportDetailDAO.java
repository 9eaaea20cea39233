/*
 * Fixes CxfBaseDAO to CxsExportDetailInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsExportDetailInfo;

public interface CxsExportDetailDAO extends CxfBaseDAO<CxsExportDetailInfo> {
	
}
