/*
 * Business layer for alert generators: rules that, for an object name and event code (when),
 * create mail alerts about a record, optionally with report files attached. Other business objects
 * call the static createAlertsIfRegistered, which consults a class-wide cache of which name and
 * event pairs have generators before calling execute. executeAlertGenerator instead applies one
 * generator to a chosen list of record ids. Both evaluate each active generator's condition on the
 * record, resolve destination, subject and body through the record's evaluator, build attachments
 * with prepareAndGetAttachements and add alerts at status 0. The create, update and delete hooks
 * keep the cache in step with stored generators.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsAlertGeneratorDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.server.utils.JasperReportUtils;
import com.jalreria.framework.server.utils.XDocReportUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.shared.info.CxsReportInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class CxsAlertGeneratorBusiness extends CxfBaseBusiness<CxsAlertGeneratorInfo> implements CxsAlertGeneratorDAO {
    protected static Logger logger = Logger.getLogger(CxsAlertGeneratorBusiness.class);

    /**
     * Caches, under keys of the form objectName.when such as client.3, whether at least one
     * generator exists; the static ConcurrentHashMap is shared by all instances of this class.
     */
    private static class ObjectHasGenerator {
        private static Map<String, Boolean> mapWhen = new ConcurrentHashMap<String, Boolean>();

        /**
         * Marks a key as having a generator without a query; called after a generator is created
         * or updated.
         */
        static void checkObjHasGenerator(String objName, int when) {
            String key = new StringBuilder(objName).append(".").append(when).toString();
            mapWhen.put(key, true);
        }

        /**
         * Removes the key instead of storing false, because other generators may remain for the
         * same pair; the next lookup recounts from the database.
         */
        static void resetObjHasGenerator(String objName, int when) {
            String key = new StringBuilder(objName).append(".").append(when).toString();
            if (mapWhen.containsKey(key)) {
                mapWhen.remove(key);
            }
        }

        static boolean getObjHasGenerator(String objName, int when, CxfBusinessContext businessContext) throws CxfException {
            String key = new StringBuilder(objName).append(".").append(when).toString();
            Boolean hasGenerator = mapWhen.get(key);
            // On a miss the count is queried once through the cached cxsAlertGenerator business
            // object, and both true and false are stored, so later calls for a pair with no
            // generator skip the database.
            if (hasGenerator == null) {
                CxsAlertGeneratorBusiness alertGeneratorBusiness = (CxsAlertGeneratorBusiness) businessContext.getCachedBusinessObject("cxsAlertGenerator");
                hasGenerator = alertGeneratorBusiness.countForObject(objName, when) > 0;
                mapWhen.put(key, hasGenerator);
            }
            return hasGenerator;
        }
    }

    /**
     * Creation des alertes si des generateurs sont enregistres pour l'objet
     * et l'evenement (when)
     * 
     * @param when
     * @param objInfo
     * @param objBusiness
     * @throws CxfException
     */
    public static void createAlertsIfRegistered(int when, Object objInfo, CxfBaseBusiness<?> objBusiness) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[createAlertsIfRegistered]");

        // Returns before any business object lookup or transaction when the cache reports no
        // generator for this object name and event.
        if (!ObjectHasGenerator.getObjHasGenerator(objBusiness.getObjectName(), when, objBusiness.getBusinessContext())) {
            return;
        }
        CxsAlertGeneratorBusiness alertGeneratorBusiness = (CxsAlertGeneratorBusiness) objBusiness.getCachedBusinessObject("cxsAlertGenerator");
        alertGeneratorBusiness.execute(when, objInfo, objBusiness);
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public CxsAlertGeneratorBusiness(CxfBusinessContext context) {
        super(context, CxsAlertGeneratorInfo.class);

        /*
         * Ajout du droit de lecture sur cxsAlertGenerator
         */
        if (getProfil() != null && !getProfil().canView(objectName)) {
            // Runs only when a profile exists and denies viewing; the rights string under this key
            // is rewritten in the profile's rights map.
            String key = "o.cxsAlertGenerator";
            StringBuilder access = new StringBuilder();
            if (getProfil().getRights().get(key) != null) {
                access.append(getProfil().getRights().get(key));
            }
            // The existing value is left-padded with X to four characters and its fourth character
            // set to V; for example a missing entry gives XXXV and AB gives XXAV.
            access.insert(0, "XXXX".substring(0, 4 - access.length()));
            access.setCharAt(3, 'V');
            getProfil().getRights().put(key, access.toString());
        }
    }

    public Integer countForObject(String objName, int when) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[countForObject]");

        // Counts generators whose objectName and when both match; ObjectHasGenerator only needs to
        // know whether the count is above zero.
        CxfCriteriaBuilder filter = new CxfCriteriaBuilder("objectName", objName);
        filter.and();
        filter.equal("when", when);
        return count(filter);
    }

    /**
     * Same filter as countForObject, returning the generator records that execute iterates over.
     */
    public List<CxsAlertGeneratorInfo> getListForObject(String objName, int when) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[getListForObject]");

        CxfCriteriaBuilder filter = new CxfCriteriaBuilder("objectName", objName);
        filter.and();
        filter.equal("when", when);
        return getList(filter);
    }

    @Override
    protected void doAfterCreate(CxsAlertGeneratorInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[doAfterCreate]");
        // A newly created generator means its pair now has at least one, so the cache entry is set
        // to true directly.
        ObjectHasGenerator.checkObjHasGenerator(objInfo.getObjectName(), objInfo.getWhen());
    }

    @Override
    protected void doAfterUpdate(CxsAlertGeneratorInfo objInfo, List<String> changedFields) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[doAfterUpdate]");
        // After an update, the generator's current object name and event pair is marked true.
        ObjectHasGenerator.checkObjHasGenerator(objInfo.getObjectName(), objInfo.getWhen());
    }

    @Override
    protected void doAfterDelete(CxsAlertGeneratorInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[doAfterDelete]");
        // Only invalidates the entry; the recount happens lazily in getObjHasGenerator.
        ObjectHasGenerator.resetObjHasGenerator(objInfo.getObjectName(), objInfo.getWhen());
    }

    /**
     * Creation des alertes pour un event (when) particulier
     * 
     * @param when
     * @param objInfo
     * @param objBusiness
     * @throws CxfException
     */
    public void execute(int when, Object objInfo, CxfBaseBusiness<?> objBusiness) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[execute]");

        try {
            // All alerts for this event are added in one transaction; any failure, including a
            // report or evaluation error, rolls back and is rethrown as a CxfException.
            beginTransaction();
            List<CxsAlertGeneratorInfo> generators = getListForObject(objBusiness.objectName, when);
            if (CxfJavaUtils.isValeurNonVide(generators)) {
                /*
                 * Detachement de l'objet puis rechargement par son id
                 */
                if (objBusiness.doCheckEMContainsObject(objInfo)) {
                    // The record is detached if the entity manager holds it and then reloaded by
                    // its id, so conditions and formulas see the reloaded instance rather than the
                    // caller's object.
                    getEM().detach(objInfo);
                }
                Object pkValue = objBusiness.doGetBeanProperty(objInfo, "id");
                objInfo = objBusiness.findById(pkValue, true);

                CxsAlertBusiness alertBusiness = null;
                boolean createAlert;
                String destination;
                String subject;
                String content;
                CxsAlertInfo newAlertInfo;
                for (CxsAlertGeneratorInfo generatorInfo : generators) {
                    createAlert = generatorInfo.getInactif() == 0;
                    // A generator counts only when inactif is 0, and its condition, when present,
                    // must evaluate true on the record for an alert to be made.
                    if (createAlert && generatorInfo.getCondition() != null) { // si
                                                                               // pas
                                                                               // inactif
                                                                               // et
                                                                               // conditionne
                        createAlert = objBusiness.getEvaluator().evaluateAsCondition(objInfo, generatorInfo.getCondition());
                    }
                    if (createAlert) {
                        //TODO Voir si on ne pourrait pas interfacer l'objet a
                        //publiposter et ne le passer qu'une fois à la fusion
                        List<String> attachFileNames = new ArrayList<>();
                        JSONArray arrReports;
                        // params is a JSON object of which only reportIds is read; for example
                        // {"reportIds":[4,7]} asks for the files of reports 4 and 7.
                        if (CxfJavaUtils.isValeurNonVide(generatorInfo.getParams())) {
                            JSONObject jsonParams = new JSONObject(generatorInfo.getParams());
                            if (jsonParams.has("reportIds")) {
                                arrReports = jsonParams.getJSONArray("reportIds");
                                attachFileNames.addAll(prepareAndGetAttachements(arrReports, objBusiness, pkValue));
                            }
                        }

                        // Destination, subject and body are formulas evaluated against the record,
                        // with subject and body taken from the generator's mail type.
                        destination = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getDestination());
                        subject = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getCxsMailType().getSubject());
                        content = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getCxsMailType().getMessage());

                        newAlertInfo = new CxsAlertInfo();
                        newAlertInfo.setDestination(destination);
                        newAlertInfo.setSubject(subject);
                        newAlertInfo.setContent(content);
                        newAlertInfo.setParentType(objBusiness.getObjectName());
                        // pkValue is cast to Integer here, so this path requires records whose id
                        // is an Integer.
                        newAlertInfo.setParentId((Integer) pkValue);
                        newAlertInfo.setParentTitle(String.valueOf(objBusiness.doGetBeanProperty(objInfo, objBusiness.getLongTitleProperty())));
                        // Without a generator name, the title falls back to the translated label
                        // of the when value from the cxsAlertGenerator.when value map.
                        newAlertInfo.setTitle(generatorInfo.getName() == null ? getTraduct().getValueMap(when, "cxsAlertGenerator.when") : generatorInfo.getName());
                        newAlertInfo.setType(0);
                        newAlertInfo.setActionType(generatorInfo.getActionType());
                        newAlertInfo.setStatut(0);
                        // Attachment paths are stored comma-joined in params; CxsAlertBusiness
                        // splits this same field on delete to remove the files of type 0 alerts.
                        if (attachFileNames.size() > 0) {
                            newAlertInfo.setParams(CxfJavaUtils.logList(attachFileNames, ","));
                        }
                        newAlertInfo.setStartTime(new Date());
                        // The alert business object is created lazily, at most once per call, and
                        // only when an alert is actually made.
                        if (alertBusiness == null)
                            alertBusiness = new CxsAlertBusiness(getBusinessContext());
                        alertBusiness.add(newAlertInfo);
                    }
                }
            }
            commitTransaction();
        }
        catch (Exception ex) {
            logger.error("[execute] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Execution d'un alert generator sur une liste d'objets
     * 
     * @param alertGeneratorId
     * @param objBusiness
     * @param listIds
     * @throws CxfException
     */
    @Override
    public void executeAlertGenerator(int alertGeneratorId, CxfBaseBusiness<?> objBusiness, List<Integer> listIds) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[executeAlertGenerator]");

        try {
            beginTransaction();

            // Applies one generator, found by id, to each listed record; an unknown generator id
            // creates nothing and the empty transaction still commits.
            CxsAlertGeneratorInfo generatorInfo = findById(alertGeneratorId, true);
            if (generatorInfo != null) {
                Object objInfo;
                CxsAlertBusiness alertBusiness = null;
                boolean createAlert;

                for (Integer objInfoId : listIds) {
                    // Each listed record is loaded by id; unlike execute, there is no detach step
                    // before this load.
                    objInfo = objBusiness.findById(objInfoId, true);
                    Object pkValue = objBusiness.doGetBeanProperty(objInfo, "id");

                    createAlert = generatorInfo.getInactif() == 0;
                    if (createAlert && generatorInfo.getCondition() != null) { // si
                                                                               // pas
                                                                               // inactif
                                                                               // et
                                                                               // conditionne
                        createAlert = objBusiness.getEvaluator().evaluateAsCondition(objInfo, generatorInfo.getCondition());
                    }
                    if (createAlert) {
                        //TODO Voir si on ne pourrait pas interfacer l'objet a
                        //publiposter et ne le passer qu'une fois à la fusion
                        List<String> attachFileNames = new ArrayList<>();
                        JSONArray arrReports;
                        if (CxfJavaUtils.isValeurNonVide(generatorInfo.getParams())) {
                            JSONObject jsonParams = new JSONObject(generatorInfo.getParams());
                            if (jsonParams.has("reportIds")) {
                                arrReports = jsonParams.getJSONArray("reportIds");
                                // Attachments are built from the requested id objInfoId, where
                                // execute passes the id read from the record.
                                attachFileNames.addAll(prepareAndGetAttachements(arrReports, objBusiness, objInfoId));
                            }
                        }

                        String destination = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getDestination());
                        String subject = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getCxsMailType().getSubject());
                        String content = objBusiness.getEvaluator().evaluateFormula(objInfo, null, generatorInfo.getCxsMailType().getMessage());

                        CxsAlertInfo newAlertInfo = new CxsAlertInfo();
                        newAlertInfo.setDestination(destination);
                        newAlertInfo.setSubject(subject);
                        newAlertInfo.setContent(content);
                        newAlertInfo.setParentType(objBusiness.getObjectName());
                        newAlertInfo.setParentId((Integer) pkValue);
                        newAlertInfo.setParentTitle(String.valueOf(objBusiness.doGetBeanProperty(objInfo, objBusiness.getLongTitleProperty())));
                        // The title is the generator's name as is, with no fallback to the
                        // translated event label that execute uses.
                        newAlertInfo.setTitle(generatorInfo.getName());
                        newAlertInfo.setType(0);
                        newAlertInfo.setActionType(generatorInfo.getActionType());
                        newAlertInfo.setStatut(0);
                        if (attachFileNames.size() > 0) {
                            newAlertInfo.setParams(CxfJavaUtils.logList(attachFileNames, ","));
                        }
                        newAlertInfo.setStartTime(new Date());
                        if (alertBusiness == null) {
                            alertBusiness = new CxsAlertBusiness(getBusinessContext());
                        }
                        alertBusiness.add(newAlertInfo);
                    }
                }
            }
            commitTransaction();
        }
        catch (Exception ex) {
            logger.error("[executeAlertGenerator] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Liste des fichiers de la liste des reports apres fusion de publipostage
     * ou impression jasper
     * 
     * @param arrReports
     * @param objBusiness
     * @param objInfoId
     * @return
     * @throws CxfException
     */
    public List<String> prepareAndGetAttachements(JSONArray arrReports, CxfBaseBusiness<?> objBusiness, Object objInfoId) throws CxfException {
        if (logger.isDebugEnabled())
            logger.debug("[prepareAndGetAttachements]");

        CxsReportInfo reportInfo;
        CxsReportBusiness reportBusiness;
        List<String> attachFileNames = new ArrayList<String>();

        // A null or empty report array returns an empty list without loading anything.
        if (arrReports != null && arrReports.length() != 0) {
            try {
                // The record is loaded once and reused for every report; any exception is logged
                // and rethrown as a CxfException, so one failing report ends the whole list.
                reportBusiness = (CxsReportBusiness) getCachedBusinessObject("cxsReport");
                Object objInfo = objBusiness.findById(objInfoId, true);
                for (int i = 0; i < arrReports.length(); i++) {
                    reportInfo = reportBusiness.findById(arrReports.getInt(i), false);
                    // Report ids that do not exist, or that belong to another object name
                    // (compared ignoring case), are skipped.
                    if (reportInfo != null && objBusiness.getObjectName().equalsIgnoreCase(reportInfo.getObjectName())) {
                        // The output is chosen by file extension, ignoring case: .docx goes
                        // through an XDocReport mail merge, .jrxml through a JasperReports export,
                        // and any other file is attached as stored.
                        if (reportInfo.getFileName().toLowerCase().endsWith(".docx")) {
                            /*
                             * On fait le publipostage
                             */
                            File fusionFile = new XDocReportUtils(getTraduct()).executeFusionPublipostage(reportInfo.getObjectName(), reportInfo.getFileName(),
                                    reportInfo.getOutput(), objBusiness, Arrays.asList(objInfo));

                            attachFileNames.add(fusionFile.getAbsolutePath());
                        }
                        else if (reportInfo.getFileName().toLowerCase().endsWith(".jrxml")) {
                            Map<String, String> reportParameters = reportBusiness.getReportParameters(reportInfo.getObjectName(), reportInfo.getFileName(), objInfo);
                            // CX_IDS_FILTER is set after the report's own parameters are built, so
                            // it replaces any value they held under that key; for example id 42
                            // gives the string "42".
                            reportParameters.put("CX_IDS_FILTER", String.valueOf(objInfoId));
                            File exportFile = JasperReportUtils.executeJasperToFile(reportInfo.getObjectName(), reportInfo.getFileName(), reportInfo.getOutput(),
                                    reportParameters,
                                    getBusinessContext().getSessionContext());
                            attachFileNames.add(exportFile.getAbsolutePath());
                        }
                        else {
                            // The reports directory and file name are joined by plain string
                            // concatenation, with no separator added.
                            attachFileNames.add(getSchemaContext().getDirectories().getReportsDirectory() + reportInfo.getFileName());
                        }
                    }
                }
            }
            catch (Exception ex) {
                logger.error("[prepareAndGetAttachements] " + ex.getMessage());
                throw convertToCxfException(ex);
            }
        }
        return attachFileNames;
    }

}
