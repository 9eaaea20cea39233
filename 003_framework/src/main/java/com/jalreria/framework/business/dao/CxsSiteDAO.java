/*
 * Binds CxfBaseDAO to CxsSiteInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsSiteInfo;

public interface CxsSiteDAO extends CxfBaseDAO<CxsSiteInfo>
{

}
