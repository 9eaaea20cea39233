/*
 * Binds CxfBaseDAO to CxsGroupeTypeInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;

public interface CxsGroupeTypeDAO extends CxfBaseDAO<CxsGroupeTypeInfo>
{

}
