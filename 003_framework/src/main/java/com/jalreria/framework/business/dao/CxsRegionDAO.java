/*
 * Binds CxfBaseDAO to CxsRegionInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsRegionInfo;

public interface CxsRegionDAO extends CxfBaseDAO<CxsRegionInfo>
{

}
