/*
 * Binds CxfBaseDAO to CxsProfilUpdateGroupInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsProfilUpdateGroupInfo;

public interface CxsProfilUpdateGroupDAO extends CxfBaseDAO<CxsProfilUpdateGroupInfo>
{

}
