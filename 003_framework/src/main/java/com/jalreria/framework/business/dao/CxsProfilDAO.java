/*
 * Extends CxfBaseDAO for CxsProfilInfo with lookup by logon id, saving and clearing of passwords,
 * rights and statistics as String maps, profile creation and a batch operation, and each of these
 * can throw CxfException.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;

import java.util.List;
import java.util.Map;

public interface CxsProfilDAO extends CxfBaseDAO<CxsProfilInfo>
{
   CxsProfilInfo findByLogonId(String connexionId) throws CxfException;

   void savePassword(Integer profilId, String pass) throws CxfException;

   void clearPassword(Integer profilId) throws CxfException;

   Map<String, String> getRights(Integer profilId) throws CxfException;

   /**
    * createProfil returns nothing, so a caller that needs the new record can look it up
    * afterwards, for example with findByLogonId.
    */
   public void createProfil(String connexionId, String pwd, String nom, String prenom, String email, String employer, CxsApplicationLicenseInfo applicationLicense) throws CxfException;

   public Map<String, String> getStatistiques() throws CxfException;

    /**
     * Takes a profile, a selection given as a list of CxfCriteriaInfo, and entered values given as
     * a String map, and returns a String-to-Integer map.
     */
    public Map<String, Integer> createLOT(CxsProfilInfo cxsProfilInfo, List<CxfCriteriaInfo> selection, Map<String, String> saisie) throws CxfException;
}
