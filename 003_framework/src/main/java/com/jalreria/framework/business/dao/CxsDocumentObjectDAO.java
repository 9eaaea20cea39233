/*
 * Typed DAO contract for CxsDocumentObjectInfo, whose info class comes from the business.info
 * package.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.business.info.CxsDocumentObjectInfo;

public interface CxsDocumentObjectDAO extends CxfBaseDAO<CxsDocumentObjectInfo> {

}
