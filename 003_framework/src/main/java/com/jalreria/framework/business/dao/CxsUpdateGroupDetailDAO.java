/*
 * Binds CxfBaseDAO to CxsUpdateGroupDetailInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;

public interface CxsUpdateGroupDetailDAO extends CxfBaseDAO<CxsUpdateGroupDetailInfo>
{

}
