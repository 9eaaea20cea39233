/*
 * Typed DAO contract for CxsApplicationLicenseTraceInfo with no extra members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;

public interface CxsApplicationLicenseTraceDAO extends CxfBaseDAO<CxsApplicationLicenseTraceInfo> {

}
