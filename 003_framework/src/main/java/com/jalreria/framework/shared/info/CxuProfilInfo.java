package com.jalreria.framework.shared.info;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.shared.CxfRoleConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Profil spécifique d'un USER
 */
public class CxuProfilInfo implements Serializable {
	
	private String logonID;
	private Integer profilID;
	private Integer connectionID;
	private Integer userID;
	private Integer serviceId;
	private Integer userType;
	private String langueAbrev;
	private String appLangueAbrev;
	
	private boolean admin;

	/** indique si l'utilisateur a un accès Web-Portail */
	private boolean portail;
	/** indique si l'utilisateur a un accès Saas */
	private boolean saas;

	private String nom;
	private String prenom;
	private String company;
	private String email;
	
	private int dateTimeFormatter;
	private String dateTimeTimeZone;
	
	private Map<String, String> profilOptions = new HashMap<String, String>();
	/** Il s'agit des droits de l'utilisateur */
	private Map<String, String> rights = new HashMap<String, String>();
	/** Table (id de la table) et id de l'information pour cette table */
	private Map<String, Integer> skinMap = null;

	/**
	 * Créer un Profil vide pour conserver le minimum d'information
	 */
	public CxuProfilInfo() {
		// The default time zone is a fixed "+01:00" offset string, not a zone name.
		dateTimeFormatter = 0;
		dateTimeTimeZone = "+01:00";
		admin = false;
		portail = false;
		saas = false;
	}
	
	/**
	 * retourner le nom formatté pour être affiché
	 * @return
	 */
	public String getCompleteName()
	{
		// A blank nom yields "" even if prenom is set; a blank prenom yields nom alone, e.g. "Jean
		// Dupont" or "Dupont".
		if ( nom == null || nom.trim().length() == 0 )
		{
			return "";
		}
		if ( prenom == null || prenom.trim().length() == 0 )
		{
			return nom;
		}
		return prenom + " " + nom;
	}

	public Integer getUserType()
	{
		return userType;
	}

	public void setUserType(Integer userType)
	{
		this.userType = userType;
	}

	/**
	 * Vérifie si l'utilisateur présent possede les droits de creation pour l'objet passé en paramètre
	 * @param objectName Nom de l'objet à controler
	 * @return : 
	 *  - true : Admin ou pas acces defini ou possede le droit
	 *  - false : sinon
	 * 			
	 */
	public boolean canCreate(String objectName)
	{
		// The rights checks run in order: admin first, then objects outside getNonAdminObjectNames
		// are always allowed, then an object with no "o."+name entry is refused. Position 0 of the
		// rights string is create, 1 update, 2 delete, 3 view.
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		// canCreate requires an upper-case 'C', whereas canExecuteCreate also accepts 'c'; e.g.
		// "cUDV" passes only the second.
		return ( (objectRights.length() > 0 && objectRights.charAt(0) == 'C'));
	}
	
	public boolean canExecuteCreate(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		return ( (objectRights.length() > 0 && objectRights.toLowerCase().charAt(0) == 'c'));
	}

	/**
	 * Vérifie si l'utilisateur présent possede les droits d'update pour l'objet passé en paramètre
	 * @param objectName Nom de l'objet à controler
	 * @return : 
	 *  - true : Admin ou pas acces defini ou possede le droit
	 *  - false : sinon
	 * 			
	 */
	public boolean canUpdate(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		// Requires at least two characters; e.g. "C" alone never grants update.
		return ( (objectRights.length() > 1 && objectRights.charAt(1) == 'U'));
	}

	public boolean canExecuteUpdate(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		return ( (objectRights.length() > 1 && objectRights.toLowerCase().charAt(1) == 'u'));
	}

	/**
	 * Vérifie si l'utilisateur présent possede les droits de suppression pour l'objet passé en paramètre
	 * @param objectName Nom de l'objet à controler
	 * @return : 
	 *  - true : Admin ou pas acces defini ou possede le droit
	 *  - false : sinon
	 * 			
	 */
	public boolean canDelete(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		return ( (objectRights.length() > 2 && objectRights.charAt(2) == 'D'));
	}
	
	public boolean canExecuteDelete(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		return ( (objectRights.length() > 2 && objectRights.toLowerCase().charAt(2) == 'd'));
	}

	/**
	 * Vérifie si l'utilisateur présent possede les droits de vues pour l'objet passé en paramètre
	 * @param objectName Nom de l'objet à controler
	 * @return : 
	 *  - true : Admin ou pas acces defini ou possede le droit
	 *  - false : sinon
	 * 			
	 */
	public boolean canView(String objectName)
	{
		if (admin) 
			return true;
		String objectRights;
		if (!CxfSharedUtils.getNonAdminObjectNames().contains(objectName))
			return true;
		objectRights = rights.get("o." + objectName);
		if (objectRights == null)
			return false;
		
		// View is compared case-insensitively, unlike canCreate, canUpdate and canDelete.
		return ( (objectRights.length() > 3 && objectRights.toLowerCase().charAt(3) == 'v'));
	}
	
	public String getRoleConfig(String roleConfigName)
	{
		// A "s."-prefixed entry in rights overrides the global CxfRoleConfigurations value, even
		// when the stored value is null.
		String rightKey = "s." + roleConfigName;
		if ( !getRights().containsKey( rightKey ) )
		{
			return CxfRoleConfigurations.getConfigValue( roleConfigName );
		}
		return getRights().get( rightKey );
	}

	/**
	 * 
	 * @param startsWithStr préfixe recherché dans les noms de droits
	 * @return true if a right starting with startsWithStr has the value "1"
	 */

	public boolean hasRightStartsWith(String startsWithStr) {
		// Only an exact "1" counts; "true" or " 1" do not.
		for (String rightName : rights.keySet())
		{
			if (rightName.startsWith(startsWithStr))
			{
				String value = rights.get(rightName);
				if ("1".equals(value))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * Get the flag to determine if showFavoriBar
	 * 
	 * @return
	 * 			true or false
	 */
	public boolean getShowFavoriBar()
	{
		// Reads the rights of the connected user from CxfClientUtils, not this instance, so
		// calling it on another profile still reflects the session user. It fails if no user is
		// connected.
		return ("1".equals(((CxfClientUtils.getConnectedUser()).getRights()).get("cxf.profil.showFavBar")));
	}
	
	/**
	 * Remove the showFavoriBar property
	 */
	public void removeShowFavoriBar()
	{
		(CxfClientUtils.getConnectedUser()).getRights().remove("cxf.profil.showFavBar");
	}	
	
	/**
	 * Add the showFavoriBar property
	 */
	public void setShowFavoriBar()
	{
		(CxfClientUtils.getConnectedUser()).getRights().put("cxf.profil.showFavBar", "1");	
	}
	
	/*****************************************
	 * Getters & Setters
	 *****************************************/
	
	/**
	 * @return userId
	 */
	public Integer getUserId() {
		return userID;
	}

	/**
	 * @param id : userId
	 */
	public void setUserId(Integer id) {
		this.userID = id;
	}

	/**
	 * @return nom
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * @param nom
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * @return prénom
	 */
	public String getPrenom() {
		return prenom;
	}

	/**
	 * @param prenom
	 */
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	/**
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return true : is admin // false : is not admin 
	 */
	public boolean isAdmin() {
		return admin;
	}
	/**
	 * @param admin
	 */
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	/**
	 * @return rights 
	 */
	public Map<String, String> getRights() {
		return rights;
	}
	/**
	 * @param rights
	 */
	public void setRights(Map<String, String> rights) {
		// The map is stored as given, so later changes by the caller are visible here; a null map
		// makes the rights checks throw NullPointerException.
		this.rights = rights;
	}
	
	public void setProfilID(Integer profilID)
	{
		this.profilID = profilID;
	}

	public Integer getProfilID()
	{
		return profilID;
	}

	public void setLogonID(String logonID)
	{
		this.logonID = logonID;
	}

	public String getLogonID()
	{
		return logonID;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public CxuProfilInfo(Integer profilID, String logonID, Integer userID, Integer userType) {
		// Runs the default constructor first so the time zone and flags keep their defaults.
		this();
		this.profilID = profilID;
		this.logonID = logonID;
		this.userID = userID;
		this.userType = userType;
	}

	public Integer getServiceId()
	{
		return serviceId;
	}

	public void setServiceId(Integer serviceId)
	{
		this.serviceId = serviceId;
	}
	
	public String getLangueAbrev()
	{
		return langueAbrev;
	}

	public void setLangueAbrev(String langueAbrev)
	{
		this.langueAbrev = langueAbrev;
	}

	public String getAppLangueAbrev()
	{
		return appLangueAbrev;
	}

	public void setAppLangueAbrev(String appLangueAbrev)
	{
		this.appLangueAbrev = appLangueAbrev;
	}

	public int getDateTimeFormatter()
	{
		return dateTimeFormatter;
	}

	public void setDateTimeFormatter(int dateTimeFormatter)
	{
		this.dateTimeFormatter = dateTimeFormatter;
	}

	public String getDateTimeTimeZone()
	{
		return dateTimeTimeZone;
	}

	public void setDateTimeTimeZone(String dateTimeTimeZone)
	{
		this.dateTimeTimeZone = dateTimeTimeZone;
	}

	public Map<String, String> getProfilOptions()
	{
		return profilOptions;
	}

	public String getWelcomeAction()
	{
		// Profile options share one map under short keys such as "wa", "lk" and "tz"; renaming a
		// key hides values already stored.
		return profilOptions.get("wa");
	}

	public void setWelcomeAction(String welcomeAction)
	{
		profilOptions.put("wa",welcomeAction);
	}

	public String getLook(){
		return profilOptions.get("lk");
	}
	
	public void setLook(String look){
		profilOptions.put("lk",look);
	}
	
	public String getBgColorAPP()
	{
		return profilOptions.get("bcAp");
	}

	public void setBgColorAPP(String bgColorAPP)
	{
		profilOptions.put("bcAp",bgColorAPP);
	}
	
	public String getTimeZone()
	{
		return profilOptions.get("tz");
	}
	
	public void setTimeZone(String timeZone)
	{
		profilOptions.put("tz",timeZone);
	}

	public String getBgColorFAVORIS()
	{
		return profilOptions.get("bcFa");
	}

	public void setBgColorFAVORIS(String bgColorFAVORIS)
	{
		profilOptions.put("bcFa",bgColorFAVORIS);
	}
	
	public String getBgColorHEADER()
	{
		return profilOptions.get("bcHe");
	}

	public void setBgColorHEADER(String bgColorHEADER)
	{
		profilOptions.put("bcHe",bgColorHEADER);
	}

	public String getBgColorMENUS()
	{
		return profilOptions.get("bcMe");
	}

	public void setBgColorMENUS(String bgColorMENUS)
	{
		profilOptions.put("bcMe",bgColorMENUS);
	}

	public Map<String, Integer> getSkinMap()
	{
		// Created lazily, so it never returns null, though setSkinMap(null) is accepted.
		skinMap = skinMap == null ? new HashMap<String, Integer>() : skinMap; 
		return skinMap;
	}

	public void setSkinMap(Map<String, Integer> skinMap)
	{
		this.skinMap = skinMap;
	}

	public Integer getConnectionID()
	{
		return connectionID;
	}

	public void setConnectionID(Integer connectionID)
	{
		this.connectionID = connectionID;
	}

	public boolean isSaas() {
		return saas;
	}

	public void setSaas(boolean saas) {
		this.saas = saas;
	}

	public boolean isPortail() {
		return portail;
	}

	public void setPortail(boolean portail) {
		this.portail = portail;
	}
}
