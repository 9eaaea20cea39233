/*
 * Binds CxfBaseDAO to CxsLocalInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsLocalInfo;

public interface CxsLocalDAO extends CxfBaseDAO<CxsLocalInfo>
{

}
