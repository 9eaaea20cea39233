/*
 * Binds CxfBaseDAO to CxuDynamicTableInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxuDynamicTableInfo;

public interface CxuDynamicTableDAO extends CxfBaseDAO<CxuDynamicTableInfo>
{
}
