/*
 * Binds CxfBaseDAO to CxsUniversInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsUniversInfo;

public interface CxsUniversDAO extends CxfBaseDAO<CxsUniversInfo>
{

}
