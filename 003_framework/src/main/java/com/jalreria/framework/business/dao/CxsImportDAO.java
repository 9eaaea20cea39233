/*
 * Binds CxfBaseDAO to CxsImportInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsImportInfo;

public interface CxsImportDAO extends CxfBaseDAO<CxsImportInfo>
{

}
