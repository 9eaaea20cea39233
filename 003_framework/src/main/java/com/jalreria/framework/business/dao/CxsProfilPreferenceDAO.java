package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;

/**
 * DAO for CxsProfilPreferenceInfo records; every operation comes from CxfBaseDAO, none is added
 * here.
 */
public interface CxsProfilPreferenceDAO extends CxfBaseDAO<CxsProfilPreferenceInfo>
{

}
