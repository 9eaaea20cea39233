/*
 * Binds CxfBaseDAO to CxsServiceInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsServiceInfo;

public interface CxsServiceDAO extends CxfBaseDAO<CxsServiceInfo>
{

}
