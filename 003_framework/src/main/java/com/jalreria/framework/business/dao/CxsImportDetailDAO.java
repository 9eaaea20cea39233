/*
 * Binds CxfBaseDAO to CxsImportDetailInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsImportDetailInfo;

public interface CxsImportDetailDAO extends CxfBaseDAO<CxsImportDetailInfo>
{

}
