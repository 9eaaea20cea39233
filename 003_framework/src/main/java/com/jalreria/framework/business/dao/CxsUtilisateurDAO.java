/*
 * Binds CxfBaseDAO to CxsUtilisateurInfo records and adds no operations of its own.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.info.CxsUtilisateurInfo;

public interface CxsUtilisateurDAO extends CxfBaseDAO<CxsUtilisateurInfo>
{

}
