/*
 * Fixes CxfBaseDAO to CxsCustomAttributeInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;

public interface CxsCustomAttributeDAO extends CxfBaseDAO<CxsCustomAttributeInfo> {

}
