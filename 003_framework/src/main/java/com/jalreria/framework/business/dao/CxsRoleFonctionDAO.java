package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;

/**
 * DAO for CxsRoleFonctionInfo records; every operation comes from CxfBaseDAO, none is added here.
 */
public interface CxsRoleFonctionDAO extends CxfBaseDAO<CxsRoleFonctionInfo>
{

}
