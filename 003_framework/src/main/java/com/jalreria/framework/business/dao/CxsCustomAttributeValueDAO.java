/*
 * Typed DAO contract for CxsCustomAttributeValueInfo, adding nothing to CxfBaseDAO.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;

public interface CxsCustomAttributeValueDAO extends CxfBaseDAO<CxsCustomAttributeValueInfo> {

}
