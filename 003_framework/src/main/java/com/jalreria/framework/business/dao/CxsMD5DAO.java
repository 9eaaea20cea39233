/*
 * Binds CxfBaseDAO to CxsMD5Info records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsMD5Info;

public interface CxsMD5DAO extends CxfBaseDAO<CxsMD5Info>
{

}
