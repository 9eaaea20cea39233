/*
 * Binds CxfBaseDAO to CxsUniversDetailInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsUniversDetailInfo;

public interface CxsUniversDetailDAO extends CxfBaseDAO<CxsUniversDetailInfo>
{

}
