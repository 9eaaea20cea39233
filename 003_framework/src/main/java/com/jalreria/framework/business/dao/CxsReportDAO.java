/*
 * Extends CxfBaseDAO for CxsReportInfo with one call that sets a new default report within a given
 * report type.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsReportInfo;

public interface CxsReportDAO extends CxfBaseDAO<CxsReportInfo>
{

    void markAsDefault(String reportType, Integer newDefaultId) throws CxfException;
}
