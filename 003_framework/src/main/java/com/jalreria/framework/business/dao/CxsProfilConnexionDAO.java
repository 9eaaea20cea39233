/*
 * Extends CxfBaseDAO for CxsProfilConnexionInfo with a logon trace and a logout trace; the logon
 * trace takes a server name and a boolean flag and returns the record.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;

public interface CxsProfilConnexionDAO extends CxfBaseDAO<CxsProfilConnexionInfo>
{
   CxsProfilConnexionInfo traceLogon(String serverName, boolean connexion) throws CxfException;

   void traceLogout() throws CxfException;
}
