/*
 * Fixes CxfBaseDAO to CxsDocumentTypeInfo and declares no further members.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;

public interface CxsDocumentTypeDAO extends CxfBaseDAO<CxsDocumentTypeInfo> {

}
