/*
 * Persists local records and fills in details on read. When details are requested, the user count
 * and service count of each local come from the CxsUtilisateurBusiness and CxsServiceBusiness
 * objects obtained through getCachedBusinessObject. For lists, only rows inside a window read from
 * the business context get these counts. Filters are checked before use: each "temp" criterion is
 * rewritten into an id criterion for a temporary local. getTempLocal finds that local, or creates
 * it together with its building and site, within one transaction. Each hook then hands over to an
 * IBusinessExtensionCxsLocal when CxfBusinessExtensionFactory reports one.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsLocalDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsLocal;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.shared.info.CxsSiteInfo;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Gère la persistence de <code>LocalInfo</code>
 * 
 */
public class CxsLocalBusiness extends CxfBaseBusiness<CxsLocalInfo> implements CxsLocalDAO {
   protected static Logger logger = Logger.getLogger(CxsLocalBusiness.class);
   
   public CxsLocalBusiness (CxfBusinessContext businessContext) {
      super (businessContext, CxsLocalInfo.class);
   }
   
   /**
    * The counts are filled only when loadDetails is true. The extension, if any, always runs after
    * them, so it sees the counts already set.
    */
   @Override
   protected void doAfterFirst (CxsLocalInfo objInfo, boolean loadDetails) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterFirst]");
      }
      if (loadDetails) {
         CxsUtilisateurBusiness utiBusiness = (CxsUtilisateurBusiness) getCachedBusinessObject ("cxsUtilisateur");
         objInfo.setNbUtilisateurs(utiBusiness.countForLocal(objInfo.getId()));
         CxsServiceBusiness serBusiness = (CxsServiceBusiness) getCachedBusinessObject ("cxsService");
         objInfo.setNbServices(serBusiness.countForLocal(objInfo.getId()));
      }
      
      if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsLocal.class)) {
         CxfBusinessExtensionFactory.get (IBusinessExtensionCxsLocal.class).doAfterFirst(objInfo, loadDetails, getBusinessContext());
      }
   }
   
   @Override
   protected void doAfterList (Collection<CxsLocalInfo> listObjs, boolean loadDetails) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doAfterList]");
      }
      if (loadDetails) {
         // The window bounds are strings stored in the business context under objectName +
         // ".startRow" and ".endRow".
         String strStartRow = getBusinessContext().get (objectName + ".startRow");
         String strEndRow = getBusinessContext().get (objectName + ".endRow");
         // A missing start means 0, and a missing end means the list size, so with neither set
         // every row is counted. A non-numeric value makes Integer.parseInt throw.
         int startRow = (strStartRow == null ? 0 : Integer.parseInt (strStartRow));
         int endRow = (strEndRow == null ? listObjs.size() : Integer.parseInt (strEndRow));
         int currentPos = 0;
         CxsUtilisateurBusiness utiBusiness = (CxsUtilisateurBusiness) getCachedBusinessObject ("cxsUtilisateur");
         CxsServiceBusiness serBusiness = (CxsServiceBusiness) getCachedBusinessObject ("cxsService");
         for (CxsLocalInfo localInfo : listObjs) {
            // Both bounds are inclusive. With startRow 10 and endRow 19, positions 10 through 19
            // get counts, which is ten rows.
            if ((startRow <= currentPos) && (currentPos <= endRow)) {
               localInfo.setNbUtilisateurs(utiBusiness.countForLocal(localInfo.getId()));
               localInfo.setNbServices(serBusiness.countForLocal(localInfo.getId()));
            }
            currentPos ++;
         }
      }
      
      if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsLocal.class)) {
         CxfBusinessExtensionFactory.get (IBusinessExtensionCxsLocal.class).doAfterList(listObjs, loadDetails, getBusinessContext());
      }
   }
   
   /**
    * With no object, the base criteria are used. Otherwise the builder selects attributes for this
    * objectName with parentType IS NULL OR (parentType = 'cxsLocalType' AND parentId = the local's
    * type id). The type clause is added only when the local has a type.
    */
   @Override
   protected CxfCriteriaBuilder doGetCustomAttributesCriteria (Object objInfo) {
      if (objInfo == null) {
         return super.doGetCustomAttributesCriteria(objInfo);
      } else {
         CxsLocalInfo localInfo = (CxsLocalInfo) objInfo;
         CxfCriteriaBuilder criteriaBuilder = new CxfCriteriaBuilder ("objectName", objectName);
         if (localInfo.getCxsLocalType() != null) {
            criteriaBuilder.and().openBracket();
            criteriaBuilder.isNull("parentType");
            criteriaBuilder.or();
            criteriaBuilder.openBracket();
            criteriaBuilder.equal("parentType", "cxsLocalType");
            criteriaBuilder.and();
            criteriaBuilder.equal("parentId", localInfo.getCxsLocalType().getId());
            criteriaBuilder.closeBracket();
            criteriaBuilder.closeBracket();
         }
         return criteriaBuilder;
      }
   }
   
   /**
    * Rewrites the filter's criteria in place before the extension gets to see the filter.
    */
   @Override
   protected void doValidateFilter (CxfCriteriaBuilder filter) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[doValidateFilter]");
      }
      // On regarde si on a une demande pour un local temporaire, auquel cas on la remplace par une recherche sur son id
      Iterator<CxfCriteriaInfo> iterator = filter.get().iterator();
      while (iterator.hasNext()) {
         CxfCriteriaInfo criteriaInfo = iterator.next();
         if ("temp".equalsIgnoreCase(criteriaInfo.getFieldName())) {
            // The criterion's SQL value is cast to Integer and passed to getTempLocal, which may
            // create rows as a side effect of validating a filter.
            CxsLocalInfo tempLocalInfo = getTempLocal ((Integer)criteriaInfo.getSQLValue());
            // initFrom overwrites the "temp" criterion with id = the temporary local's id, keeping
            // its position in the filter.
            criteriaInfo.initFrom(CxfCriteriaInfo.createEqual("id",tempLocalInfo.getId()));
         }
      }
      
      if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsLocal.class)) {
         CxfBusinessExtensionFactory.get (IBusinessExtensionCxsLocal.class).doValidateFilter(filter, getBusinessContext());
      }
   }

   /**
    * Sums the surface field over the locals whose cxsBatiment.id equals batimentId, and returns it
    * as a double.
    */
   public double sumSurfaceForBatiment(Integer batimentId) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[sumSurfaceForBatiment]");
      }
      return sum (new CxfCriteriaBuilder ("cxsBatiment.id", batimentId), "surface").doubleValue();
   }
   
   /**
    * Passes the criteria list and loadDetails to getFirst, with null as its first argument.
    */
   public CxsLocalInfo findByCodeGeo (String codeGeo, boolean loadDetails) throws CxfException {
      if (logger.isDebugEnabled()) {
         logger.debug ("[findByCodeGeo]");
      }
      return getFirst (null, (new CxfCriteriaBuilder ("codeGeo", codeGeo)).get(), loadDetails);
   }
   
   /**
    * Find-or-create for a temporary local, run in its own transaction, which is rolled back and
    * rethrown as a CxfException on any failure.
    */
   public CxsLocalInfo getTempLocal (Integer tempValue) throws CxfException {
      try {
         // On commence une transaction
         beginTransaction ();
         
         // The local's name comes from getTraduct().getValueMap, using tempValue and the key
         // "cxsLocal.temp". That name is used as both numero and codeGeo.
         String localName = getTraduct().getValueMap(tempValue.intValue(),"cxsLocal.temp");
         CxfCriteriaBuilder filter = new CxfCriteriaBuilder ();
         
         // An existing local must match the name on both numero AND codeGeo.
         filter.equal("numero",localName);
         filter.and();
         filter.equal("codeGeo",localName);
         
         CxsLocalInfo tempLocalInfo = getFirst (filter);
         if (tempLocalInfo == null) {
            tempLocalInfo = new CxsLocalInfo ();
            tempLocalInfo.setNumero(localName);
            // A new local gets "_" as its floor value (setEtage).
            tempLocalInfo.setEtage("_");
            tempLocalInfo.setCodeGeo(localName);
            // The building and the site are both named with
            // getTraduct().getString("cxsLocal.temp"), and each is looked up by that name before
            // it is created.
            String batName = getTraduct().getString("cxsLocal.temp");
            CxsBatimentBusiness batimentBusiness = new CxsBatimentBusiness (getBusinessContext());
            CxsBatimentInfo tempBatInfo = batimentBusiness.getFirst (new CxfCriteriaBuilder("nom",batName));
            if (tempBatInfo == null) {
               tempBatInfo = new CxsBatimentInfo ();
               tempBatInfo.setNom(batName);
               String sitName = getTraduct().getString("cxsLocal.temp");
               CxsSiteBusiness siteBusiness = new CxsSiteBusiness (getBusinessContext());
               CxsSiteInfo tempSitInfo = siteBusiness.getFirst (new CxfCriteriaBuilder("nom",sitName));
               // The site is added first, then the building, then the local, because each new
               // record is set to reference the one created before it.
               if (tempSitInfo == null) {
                  tempSitInfo = new CxsSiteInfo ();
                  tempSitInfo.setNom(sitName);
                  siteBusiness.add(tempSitInfo);
               }
               tempBatInfo.setCxsSite(tempSitInfo);
               batimentBusiness.add(tempBatInfo);
            }
            tempLocalInfo.setCxsBatiment(tempBatInfo);
            add (tempLocalInfo);
         }
         commitTransaction ();

         return tempLocalInfo;
      } catch (Exception ex) {
         // Si erreur, on fait un rollback
         logger.error ("[getTempLocal] " + ex.getMessage());
         rollbackTransaction ();
         throw convertToCxfException (ex);
      }
   }
}
