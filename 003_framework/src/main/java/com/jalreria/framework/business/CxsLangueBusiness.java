package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsLangueDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsLangueInfo;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Gère la persistance de <code>LangueInfo</code>
 */
public class CxsLangueBusiness extends CxfBaseBusiness<CxsLangueInfo> implements CxsLangueDAO {
   protected static Logger logger = Logger.getLogger(CxsLangueBusiness.class);
   
   public CxsLangueBusiness (CxfBusinessContext businessContext) {
      super (businessContext, CxsLangueInfo.class);
   }
   
   /** 
    * Renvoie la langue par défaut
    */
   @Override
   public CxsLangueInfo getDefault () throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getDefault]");
      }
      // The default language is the first row flagged with temDefault equal to 1; null if none is
      // flagged.
      return getFirst (new CxfCriteriaInfo ("temDefault", Integer.valueOf (1)));
   }
   
   public CxsLangueInfo getConnectedUserLangue () throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getConnectedUserLangue]");
      }
      
      String profilLangue = getProfil().getLangueAbrev();
      // A profile without a language falls back to the default language.
      if (profilLangue != null) {
         return getFirst (new CxfCriteriaInfo("abreviation", profilLangue));
      } else {
         return getDefault();
      }
   }
   
   @Override
   protected void doAfterCreate (CxsLangueInfo objInfo) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterCreate]");
      }
      // On recherche si c'est la langue par défaut et si oui, on supprime le default existant
      if (objInfo.getTemDefault() == 1) {
         // Keeps a single default: saving a language flagged as default clears the flag on every
         // other row; the cached languages are dropped so that they are read again with it.
         getEM().createNativeQuery("Update cxs_langue set LAN_TEM_DEFAULT=0 where LAN_ID<>" + objInfo.getId()).executeUpdate();
         getEM().getEntityManagerFactory().getCache().evict(CxsLangueInfo.class);
      }
   }
   
   @Override
   protected void doAfterUpdate (CxsLangueInfo objInfo, List<String> changedFields) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterUpdate]");
      }
      // On recherche si c'est la langue par défaut et si oui, on supprime le default existant
      if (objInfo.getTemDefault() == 1) {
         getEM().createNativeQuery("Update cxs_langue set LAN_TEM_DEFAULT=0 where LAN_ID<>" + objInfo.getId()).executeUpdate();
         getEM().getEntityManagerFactory().getCache().evict(CxsLangueInfo.class);
      }
   }
}
