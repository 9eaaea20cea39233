/*
 * Stores rows that tie a key to an object, given by an object name (parentType) and an id
 * (parentId). The key comes from CxfJavaUtils.encrypt applied to a text built from those two
 * values. The other methods look rows up by key, remove them by key, and check whether any row
 * exists for an object.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsMD5DAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMD5Info;

import org.apache.log4j.Logger;

/**
 * Gère la persistance de <code>MD5Info</code>
 */
public class CxsMD5Business extends CxfBaseBusiness<CxsMD5Info> implements CxsMD5DAO {
   protected static Logger logger = Logger.getLogger(CxsMD5Business.class);

   public CxsMD5Business (CxfBusinessContext businessContext) {
      super (businessContext, CxsMD5Info.class);
   }
   
   public CxsMD5Info getByKey (String cle) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getByKey]");
      }
      return getFirst (new CxfCriteriaBuilder ("key", cle));
   }

   /**
    * Filter is key = cle AND parentType = parentType; the first match is returned.
    */
   public CxsMD5Info getByKeyAndParent (String cle, String parentType) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[getByKeyAndParent]");
      }
      CxfCriteriaBuilder filter = new CxfCriteriaBuilder ("key", cle);
      filter.and();
      filter.equal("parentType", parentType);
      return getFirst (filter);
   }

   /**
    * Example: objectName "cxsLocal" with id 42 gives the value "o=cxsLocal,id=42", and the key is
    * the encrypt result of that text. The new key is returned to the caller.
    */
   public String saveKey (String objectName, Integer objectId) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[saveKey]");
      }
      CxsMD5Info md5Info = new CxsMD5Info ();
      md5Info.setParentType(objectName);
      md5Info.setParentId(objectId);
      md5Info.setValue("o="+objectName+",id="+objectId);
      md5Info.setKey(CxfJavaUtils.encrypt(md5Info.getValue()));
      // When rows with this key already exist, the same key criteria are passed to removeLOT
      // before the add.
      if (count (new CxfCriteriaBuilder ("key", md5Info.getKey())).intValue() > 0) {
         removeLOT (new CxfCriteriaBuilder ("key", md5Info.getKey()).get());
      }
      add (md5Info);
      return md5Info.getKey();
   }

   /**
    * An unknown key is ignored; only the first row found for the key is removed.
    */
   public void removeByKey (String key) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[removeByKey]");
      }
      CxsMD5Info md5Info = getFirst (new CxfCriteriaBuilder ("key", key));
      if (md5Info != null) {
         remove (md5Info);
      }
   }

   /**
    * Returns true when at least one row has both this parentId and this parentType.
    */
   public boolean exists (String parentType, Integer parentId) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[exists]");
      }
      CxfCriteriaBuilder criteria = new CxfCriteriaBuilder ();
      criteria.equal("parentId", parentId);
      criteria.and();
      criteria.equal("parentType", parentType);
      if (count (criteria).intValue() > 0) {
         return true;
      } else {
         return false;
      }
   }
}
