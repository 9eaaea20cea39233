/*
 * Typed DAO contract for CxsCustomFieldInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCustomFieldInfo;

public interface CxsCustomFieldDAO extends CxfBaseDAO<CxsCustomFieldInfo> {

}
