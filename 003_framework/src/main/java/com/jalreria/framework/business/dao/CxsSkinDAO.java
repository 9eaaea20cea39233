/*
 * Extends CxfBaseDAO for CxsSkinInfo with skin listings returned as LinkedHashMap, which keeps
 * insertion order, and a map of the current skin for the connected profile.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsSkinInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public interface CxsSkinDAO extends CxfBaseDAO<CxsSkinInfo>
{

   LinkedHashMap<String, String> getAllSkins() throws CxfException;

   /**
    * Each String key maps to an Integer-to-String LinkedHashMap, so the entries keep their
    * insertion order.
    */
   Map<String, LinkedHashMap<Integer, String>> getSkinCustomScreensMap() throws CxfException;

   Map<String, Integer> getCurentSkinMap(Integer profilConnectedId) throws CxfException ;

}
