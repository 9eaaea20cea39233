/*
 * Extends CxfBaseDAO for CxsGroupeUtilisateurInfo with operations that add, change and remove
 * links between groups and users by Integer ids, and each can throw CxfException.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;

import java.util.List;
import java.util.Map;

public interface CxsGroupeUtilisateurDAO extends CxfBaseDAO<CxsGroupeUtilisateurInfo>
{
   void addUserToGroupe(Integer idGroupe, Integer idUti) throws CxfException;

   /**
    * Callers pass both the new pair and the previous pair of ids, so they must know the current
    * link they are changing.
    */
   void updateUserInGroupe(Integer idGpe, Integer idUti, Integer idGpePrev, Integer idUtiPrev) throws CxfException;

	void deleteUsersFromGroupes(Map<Integer,List<Integer>> groupes) throws CxfException;
}
