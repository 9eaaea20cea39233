/*
 * Binds CxfBaseDAO to CxsProfilUniversInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsProfilUniversInfo;

public interface CxsProfilUniversDAO extends CxfBaseDAO<CxsProfilUniversInfo>
{

}
