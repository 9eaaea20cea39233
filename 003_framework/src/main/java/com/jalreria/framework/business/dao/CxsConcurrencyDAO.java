/*
 * Fixes CxfBaseDAO to CxsConcurrencyInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsConcurrencyInfo;

public interface CxsConcurrencyDAO extends CxfBaseDAO<CxsConcurrencyInfo> {

}
