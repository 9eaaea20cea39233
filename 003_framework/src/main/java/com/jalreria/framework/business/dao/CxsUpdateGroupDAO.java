/*
 * Binds CxfBaseDAO to CxsUpdateGroupInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;

public interface CxsUpdateGroupDAO extends CxfBaseDAO<CxsUpdateGroupInfo>
{
}
