/*
 * Binds CxfBaseDAO to CxsRegleDetailInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsRegleDetailInfo;

public interface CxsRegleDetailDAO extends CxfBaseDAO<CxsRegleDetailInfo>
{

}
