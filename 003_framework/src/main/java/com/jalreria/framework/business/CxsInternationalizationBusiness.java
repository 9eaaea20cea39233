/*
 * Manages translation rows, each holding a key, a language abbreviation and a value. Lookups,
 * saves and deletes default to the language of the user's profile unless one is passed in.
 * getMessagesForCurrentLocale instead filters on the language of getTraduct()'s locale. Every
 * create, update or delete of a row whose language matches getTraduct()'s language is copied into
 * that in-memory table by the doAfter hooks, so lookups through it see the change.
 * saveTranslations and the delete methods run inside beginTransaction/commitTransaction. On any
 * exception they call rollbackTransaction and rethrow the result of convertToCxfException.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsInternationalizationDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsInternationalizationBusiness extends CxfBaseBusiness<CxsInternationalizationInfo> implements CxsInternationalizationDAO {
   protected static Logger logger = Logger.getLogger(CxsInternationalizationBusiness.class);
   
   public CxsInternationalizationBusiness (CxfBusinessContext businessContext) {
	  super (businessContext, CxsInternationalizationInfo.class);	  
   }
   
   /**
    * Builds a key-to-value map from every row whose langue equals getTraduct()'s locale language.
    * The comment below calls it the set of overrides for the standard keys. If no row matches, the
    * map is empty rather than null.
    */
   @Override
   public Map<String, String> getMessagesForCurrentLocale() throws CxfException {
	  logger.info ("[getMessagesForCurrentLocale]");

	  // On initialise la map qui va servir à surcharger les clefs standard
	  Map<String,String> overrideKeys = new HashMap<String,String>();
	  
	  // On recherche les traductions de la langue courante
	  List<CxsInternationalizationInfo> list = getList(new CxfCriteriaBuilder("langue",getTraduct().getLocale().getLanguage()));
	  
	  // On positionne les surcharges
	  for (CxsInternationalizationInfo traductInfo : list) {
		 // If two rows for this language share a key, the one later in list order wins, since put
		 // replaces the earlier value.
		 overrideKeys.put(traductInfo.getKey(), traductInfo.getValue());
	  }
	  return overrideKeys;
   }
   
   /**
    * Uses the profile's language abbreviation, which need not be the same as the locale language
    * read by getMessagesForCurrentLocale.
    */
   public CxsInternationalizationInfo findByKey (String key) throws CxfException {
	  if (logger.isDebugEnabled()) {
		 logger.debug ("[findByKey]");
	  }
      return findByKey (key, getProfil().getLangueAbrev());
   }
   
   /**
    * Filter is key = key AND langue = langueAbrev. The callers here check the result for null to
    * mean that no row matches.
    */
   public CxsInternationalizationInfo findByKey (String key, String langueAbrev) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[findByKey]");
      }
      CxfCriteriaBuilder filter = new CxfCriteriaBuilder ();
      filter.equal("key", key);
      filter.and();
      filter.equal("langue", langueAbrev);
      return getFirst (filter);
   }
   
   /**
    * Returns the rows for one key in every language.
    */
   public List<CxsInternationalizationInfo> getListByKey (String key) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getListByKey]");
      }
      CxfCriteriaBuilder filter = new CxfCriteriaBuilder ();
      filter.equal("key", key);
      return getList (filter);
   }
   
   /**
    * Matches keys by prefix, so a prefix such as "menu." selects both "menu.file" and "menu.edit".
    */
   public List<CxsInternationalizationInfo> getListByKeyPrefix (String keyPrefix) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getListByKeyPrefix]");
      }
      CxfCriteriaBuilder filter = new CxfCriteriaBuilder ();
      filter.startsWith("key", keyPrefix);
      return getList (filter);
   }
   
   public void saveKey (String key, String value) throws CxfException {
   	  if (logger.isDebugEnabled()) {
		  logger.debug ("[saveKey]");
	   }
   	  saveKey (key, value, getProfil().getLangueAbrev());
   }
   
   /**
    * Upsert on the (key, langue) pair. If a row exists and the value is empty per
    * CxfJavaUtils.isValeurVide, the row is removed; otherwise only its value is changed. If no row
    * exists, a new row is added with the value as given.
    */
   public void saveKey (String key, String value, String langueAbrev) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[saveKey]");
      }
      CxsInternationalizationInfo foundKey = findByKey (key, langueAbrev);
      if (foundKey != null) {
         if (CxfJavaUtils.isValeurVide (value)) {
            remove (foundKey);
         } else {
            foundKey.setValue(value);
            // The field list names only "value" as the changed field for this update.
            update (foundKey, Arrays.asList(new String[]{"value"}));
         }
      } else {
         CxsInternationalizationInfo newKey = new CxsInternationalizationInfo ();
         newKey.setKey(key);
         newKey.setValue(value);
         newKey.setLangue(langueAbrev);
         add (newKey);
      }
   }
   
   /**
    * Maps each language abbreviation to its value for one key. If a language appears twice, the
    * last row read wins.
    */
   public Map<String, String> getTranslations (String key) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getTranslations]");
      }
      List<CxsInternationalizationInfo> keyAllTranslations = getListByKey (key);
      Map<String, String> translationMap = new HashMap<String, String> ();
      for(CxsInternationalizationInfo translation : keyAllTranslations) {
         translationMap.put(translation.getLangue(), translation.getValue());
      }
      return translationMap;
   }
   
   /**
    * Treats the map as the full set of languages for the key and makes the stored rows match it. A
    * null or empty map returns at once and leaves storage untouched.
    */
   public void saveTranslations (String key, Map<String, String> translations) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[saveTranslations]");
      }
      if ((translations == null) || (translations.isEmpty())) {
         return;
      }
      try {
         // On commence une transaction
         beginTransaction ();
         
         // Works on a copy so the caller's map is not altered. After the loop, the entries still
         // left are languages with no stored row yet.
         Map<String, String> newValues = new HashMap<String, String> (translations);
         List<CxsInternationalizationInfo> allDBTranslations = getListByKey (key);
         // Example: stored fr, en, de and map {fr:"Oui", en:"", es:"Sí"}. fr is updated, en is
         // removed because its value is empty, de is removed because it is absent from the map,
         // and es is added by the next loop.
         for (CxsInternationalizationInfo oldInfo : allDBTranslations) {
            if (newValues.containsKey(oldInfo.getLangue())) {
               String newValue = newValues.remove(oldInfo.getLangue());
               if (CxfJavaUtils.isValeurVide (newValue)) {
                  remove (oldInfo);
               } else {
                  oldInfo.setValue(newValue);
                  update (oldInfo, Arrays.asList(new String[]{"value"}));
               }
            } else {
               remove (oldInfo);
            }
         }
         for (String langueAbr : newValues.keySet()) {
            CxsInternationalizationInfo newInfo = new CxsInternationalizationInfo ();
            newInfo.setKey(key);
            newInfo.setLangue(langueAbr);
            newInfo.setValue(newValues.get(langueAbr));
            // New languages with an empty value are skipped instead of being stored.
            if (CxfJavaUtils.isValeurNonVide (newInfo.getValue())) {
               add (newInfo);
            }
         }
         
         commitTransaction();
      } catch (Exception ex) {
         logger.error ("[saveTranslations] " + ex.getMessage());
         rollbackTransaction ();
         throw convertToCxfException (ex);
      }
   }
   
   /**
    * Uses a case-insensitive comparison, so a row with langue "FR" still reaches a table whose
    * abbreviation is "fr".
    */
   @Override
   protected void doAfterCreate (CxsInternationalizationInfo objInfo) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterCreate]");
      }
      // On modifie éventuellement le contexte utilisateur
      if (objInfo.getLangue().equalsIgnoreCase(getTraduct().getLanguageAbrev())) {
         getTraduct().put(objInfo.getKey(), objInfo.getValue());
      }
   }
   
   @Override
   protected void doAfterUpdate (CxsInternationalizationInfo objInfo, List<String> changedFields) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterUpdate]");
      }
      // On modifie éventuellement le contexte utilisateur
      if (objInfo.getLangue().equalsIgnoreCase(getTraduct().getLanguageAbrev())) {
         getTraduct().put(objInfo.getKey(), objInfo.getValue());
      }
   }
   
   /**
    * Removes the key from getTraduct()'s table only when the deleted row's language matches that
    * table.
    */
   @Override
   protected void doAfterDelete (CxsInternationalizationInfo objInfo) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterDelete]");
      }
      // On modifie éventuellement le contexte utilisateur
      if (objInfo.getLangue().equalsIgnoreCase(getTraduct().getLanguageAbrev())) {
         getTraduct().remove(objInfo.getKey());
      }
   }

   /**
    * Returns the value in the profile's language, or null when no row exists for it.
    */
   public String getKey (String key) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getKey]");
      }
      CxsInternationalizationInfo foundKey = findByKey (key);
      return (foundKey != null) ? foundKey.getValue() : null;
   }
   
   public void deleteKey (String key) throws CxfException {
	  if (logger.isDebugEnabled()) {
	     logger.debug ("[deleteKey]");
	  }
      deleteKey (key, getProfil().getLangueAbrev());
   }

   /**
    * Removes every language of the key inside one transaction. If no row matches, it commits
    * having done nothing.
    */
   public void deleteKeyAllTranslations (String key) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[deleteKeyAllTranslations]");
      }
      try {
         // On commence une transaction
         beginTransaction ();
         
         List<CxsInternationalizationInfo> keyTranslations = getListByKey (key);
         for (CxsInternationalizationInfo translation : keyTranslations) {
            remove (translation);
         }
         commitTransaction();
      } catch (Exception ex) {
         logger.error ("[deleteKeyAllTranslations] " + ex.getMessage());
         rollbackTransaction ();
         throw convertToCxfException (ex);
      }
   }
   
   public void deleteKeyPrefixAllTranslations (String keyPrefix) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[deleteKeyPrefixAllTranslations]");
      }
      try {
         // On commence une transaction
         beginTransaction ();
         
         List<CxsInternationalizationInfo> keyTranslations = getListByKeyPrefix (keyPrefix);
         for (CxsInternationalizationInfo translation : keyTranslations) {
            remove (translation);
         }
         commitTransaction();
      } catch (Exception ex) {
         logger.error ("[deleteKeyPrefixAllTranslations] " + ex.getMessage());
         rollbackTransaction ();
         throw convertToCxfException (ex);
      }
   }

   /**
    * A missing (key, language) row is not an error; the transaction simply commits with no change.
    */
   public void deleteKey (String key, String langueAbr) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[deleteKey]");
      }
      try {
         // On commence une transaction
         beginTransaction ();
         
         CxsInternationalizationInfo foundKey = findByKey (key, langueAbr);
         if (foundKey != null) {
            remove (foundKey);
         }
         commitTransaction();
      } catch (Exception ex) {
         logger.error ("[deleteKey] " + ex.getMessage());
         rollbackTransaction ();
         throw convertToCxfException (ex);
      }
   }

   /**
    * Moves every language of oldKey to newKey. The rows are updated one at a time with a null
    * field list, and this method begins no transaction of its own.
    */
   public void renameKeyAllTranslations(String oldKey, String newKey) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[renameKeyAllTranslations]");
      }
      List<CxsInternationalizationInfo> listByKey = getListByKey(oldKey);
      for (CxsInternationalizationInfo cxsInternationalizationInfo : listByKey) {
         cxsInternationalizationInfo.setKey(newKey);
         update(cxsInternationalizationInfo, null);
      }
   }
   
   /**
    * Reads only getTraduct()'s in-memory table, not storage. The result keeps the input order and
    * length, with "" for unknown keys. Example: for ["a","b"] with only "a" known, it returns
    * [value of a, ""]. A null input returns null.
    */
   public String[] getCurrentTranslationsFor (String[] allKeys) {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getCurrentTranslationsFor]");
      }
      if (allKeys == null) {
         return null;
      }
      String[] result = new String[allKeys.length];
      for (int i = 0 ; i < result.length ; i++) {
         if (getTraduct().containsKey(allKeys[i])) {
            result[i] = getTraduct().getString(allKeys[i]);
         } else {
            result[i] = "";
         }
      }
      return result;
   }
}
