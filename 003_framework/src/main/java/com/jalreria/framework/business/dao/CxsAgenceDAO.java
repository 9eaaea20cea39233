/*
 * Fixes CxfBaseDAO to CxsAgenceInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsAgenceInfo;

public interface CxsAgenceDAO extends CxfBaseDAO<CxsAgenceInfo> {

}
