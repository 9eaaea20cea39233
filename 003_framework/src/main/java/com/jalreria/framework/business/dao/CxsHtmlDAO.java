/*
 * Binds CxfBaseDAO to CxsHtmlInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsHtmlInfo;

public interface CxsHtmlDAO extends CxfBaseDAO<CxsHtmlInfo>
{

}
