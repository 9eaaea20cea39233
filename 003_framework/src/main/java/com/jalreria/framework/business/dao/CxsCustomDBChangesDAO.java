/*
 * Fixes CxfBaseDAO to CxsCustomDBChangesInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;

public interface CxsCustomDBChangesDAO extends CxfBaseDAO<CxsCustomDBChangesInfo> {

}
