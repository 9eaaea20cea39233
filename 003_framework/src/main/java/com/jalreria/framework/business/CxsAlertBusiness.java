/*
 * Business layer for alerts, whose integer statut drives their life cycle alongside a Quartz
 * scheduler held by the schema context. Hooks default a missing status to 0, move status 2 back to
 * 1 when startTime changes, and on delete drop the Quartz job and attached files. Query methods
 * select alerts by parent, or by startType for scheduling at startup and on polling.
 * cancelScheduledForParent and relaunch rewrite status fields through update with an explicit
 * changed-field list, and verifCoherence rebuilds cached parent titles through the entity manager.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsAlertDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class CxsAlertBusiness extends CxfBaseBusiness<CxsAlertInfo> implements CxsAlertDAO {
    protected static Logger logger = Logger.getLogger(CxsAlertBusiness.class);


    public CxsAlertBusiness(CxfBusinessContext context) {
        super(context, CxsAlertInfo.class);
    }

    @Override
    protected void doBeforeCreate(CxsAlertInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[doBeforeCreate]");

        // New alerts without a status start at 0, one of the two statuses the polling query
        // selects.
        if (objInfo.getStatut() == null) {
            objInfo.setStatut(0);
        }
    }

    @Override
    protected void doBeforeUpdate(CxsAlertInfo objInfo, List<String> changedFields) throws CxfException {
        logger.debug("[doBeforeUpdate]");
        if (objInfo.getStatut() == null) {
            objInfo.setStatut(0);
        }
        else {
            /*
             * Changement de startTime sur une alerte au statut 2 : passage au statut 1
             */
            if (objInfo.getStatut() == 2 && changedFields != null && changedFields.contains("startTime")) {
                objInfo.setStatut(1);
            }
        }
    }

    @Override
    protected void doAfterDelete(CxsAlertInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[doAfterDelete]");

        // The Quartz job is removed only for status 2, the same status whose startTime change
        // doBeforeUpdate handles.
        if (objInfo.getStatut() == 2) {
            getSchemaContext().getQuartz().deleteScheduledJob(objInfo);
        }
        // For type 0 alerts, params holds comma-separated file paths, the form the alert generator
        // writes, and each listed file is deleted from disk.
        if (objInfo.getType() == 0 && CxfJavaUtils.isValeurNonVide(objInfo.getParams())) {
            /*
             * Effacement des fichiers joints associes a l'alerte
             */
            String fileName;
            for (String ss : objInfo.getParams().split(",")) {
                fileName = ss;
                new File(fileName).delete();
            }
        }
    }

    /**
     * Liste des alertes liees a un parent
     * 
     * @param parentType
     * @param parentId
     * @return
     * @throws CxfException
     */
    public List<CxsAlertInfo> getListScheduledForParent(String parentType, Integer parentId) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[getListScheduledForParent]");

        // Matches both parentType and parentId and excludes statuses 3 and 4; since
        // cancelScheduledForParent writes status 4, cancelled alerts are not returned here.
        CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
        criteria.equal("parentType", parentType);
        criteria.and();
        criteria.equal("parentId", parentId);
        criteria.and();
        criteria.notEqual("statut", 3);
        criteria.and();
        criteria.notEqual("statut", 4);
        return getList(criteria);
    }

    /**
     * Annulation des alertes en attente pour un parent
     * 
     * @param parentType
     * @param parentId
     * @throws CxfException
     */
    public void cancelScheduledForParent(String parentType, Integer parentId) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[cancelScheduledForParent]");

        try {
            // All status changes for the parent commit together; any exception rolls them back and
            // is rethrown as a CxfException.
            beginTransaction();
            List<CxsAlertInfo> list = getListScheduledForParent(parentType, parentId);
            for (CxsAlertInfo alertInfo : list) {
                alertInfo.setStatut(4);
                // Declaring only statut as changed means doBeforeUpdate never sees a startTime
                // change on this path.
                update(alertInfo, Arrays.asList("statut"));
                /*
                 * supprimer les scheduleds quartz
                 */
                getSchemaContext().getQuartz().deleteScheduledJob(alertInfo);
            }
            commitTransaction();
        }
        catch (Exception ex) {
            logger.error("[cancelScheduledForParent] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Liste des alertes a rajouter dans la liste des scheduled au start quartz
     * 
     * @return
     */
    public List<CxsAlertInfo> getListToScheduleWhenStart() throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[getListToScheduleWhenStart]");

        // Startup takes every startType 0 alert outside statuses 3 and 4, so unlike the polling
        // query it also includes status 2.
        CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
        criteria.equal("startType", 0);
        criteria.and();
        criteria.notEqual("statut", 3);
        criteria.and();
        criteria.notEqual("statut", 4);
        return getList(criteria);
    }

    /**
     * Liste des alertes a rajouter dans la liste des scheduled au pooling
     * 
     * @return
     */
    public List<CxsAlertInfo> getListToScheduleWhenPooling() throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[getListToScheduleWhenPooling]");

        CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
        criteria.equal("startType", 0);
        criteria.and();
        // The brackets group the two status tests, giving startType = 0 AND (statut = 0 OR statut
        // = 1).
        criteria.openBracket();
        criteria.equal("statut", 0);
        criteria.or();
        criteria.equal("statut", 1);
        criteria.closeBracket();
        return getList(criteria);
    }

    /**
     * Relancer une liste d'alertes
     * 
     * @param alertIds
     * @throws CxfException
     */
    @Override
    public void relaunch(String alertIds) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[relaunch]");

        // Returns before any split when isValeurVide judges the id string empty.
        if (CxfJavaUtils.isValeurVide(alertIds)) {
            return;
        }

        List<String> changedFields = Arrays.asList("statut", "startType", "executionResult");
        String alertId;
        // Ids arrive as one comma-separated string; for example "12,15" gives lookups for the
        // string ids "12" and "15".
        String[] arrAlertIds = alertIds.split(",");
        try {
            for (String ss : arrAlertIds) {
                alertId = ss;

                CxsAlertInfo alertInfo = findById(alertId, true);
                // Alerts at status 1 or 2 are skipped; other found alerts are reset to startType
                // 0, status 0 and no execution result, which is what getListToScheduleWhenPooling
                // selects.
                if (alertInfo != null && alertInfo.getStatut() != 2 && alertInfo.getStatut() != 1) {
                    alertInfo.setStartType(0);
                    alertInfo.setStatut(0);
                    alertInfo.setExecutionResult(null);
                    // startTime is not among the declared fields, so doBeforeUpdate leaves the new
                    // status 0 in place.
                    update(alertInfo, changedFields);
                }
            }
        }
        catch (Exception ex) {
            logger.error("[relaunch] " + ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Verification de coherence des champs parentTitle des alertes
     * 
     * @throws CxfException
     */
    public void verifCoherence() throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[verifCoherence]");

        try {
            beginTransaction();

            // Alerts missing parentType or parentId lose their parentTitle through one bulk JPQL
            // update, flushed before the per-parent pass.
            Query updateQuery = getEM().createQuery("Update CxsAlertInfo ale set ale.parentTitle=null where ale.parentType IS NULL or ale.parentId IS NULL");
            updateQuery.executeUpdate();
            getEM().flush();

            Query selectQuery = getEM()
                    .createQuery("Select distinct ale.parentType from CxsAlertInfo ale where ale.parentType is not null and ale.parentId is not null");
            List<String> resultList = selectQuery.getResultList();
            for (String parentType : resultList) {
                // Each distinct parentType serves as the name of a cached business object, which
                // supplies the entity class and the long title property.
                CxfBaseBusiness<?> businessObject = (CxfBaseBusiness<?>) getCachedBusinessObject(parentType);

                Query selectAlertQuery = getEM().createQuery("Select ale from CxsAlertInfo ale where ale.parentType=:parentType and ale.parentId is not null");
                selectAlertQuery.setParameter("parentType", parentType);
                List<CxsAlertInfo> resultAlertList = selectAlertQuery.getResultList();
                for (CxsAlertInfo alertInfo : resultAlertList) {
                    // The parent is read by class and parentId; alerts whose parent no longer
                    // exists keep their current title.
                    Object objInfo = getEM().find(businessObject.getInfoClass(), alertInfo.getParentId());
                    if (objInfo != null) {
                        Object title = businessObject.doGetBeanProperty(objInfo, businessObject.getLongTitleProperty());
                        alertInfo.setParentTitle(String.valueOf(title));
                        getEM().merge(alertInfo);
                    }
                }
                // Flushing per parent type sends its merged titles to the database before the next
                // type, all inside the single transaction committed below.
                getEM().flush();
            }
            commitTransaction();
        }
        catch (Exception ex) {
            logger.error("[verifCoherence] " + ex.getMessage());
            ex.printStackTrace();
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

}
