/*
 * Binds CxfBaseDAO to CxsLocalTypeInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsLocalTypeInfo;

public interface CxsLocalTypeDAO extends CxfBaseDAO<CxsLocalTypeInfo>
{

}
