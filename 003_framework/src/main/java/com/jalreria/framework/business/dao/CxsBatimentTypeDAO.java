/*
 * Fixes CxfBaseDAO to CxsBatimentTypeInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;

public interface CxsBatimentTypeDAO extends CxfBaseDAO<CxsBatimentTypeInfo> {

}
