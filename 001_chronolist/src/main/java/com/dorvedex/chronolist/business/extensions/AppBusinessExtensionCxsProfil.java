package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.CxsRoleBusiness;
import com.jalreria.framework.business.CxsUniversBusiness;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsProfil;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfDateUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilUniversInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.dorvedex.chronolist.business.CdsMenuBusiness;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.business.DynamicTableBusiness;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * This class implements external profils access to application
 */
public class AppBusinessExtensionCxsProfil implements IBusinessExtensionCxsProfil  {
	// reference to log system
	private static Logger logger = Logger.getLogger(AppBusinessExtensionCxsProfil.class);
	/**
	 * -----------------------------------------------------------------------------
	 * This method creates a profil from an external portal
	 * we give this method in a Json string the informations to create the connection
	 * -----------------------------------------------------------------------------
	 */
	public CxsProfilInfo createExternalProfil(String parameters,CxfBusinessContext businessContext) throws CxfException {
		// Creates the PERSONNEL row and the profil in one transaction, so a failure in either step
		// rolls back both.
		if (logger.isDebugEnabled()) logger.debug("[createExternalProfil]");
		try {
			businessContext.getJPA().beginTransaction();
			// we extract information for the Json string
			JSONObject jsonObj=new JSONObject(parameters);
			// missing parameters are left null
			String civilite=(jsonObj.has("civilite"))?jsonObj.getString("civilite"):null;
			// A key that is present but not a string makes getString throw, which rolls the
			// transaction back.
			String nom=(jsonObj.has("nom"))?jsonObj.getString("nom"):null;
			String prenom=(jsonObj.has("prenom"))?jsonObj.getString("prenom"):null;
			String societe=(jsonObj.has("societe"))?jsonObj.getString("societe"):null;
			String adr1=(jsonObj.has("adr1"))?jsonObj.getString("adr1"):null;
			String adr2=(jsonObj.has("adr2"))?jsonObj.getString("adr2"):null;
			String cp=(jsonObj.has("cp"))?jsonObj.getString("cp"):null;
			String ville=(jsonObj.has("ville"))?jsonObj.getString("ville"):null;
			String pays=(jsonObj.has("pays"))?jsonObj.getString("pays"):null;
			String email=(jsonObj.has("email"))?jsonObj.getString("email"):null;
			String tel=(jsonObj.has("tel"))?jsonObj.getString("tel"):null;
			String portable=(jsonObj.has("portable"))?jsonObj.getString("portable"):null;
			// first, we check that we have all the information required to create the external profil
			if (CxfJavaUtils.isValeurVide(nom)) throw new CxfException("Input parameter 'nom' is empty!");
			if (CxfJavaUtils.isValeurVide(prenom)) throw new CxfException("Input parameter 'prenom' is empty!");
			if (CxfJavaUtils.isValeurVide(email)) throw new CxfException("Input parameter 'email' is empty!");
			// we retrieve the 'portail' role
			CxsRoleInfo roleInfo=new CxsRoleBusiness(businessContext).getFirst(new CxfCriteriaInfo("nom","PORTAIL"));
			// The PORTAIL role and univers must already exist; the profil is not created without
			// them.
			if (roleInfo==null) throw new CxfException("Role 'PORTAIL' not found !");
			// we retrieve the 'portail' univers
			CxsUniversInfo universInfo=new CxsUniversBusiness(businessContext).getFirst(new CxfCriteriaInfo("nom","PORTAIL"));
			if (universInfo==null) throw new CxfException("Univers 'PORTAIL' not found !");
			// we get the information about the PERSONNEL table
			CdsTableBusiness tableBusiness=new CdsTableBusiness(businessContext);
			CdsTableInfo personnelTable=tableBusiness.getFirst(new CxfCriteriaInfo("nomAPP","PERSONNEL"));
			if (personnelTable==null) throw new CxfException(businessContext.getTraduct().getString("connection.personnelTableNotFound"));
			// we create the new user as a 'personnel' element of the PERSONNEL table
			DynamicTableBusiness personnelBusiness=new DynamicTableBusiness(businessContext,personnelTable.getId());
			DynamicTableInfo newPersonnelInfo=new DynamicTableInfo();
			newPersonnelInfo.set("NOM",nom);
			newPersonnelInfo.set("PRENOM",prenom);
			// Optional columns are filled only when the PERSONNEL table defines them, so tables
			// without those fields still accept the insert.
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","RAISON_SOCIALE")) newPersonnelInfo.set("RAISON_SOCIALE",societe);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","CIVILITE")) newPersonnelInfo.set("CIVILITE",civilite);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","ADRESSE_1")) newPersonnelInfo.set("ADRESSE_1",adr1);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","ADRESSE_2")) newPersonnelInfo.set("ADRESSE_2",adr2);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","CODE_POSTAL")) newPersonnelInfo.set("CODE_POSTAL",cp);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","VILLE")) newPersonnelInfo.set("VILLE",ville);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","PAYS")) newPersonnelInfo.set("PAYS",pays);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","E_MAIL")) newPersonnelInfo.set("E_MAIL",email);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","TEL_FIXE")) newPersonnelInfo.set("TEL_FIXE",tel);
			if (CxfJavaUtils.contains(personnelTable.getFields(), "nameDB","TEL_MOBILE")) newPersonnelInfo.set("TEL_MOBILE",portable);
			// The personnel row is added first because its generated id becomes the profil's user
			// id.
			personnelBusiness.add(newPersonnelInfo);
			// then we can create the profil
			CxsProfilBusiness profilBusiness=new CxsProfilBusiness(businessContext);
			CxsProfilInfo newProfil=new CxsProfilInfo();
			// We set generic profil information
			newProfil.setLogonID(email);
			newProfil.setUserId(newPersonnelInfo.getId());
			// Built from the stored values: prenom "Anne" and nom "Martin" give "Anne Martin".
			newProfil.setUserName(newPersonnelInfo.get("PRENOM")+" "+newPersonnelInfo.get("NOM"));
			newProfil.setUserType(0);
			// the cxsLangue parameter must not be empty !
			newProfil.setCxsLangue(new CxsLangueBusiness(businessContext).getDefault());
			// 300 months, that is 25 years after the server's current time.
			newProfil.setExpireDate(CxfDateUtils.addMonths(profilBusiness.getDateTimeFromServer(),300));
			// Sets the same logon id a second time; it has no further effect.
			newProfil.setLogonID(email);
			newProfil.addRole(roleInfo);
			CxsProfilUniversInfo profilUniversInfo=new CxsProfilUniversInfo();
    		profilUniversInfo.setUnivers(universInfo);
			newProfil.addProfilUnivers(profilUniversInfo);
			profilBusiness.add(newProfil);
			// at the end we commit the profil
			businessContext.getJPA().commitTransaction();
	    	return newProfil;
		} catch(Exception ex) {
			logger.error("[createExternalProfil] "+ex.getMessage());
			businessContext.getJPA().rollbackTransaction();
			throw new CxfException(ex.getMessage());
		}
	}
	/**
	 * ------------------------------------------------------------------------------------
	 * this method returns the list of all actions available for external clients
	 * we must avoid cyclic data, don't give the action of sensitive information !
	 * This method needs to be quick !
	 * 
	 * You should implement this method only with actions you want to access externally !
	 * ------------------------------------------------------------------------------------
	 */
	public List<String> getExternalObjectsActions(CxfBusinessContext businessContext) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getExternalObjectsActions]");
		List<String> result=new ArrayList<String>();
		try {
			CdsTableBusiness tableBusiness=new CdsTableBusiness(businessContext);
			// Every dynamic table is exposed; a table added here becomes reachable from outside.
			for(CdsTableInfo tableInfo:tableBusiness.getList()) {
		    	result.add(CxfSharedUtils.getAction(tableInfo));
			}
			return result;
		} catch(Exception ex) {
			logger.error("[getExternalObjectsActions] "+ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}
	/**
	 * -----------------------------------------------------------------------------------
	 * This method return the list of menus that can be accessed externally, and the rights
	 * for these menus.
	 * This method needs to be quick !
	 * -----------------------------------------------------------------------------------
	 */
	public Map<String, String> getExternalMenusRights(CxfBusinessContext businessContext) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getExternalMenusRights]");
		Map<String, String> result=new HashMap<String, String>();
		try {
			CdsMenuBusiness menusBusiness=new CdsMenuBusiness(businessContext);
			for (CdsMenuInfo menuInfo:menusBusiness.getList()) {
				// Menus with no screen, or whose screen has no table, get no external right.
				if (menuInfo.getScreen()!=null && menuInfo.getScreen().getCdsTable()!=null) {
					// in create modes (1 and 2) we only give creation rights
					if (menuInfo.getOpenMode().intValue()==1 || menuInfo.getOpenMode().intValue()==2) {
						result.put(menuInfo.getMenuId(), CxfSharedUtils.getAction(menuInfo.getScreen().getCdsTable())+".create");
					} else {
						result.put(menuInfo.getMenuId(), CxfSharedUtils.getAction(menuInfo.getScreen().getCdsTable()));
					}
				}
			}
			return result;
		} catch(Exception ex) {
			logger.error("[getExternalMenusRights] "+ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}
	/**
	 * -------------------------------------------
	 * This method return an external business
	 * -------------------------------------------
	 */
	public CxfBaseBusiness<?> getExternalBusiness(CxfBusinessContext businessContext,Integer tableId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getExternalBusiness]");
		try {
			// The table id is not checked here; DynamicTableBusiness handles unknown or null ids.
			return new DynamicTableBusiness(businessContext, tableId);
		} catch(Exception ex) {
			logger.error("[getExternalBusiness] "+ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
	}
}
