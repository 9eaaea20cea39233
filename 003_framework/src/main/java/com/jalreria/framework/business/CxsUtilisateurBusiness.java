package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsUtilisateurDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsUtilisateur;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.jalreria.framework.shared.info.CxuHierarchyInfo;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <P>
 * Description : Classe de gestion d'objet CxsUtilisateurInfo.
 */
public class CxsUtilisateurBusiness extends CxfBaseBusiness<CxsUtilisateurInfo> implements CxsUtilisateurDAO {

  protected static Logger logger = Logger.getLogger(CxsUtilisateurBusiness.class);

  public CxsUtilisateurBusiness(CxfBusinessContext context) {
    super(context, CxsUtilisateurInfo.class);
  }

  // ******************************************************************************************************
  // * Surcharges (CxfBaseBusiness)
  // ******************************************************************************************************	

  /**
   * @see CxfBaseBusiness#doInitValues(Object)
   */
  @Override
  protected void doInitValues(CxsUtilisateurInfo newObj) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doInitValues]");
    }

    // Without an agency, one is guessed only when exactly one societe exists; with zero or several
    // the field stays null.
    if(newObj.getCxsAgence()==null) {
      CxsSocieteBusiness societeBusiness = new CxsSocieteBusiness(getBusinessContext());
      if(societeBusiness.count()==1) {
        CxsSocieteInfo societeInfo = societeBusiness.getFirst((CxfCriteriaBuilder)null);
        if(societeInfo!=null) {
          newObj.setCxsAgence(societeInfo.getCxsAgence());
        }
      }
    }

    
    // Recherche de l'agence associée à la société
    if(newObj.getCxsAgence()!=null && newObj.getCxsAgence().getCxsSociete()!=null) {
      // An agency without id but whose societe has an id is replaced by the stored societe's
      // agency, so a partially filled agency is swapped for the persisted one.
      if(newObj.getCxsAgence().getId()==null && newObj.getCxsAgence().getCxsSociete().getId()!=null) {
        // Récupération de l'objet société d'origine
        CxsSocieteInfo societeInfo = new CxsSocieteBusiness(getBusinessContext()).findById(newObj.getCxsAgence().getCxsSociete().getId(), false);
        if(societeInfo!=null) {          
          newObj.setCxsAgence(societeInfo.getCxsAgence());
        }
      }
    }

    // Initialisation des données professionnelles
    if(newObj.getCxsAgence()!=null) {
      // Professional phone and fax are copied from the agency, overwriting any value already on
      // the new user.
      newObj.setTelPro(newObj.getCxsAgence().getTel());
      newObj.setFaxPro(newObj.getCxsAgence().getFax());

      String socEmail = newObj.getCxsAgence().getEmail();
      if(socEmail!=null && socEmail.indexOf('@')!=-1) {
        newObj.setEmailPro(socEmail.substring(socEmail.indexOf('@')));
      }
    }

  }

  /**
   * Surcharge de doBeforeCreate pour renseigner la societe(si défini)
   */
  @Override
  protected void doBeforeCreate(CxsUtilisateurInfo objInfo) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doBeforeCreate]");
    }

    // The agency is filled from the service only when a service id exists and the agency is
    // missing or has no id; an agency with an id is never overwritten here.
    if (objInfo.getCxsService() != null && objInfo.getCxsService().getId() != null) {
      if (objInfo.getCxsAgence() == null || objInfo.getCxsAgence().getId() == null) {
        // La société n'est pas renseignée on recherche la société associée au service : on ne charge que l'id pour améliorer le temps de traitement
        if(objInfo.getCxsService().getCxsSociete()!=null && objInfo.getCxsService().getCxsSociete().getId()!=null) {
          // Récupération de l'objet société d'origine
          CxsSocieteInfo societeInfo = new CxsSocieteBusiness(getBusinessContext()).findById(objInfo.getCxsService().getCxsSociete().getId(), false);
          // If the societe id no longer matches a row, the agency stays unset.
          if(societeInfo!=null) {          
            objInfo.setCxsAgence(societeInfo.getCxsAgence());
          }
        }
        else{
          // Récupération de l'objet service d'origine
          CxsServiceInfo serviceInfo = new CxsServiceBusiness(getBusinessContext()).findById(objInfo.getCxsService().getId(), false);
          // Fallback when the service carries no societe id: the stored service is loaded to reach
          // its societe.
          if(serviceInfo!=null && serviceInfo.getCxsSociete()!=null) {
            objInfo.setCxsAgence(serviceInfo.getCxsSociete().getCxsAgence());
          }
        }
      }
    }
  }

  /**
   * Surcharge de doBeforeUpdate pour renseigner la societe(si défini)
   */
  @Override
  protected void doBeforeUpdate(CxsUtilisateurInfo objInfo, List<String> changedFields) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doBeforeUpdate]");
    }

    // Same agency resolution as on create, so updates that move a user to a service also pick up
    // that service's agency.
    if (objInfo.getCxsService() != null && objInfo.getCxsService().getId() != null) {
      if (objInfo.getCxsAgence() == null || objInfo.getCxsAgence().getId() == null) {
        // La société n'est pas renseignée on recherche la société associée au service : on ne charge que l'id pour améliorer le temps de traitement
        if(objInfo.getCxsService().getCxsSociete()!=null && objInfo.getCxsService().getCxsSociete().getId()!=null) {
          // Récupération de l'objet société d'origine
          CxsSocieteInfo societeInfo = new CxsSocieteBusiness(getBusinessContext()).findById(objInfo.getCxsService().getCxsSociete().getId(), false);
          if(societeInfo!=null) {          
            objInfo.setCxsAgence(societeInfo.getCxsAgence());
          }
        }
        else{
          // Récupération de l'objet service d'origine
          CxsServiceInfo serviceInfo = new CxsServiceBusiness(getBusinessContext()).findById(objInfo.getCxsService().getId(), false);
          if(serviceInfo!=null && serviceInfo.getCxsSociete()!=null) {
            objInfo.setCxsAgence(serviceInfo.getCxsSociete().getCxsAgence());
          }
        }
      }
    }
    
    //Permet de synchroniser le sexe avec la civilité lors d'un update
    if (CxfJavaUtils.isValeurNonVide(changedFields) && changedFields.contains("civilite")) {
      // Civilite "0" maps to "M"; any other value, including null, maps to "F". This runs only
      // when "civilite" is listed in changedFields.
      if ("0".equalsIgnoreCase(objInfo.getCivilite())) {
        objInfo.setSex("M");
      }else{
        objInfo.setSex("F");
      }
    }
  }

  /**
   * @see CxfBaseBusiness#doAfterUpdate(Object, List<String>)
   */
  @Override
  protected void doAfterUpdate(CxsUtilisateurInfo objInfo, List<String> changedFields) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doAfterUpdate]");
    }

    // The extension hook runs only if one is registered; otherwise the update has no extra side
    // effect.
    if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsUtilisateur.class)) {
      CxfBusinessExtensionFactory.get(IBusinessExtensionCxsUtilisateur.class).doAfterUpdate(objInfo, changedFields,
          getBusinessContext());
    }
  }

  /**
   * @see CxfBaseBusiness#doBeforeDelete(Object)
   */
  @Override
  protected void doBeforeDelete(CxsUtilisateurInfo objInfo) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doBeforeDelete]");
    }

    // Called before the delete so an extension can react while the user still exists.
    if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsUtilisateur.class)) {
      CxfBusinessExtensionFactory.get(IBusinessExtensionCxsUtilisateur.class).doBeforeDelete(objInfo, getBusinessContext());
    }
  }

  /**
   * @see CxfBaseBusiness#doAfterDelete(Object)
   */
  @Override
  protected void doAfterDelete(CxsUtilisateurInfo objInfo) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doAfterDelete]");
    }

    if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsUtilisateur.class)) {
      CxfBusinessExtensionFactory.get(IBusinessExtensionCxsUtilisateur.class).doAfterDelete(objInfo, getBusinessContext());
    }
  }

  /**
   * @see CxfBaseBusiness#doValidateFilter(CxfCriteriaBuilder)
   */
  @Override
  protected void doValidateFilter(CxfCriteriaBuilder filter) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doValidateFilter]");
    }

    // Gestion des critères contenu dans le filtre
    for (CxfCriteriaInfo criteriaInfo : filter.get()) {

      // The placeholder XXX in these queries stands for the user row being filtered; the group id
      // is appended straight from the criteria value.
      if ("inGroupeUti".equalsIgnoreCase(criteriaInfo.getFieldName())) {
        // il faut que le groupe en question existe et que l'utilisateur en fasse partie
        StringBuffer sbJPQL = new StringBuffer();
        sbJPQL.append("Select gu from CxsGroupeUtilisateurInfo gu");
        sbJPQL.append(" where gu.id=").append(criteriaInfo.getSQLValue());
        sbJPQL.append(" and (gu.responsable=XXX or EXISTS (Select gru from gu.utilisateurs gru where gru=XXX)) ");
        // The criteria is replaced in place, so the original field name no longer reaches the
        // generic query builder.
        criteriaInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
      } else if ("notInGroupeUti".equalsIgnoreCase(criteriaInfo.getFieldName())) {
        // il faut que l'utilisateur ne fasse pas partie du groupe en question
        StringBuffer sbJPQL = new StringBuffer();
        sbJPQL.append("Select gu from CxsGroupeUtilisateurInfo gu");
        sbJPQL.append(" where gu.id=").append(criteriaInfo.getSQLValue());
        sbJPQL.append(" and (gu.responsable=XXX or EXISTS (Select gru from gu.utilisateurs gru where gru=XXX)) ");
        // Same group query as inGroupeUti but negated: keeps users who are neither responsable nor
        // member of that group.
        criteriaInfo.initFrom(CxfCriteriaInfo.createNotExists(sbJPQL.toString()));
      } else if ("isInAnyGroupe".equalsIgnoreCase(criteriaInfo.getFieldName())) {
        // Il faut que l'user fasse partie d'au moins un groupe
        StringBuffer sbJPQL = new StringBuffer();
        sbJPQL.append("Select gu from CxsGroupeUtilisateurInfo gu");
        // No group id here: matches users who are responsable or member of at least one group.
        sbJPQL.append(" where gu.responsable=XXX or EXISTS (Select gru from gu.utilisateurs gru where gru=XXX)");
        criteriaInfo.initFrom(CxfCriteriaInfo.createExists(sbJPQL.toString()));
      }
    }

    // Static extension
    if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsUtilisateur.class)) {
      CxfBusinessExtensionFactory.get(IBusinessExtensionCxsUtilisateur.class).doValidateFilter(filter, getBusinessContext());
    }
  }

  /**
   * methode appele a la suite des validations de l'objet différent de cxfexception
   * @param objInfo
   */
  @Override
  protected void doValidate(Object objInfo, boolean create, Map<String, String> errors) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doValidate]");
    }

    CxsUtilisateurInfo utiInfo = (CxsUtilisateurInfo) objInfo;
    //Permet d'initialiser le sexe si il n'est pas renseigné
    if (utiInfo.getSex() == null && utiInfo.getCivilite() != null) {
      // Unlike the update hook, this only fills a missing sex and leaves an existing value alone;
      // civilite "0" gives "M", anything else "F".
      utiInfo.setSex(("0".equals(utiInfo.getCivilite()) ? "M" : "F"));
    }
  }

  /**
   * Remplace les champs parent et parentTitle par parent.completeName pour l'export.
   */
  @Override
  protected void doValidExportFields(List<String> exportFields) {
    if (logger.isDebugEnabled()) {
      logger.debug("[doValidExportFields]");
    }

    for (int i = 0; i < exportFields.size(); i++) {
      String field = exportFields.get(i);

      if (field.equals("parent") || field.equals("parentTitle")) {
        // Replaced index by index so the list size and the order of the other export columns stay
        // unchanged.
        exportFields.set(i, "parent.completeName");
      }
    }
  }

  /**
   * Méthode à surcharger pour récupérer les attributs spécifiques de l'hiérarchie depuis son objet associé
   */
  @Override
  protected CxuHierarchyInfo doGetHierarchyFromInfo(IHierarchy<CxsUtilisateurInfo> objInfo) {
    if (logger.isDebugEnabled()) {
      logger.debug("[doGetHierarchyFromInfo]");
    }

    CxuHierarchyInfo hierarchyInfo = super.doGetHierarchyFromInfo(objInfo);

    CxsUtilisateurInfo utiInfo = (CxsUtilisateurInfo) objInfo;

    //Image selon le sexe si aucune image n'est renseignée
    if (CxfJavaUtils.isValeurVide(utiInfo.getImage()) && utiInfo.getSex() != null) {
      // Without a user image the hierarchy image is ";;" followed by the sex, e.g. ";;F".
      hierarchyInfo.setImage(";;" + utiInfo.getSex());
    }

    return hierarchyInfo;
  }


  // ******************************************************************************************************	
  // * Gestion spécifique aux objets
  // ******************************************************************************************************	

  /**
   * Renvoie la liste des utilisateurs pour un service donné (critere contraint)
   * @param serviceId l'id du service
   */
  public List<CxsUtilisateurInfo> getListForService(Integer serviceId) throws CxfException {
    logger.info("[getListForService]");

    // Prépare le Filtre
    ArrayList<CxfCriteriaInfo> filter = new ArrayList<CxfCriteriaInfo>();
    // A null serviceId is passed as the criteria value as is.
    filter.add(new CxfCriteriaInfo("cxsService.id", serviceId));

    // Appelle la méthode getList
    return this.getList(null, filter);
  }

  /**
   * Retourne le nombre d'occupant pour un local
   */
  public int countForLocal(Integer localId) throws CxfException {
    logger.debug("[countForLocal]");
    return count(new CxfCriteriaBuilder("cxsLocal.id", localId));
  }

  /**
   * Méthode qui retourne le nombre d'occupants pour un bâtiment
   */
  public int countForBatiment(Integer batimentId) throws CxfException {
    logger.debug("[countForBatiment]");
    return count(new CxfCriteriaBuilder("cxsLocal.cxsBatiment.id", batimentId));
  }


  // ******************************************************************************************************	
  // * Patterns DROP 
  // ******************************************************************************************************	

  @Override
  public String executeDrop(List<Integer> objIds, String objectName, String objectId) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[executeDrop]");
    }

    // Null or empty ids return null at once, the same result as a successful drop.
    if (CxfJavaUtils.isValeurVide(objIds)) {
      // Pas d'ids on dit que tout est ok!
      return null;
    }

    try {
      // All moved users are updated in one transaction; any failure rolls back every update made
      // so far.
      beginTransaction();

      // Securise les informations
      getBusinessContext().put("contextLabel", this.getTraduct().getString("cxsUtilisateurNavigation"));
      getBusinessContext().put("contextDesc", "");

      if ("cxsService".equalsIgnoreCase(objectName)) {
        // Objet service
        CxsServiceInfo newServiceInfo = new CxsServiceBusiness(getBusinessContext()).findById(objectId, false);

        if (newServiceInfo != null) {
          // Both fields are always declared changed, even when only the service is reassigned.
          List<String> changedFields = Arrays.asList("cxsService","cxsAgence");
          for (Integer objId : objIds) {
            // Recuperation de l'objet
            CxsUtilisateurInfo utiInfo = this.findById(objId, true);

            // Controle pour verifier si l'objet a le droit d'etre copier dans le nouveau repertoire
            if(utiInfo.getCxsService()==null || utiInfo.getCxsService().getId().intValue()!=newServiceInfo.getId().intValue()){              
              utiInfo.setCxsService(newServiceInfo);
              // The agency is switched only when both sides have a societe and the two societe ids
              // differ; otherwise the user keeps their agency.
              if(utiInfo.getCxsAgence()!=null && utiInfo.getCxsAgence().getCxsSociete()!=null && newServiceInfo.getCxsSociete()!=null && newServiceInfo.getCxsSociete().getCxsAgence()!=null && utiInfo.getCxsAgence().getCxsSociete().getId().intValue()!=newServiceInfo.getCxsSociete().getId().intValue()){
                // Chargement de l'agence associée au service
                utiInfo.setCxsAgence(newServiceInfo.getCxsSociete().getCxsAgence());                
              }

              // Mise à jour de l'objet
              update(utiInfo, changedFields);
            }
          }
        }
      } 
      else if ("cxsLocal".equalsIgnoreCase(objectName)) {
        // Objet local
        CxsLocalInfo newLocalInfo = new CxsLocalBusiness(getBusinessContext()).findById(objectId, false);

        if (newLocalInfo != null) {
          List<String> changedFields = Arrays.asList("cxsLocal");
          for (Integer objId : objIds) {
            // Recuperation de l'objet
            CxsUtilisateurInfo utiInfo = this.findById(objId, true);

            // Controle pour verifier si l'objet a le droit d'etre copier dans le nouveau repertoire
            if(utiInfo.getCxsLocal()==null || utiInfo.getCxsLocal().getId().intValue()!=newLocalInfo.getId().intValue()){              
              utiInfo.setCxsLocal(newLocalInfo);
              
              // Mise à jour de l'objet
              update(utiInfo, changedFields);
            }
          }
        }
      }

      // An unknown objectName or a target id that is not found commits with no change.
      commitTransaction();
    } catch (Exception ex) {
      logger.error("[executeDrop] " + ex.getMessage());
      rollbackTransaction();
      // The exception is logged, rolled back and rethrown in converted form, so callers never see
      // a partial drop.
      throw convertToCxfException(ex);
    }

    return null;
  }

  
  /**
   * Initialise l'agence et la société du service lors de l'import.
   */
  @Override
  protected void doBeforeImportData(CxsUtilisateurInfo newInfo, List<String> importedProperties) throws CxfException {
    if (logger.isDebugEnabled()) {
      logger.debug("[doBeforeImportData]");
    }
    
    if(importedProperties!=null){
      // Initialisation de l'agence avec nom "siege" par défaut, s'il n'en existe pas !!
      if(importedProperties.contains("cxsAgence") && newInfo.getCxsAgence()!=null && CxfJavaUtils.isValeurVide(newInfo.getCxsAgence().getNom())){
        // An imported agency with an empty name is named "SIEGE" and linked back from its societe.
        newInfo.getCxsAgence().setNom("SIEGE");
        if(newInfo.getCxsAgence().getCxsSociete()!=null){          
          newInfo.getCxsAgence().getCxsSociete().setCxsAgence(newInfo.getCxsAgence());
        }        
      }
      // Initialisation de la société dans le service (même val que agence.societe)
      if(importedProperties.contains("cxsService") && newInfo.getCxsService()!=null && newInfo.getCxsAgence()!=null && newInfo.getCxsAgence().getCxsSociete()!=null){
        // The service's societe is aligned with the agency's societe; rows listing "cxsService"
        // without a service value are left as they are.
        newInfo.getCxsService().setCxsSociete(newInfo.getCxsAgence().getCxsSociete());        
      }
    }    
  }

}
