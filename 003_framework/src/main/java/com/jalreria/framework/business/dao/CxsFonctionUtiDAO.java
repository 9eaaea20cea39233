/*
 * Binds CxfBaseDAO to CxsFonctionUtiInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;

public interface CxsFonctionUtiDAO extends CxfBaseDAO<CxsFonctionUtiInfo>
{

}
