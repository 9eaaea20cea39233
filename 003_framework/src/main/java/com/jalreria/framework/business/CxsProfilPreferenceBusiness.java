package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsProfilPreferenceDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.smtp.CxfMailSender;
import com.jalreria.framework.server.smtp.MailMessage;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Reads and writes profile preference rows. These cover user preferences and baskets (type 2),
 * internal status records (type -1), and application-level values such as mail configuration (type
 * -2). Unless a method takes a profile id, the current profile from the business context is used.
 */
public class CxsProfilPreferenceBusiness extends CxfBaseBusiness<CxsProfilPreferenceInfo> implements CxsProfilPreferenceDAO {

	protected static Logger logger = Logger.getLogger(CxsProfilPreferenceBusiness.class);

	public CxsProfilPreferenceBusiness(CxfBusinessContext context) {
		super(context, CxsProfilPreferenceInfo.class);
	}

	/** Récupère la liste des préférences d'un profil
	 * @return Map<String,String>, Map des préférences considérées comme non configuration
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#getAllPrefs()
	 */
	@Override
	public Map<String, String> getAllPrefs() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getAllPrefs]");
		// Returns every preference of this profile, all types included, keyed by bare prefID. Rows
		// sharing a prefID overwrite each other.
		List<CxsProfilPreferenceInfo> listPrefs = getList(CxfCriteriaInfo.createEqual("profilID", getProfilID()));
		if (listPrefs==null) return null;
		Map<String, String> result = new HashMap<String, String>();
		for (CxsProfilPreferenceInfo profilPreferenceInfo : listPrefs)
			result.put(profilPreferenceInfo.getPrefID(), profilPreferenceInfo.getPrefValue());
		return result;
	}
	
	/** Récupère une préférence spécifique du profil
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#getPref(java.lang.Integer, java.lang.String)
	 */
	@Override
	public String getPref(Integer type, String prefID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getPref]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", type);
		filter.and();
		filter.equal("prefID", prefID);
		// Types 1, 3 and 4 may also resolve to a row shared (visibility 1) by another profile.
		if (type.intValue()==1 || type.intValue()==3 || type.intValue()==4) {
			filter.and();
			filter.openBracket();
			filter.equal("profilID", getProfilID());
			filter.or();
			filter.equal("visibility", 1);
			filter.closeBracket();;
		}
		else {
			filter.and();
			filter.equal("profilID", getProfilID());
		}
		CxsProfilPreferenceInfo pref = getFirst(filter);
		if (pref==null) return null;
		return pref.getPrefValue();
	}

	/** Récupère une préférence spécifique du profil par défaut en base
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#getPrefDefault(java.lang.Integer, java.lang.String)
	 */
	@Override
	public String getPrefDefault(Integer type, String prefPrefix) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getPrefDefault]");
		// This profile's private default is tried first. Failing that, a shared default from any
		// profile is used, and null is returned when neither exists.
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", type);
		filter.and();
		filter.equal("profilID", getProfilID());
		filter.and();
		filter.startsWith("prefID", prefPrefix);
		filter.and();
		filter.equal("visibility", 0);
		filter.and();
		filter.equal("isDefault", 1);
		CxsProfilPreferenceInfo pref = getFirst(filter);
		if (pref!=null) return pref.getPrefValue();
		filter = new CxfCriteriaBuilder();
		filter.equal("type", type);
		filter.and();
		filter.startsWith("prefID", prefPrefix);
		filter.and();
		filter.equal("visibility", 1);
		filter.and();
		filter.equal("isDefault", 1);
		pref = getFirst(filter);
		if (pref!=null) return pref.getPrefValue();
		return null;
	}

	/** Récupère une liste de préférences selon un préfixe
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#getPrefValues(java.lang.Integer, java.lang.String)
	 */
	@Override
	public Map<String, String> getPrefValues(Integer type, String prefPrefix) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getPrefValues]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", type);
		// Types 1, 3 and 4 see this profile's rows plus rows shared (visibility 1) by any profile.
		// Other types see only this profile's rows. getPref and deletePref apply the same rule.
		if (type.intValue()==1 || type.intValue()==3 || type.intValue()==4) {
			filter.and();
			filter.openBracket();
			filter.equal("profilID", getProfilID());
			filter.or();
			filter.equal("visibility", 1);
			filter.closeBracket();;
		}
		else {
			filter.and();
			filter.equal("profilID", getProfilID());
		}
		// A null prefix returns every visible preference of the type.
		if (prefPrefix != null){
			filter.and();
			filter.startsWith("prefID", prefPrefix);
		}
		List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
		if (listPrefs==null) return null;
		Map<String, String> result = new HashMap<String, String>();
		for (CxsProfilPreferenceInfo profilPreferenceInfo : listPrefs) {
			String prefID = profilPreferenceInfo.getPrefID();
			// For types 1, 3 and 4 the key gets "." plus visibility and isDefault appended. This
			// is the same suffixed form savePref accepts, for example "x.list.11". For type 0 the
			// key is the row id, and other types keep the bare prefID. Rows sharing a key
			// overwrite each other, so the last one read wins.
			if (type.intValue()==1 || type.intValue()==3 || type.intValue()==4) {
				prefID = new StringBuilder(String.valueOf(prefID)).append(".").append(profilPreferenceInfo.getVisibility()).append(profilPreferenceInfo.getIsDefault()).toString();
			} else if (type.intValue()==0) {
				prefID = profilPreferenceInfo.getId().toString();
			}
			result.put(prefID, profilPreferenceInfo.getPrefValue());
		}
		return result;
	}

	private int getProfilID() throws CxfException {
		// -1 is returned when the profile has no id. This is also the profilID that getAppPref,
		// saveAppPref and saveMailConfig use for application-level rows.
		if (getProfil().getProfilID()==null) return -1;
		return getProfil().getProfilID();
	}
	
	/** Supprime une préférence spécifique du profil
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#deletePref(java.lang.Integer, java.lang.String)
	 */
	@Override
	public void deletePref(Integer type, String prefID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deletePref]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", type);
		filter.and();
		filter.equal("prefID", prefID);
		if (type.intValue()==1 || type.intValue()==3 || type.intValue()==4) {
			filter.and();
			filter.openBracket();
			filter.equal("profilID", getProfilID());
			filter.or();
			filter.equal("visibility", 1);
			filter.closeBracket();;
		}
		else {
			filter.and();
			filter.equal("profilID", getProfilID());
		}
		CxsProfilPreferenceInfo pref = getFirst(filter);
		if (pref!=null) {
			// A shared row may be found here even when it belongs to another profile, so only an
			// admin may delete a shared row of types 1, 3 or 4.
			if ((type.intValue()==1 || type.intValue()==3 || type.intValue()==4) && pref.getVisibility().intValue()==1 && !getProfil().isAdmin())
				throw new CxfException(getTraduct().getString("all.errNoAuthorisation"));
			remove(pref);
		}
	}

	/** Supprime une préférence par son id
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#deletePrefId(java.lang.Integer)
	 */
	@Override
	public void deletePrefId(Integer prefId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deletePrefId]");
		// A missing id is ignored.
		CxsProfilPreferenceInfo pref = findById(prefId, false);
		if (pref!=null)
			remove(pref);		
	}

	/** Supprime une liste de préférences selon un préfixe
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#deletePrefs(java.lang.Integer, java.lang.String)
	 */
	@Override
	public void deletePrefs(Integer type, String prefPrefix) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deletePrefs]");
		String progressId = new StringBuilder("DELETEPREFS.").append(prefPrefix).append(".").append(getProfilID()).toString();
		// Progress is keyed by prefix and profile. It is cleared in finally, so it disappears
		// whether the deletion commits or rolls back.
		try {
			int progressIndex = 0;
			setWorkProgress(progressId, progressIndex);
			beginTransaction();
			/* Récupération de la liste */
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			// Only this profile's rows are removed, shared rows of other profiles included.
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("type", type);
			filter.and();
			filter.startsWith("prefID", prefPrefix);
			List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
			/* Suppression des préférences */
			if (listPrefs!=null) {
				for (CxsProfilPreferenceInfo profilPreferenceInfo : listPrefs) {
					setWorkProgress(progressId, progressIndex++);
					getEM().remove(profilPreferenceInfo);
				}
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[deletePrefs] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		} finally {
			clearWorkProgress(progressId);
		}
	}
	
	/** Sauvegarde une préférence spécifique du profil
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#savePref(java.lang.Integer, java.lang.String, java.lang.String)
	 */
	@Override
	public int savePref(Integer type, String prefID, String prefValue) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[savePref]");
		try {
			beginTransaction();
			// Only types 1 and 4 take part in default uniqueness. Type 3 still has its suffix
			// parsed below, but no other defaults are cleared for it.
			if (type.intValue()==1 || type.intValue()==4) { // Gestion du isDefault Unique
				String prefix = prefID;
				// The prefID must contain a dot before its optional two-digit suffix, since
				// lastIndexOf returning -1 makes substring throw. That exception is caught below,
				// rolled back and converted. For example "a.b.list.11" loses ".11" to give
				// "a.b.list", then loses its last segment to give the prefix "a.b".
				if (prefID.endsWith(".00") || prefID.endsWith(".01") || prefID.endsWith(".10") || prefID.endsWith(".11")) prefix = prefix.substring(0, prefix.length()-3);
				prefix = prefix.substring(0, prefix.lastIndexOf('.'));
				// A suffix of ".01" (private default) clears isDefault on this profile's private
				// rows sharing the prefix, and ".11" (shared default) clears it on shared rows of
				// every profile. This keeps a single default per prefix in each scope. The reset
				// runs in the same transaction, so a failure later in the save restores the old
				// defaults.
				if (prefID.endsWith(".01")) {
					CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
					filter.equal("profilID", getProfilID());
					filter.and();
					filter.equal("type", type);
					filter.and();
					filter.startsWith("prefID", prefix);
					filter.and();
					filter.equal("visibility", 0);
					filter.and();
					filter.equal("isDefault", 1);
					List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
					if (listPrefs!=null) {
						List<String> changedFields = new ArrayList<String>();
						changedFields.add("isDefault");
						for (CxsProfilPreferenceInfo pref : listPrefs) {
							pref.setIsDefault(0);
							update(pref, changedFields);
						}						
					}
				} else if (prefID.endsWith(".11")) {
					CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
					filter.equal("type", type);
					filter.and();
					filter.startsWith("prefID", prefix);
					filter.and();
					filter.equal("visibility", 1);
					filter.and();
					filter.equal("isDefault", 1);
					List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
					if (listPrefs!=null) {
						List<String> changedFields = new ArrayList<String>();
						changedFields.add("isDefault");
						for (CxsProfilPreferenceInfo pref : listPrefs) {
							pref.setIsDefault(0);
							update(pref, changedFields);
						}						
					}
				}
			}
			/* Extraction du préfID */
			String visDef = "00";
			// For types 1, 2, 3 and 4 the last two characters carry visibility then isDefault, and
			// the last three characters, the dot included, are removed. For example "x.list.10" is
			// stored as prefID "x.list" with visibility 1 and isDefault 0. Other types keep the
			// prefID whole and get "00".
			if (type.intValue() == 1 || type.intValue() == 3 || type.intValue() == 2 || type.intValue() == 4) {
				visDef = prefID.substring(prefID.length()-2);
				prefID = prefID.substring(0, prefID.length()-3);
			}
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("type", type);
			filter.and();
			filter.equal("prefID", prefID);
			CxsProfilPreferenceInfo pref = getFirst(filter);
			if (pref == null) {
				pref = new CxsProfilPreferenceInfo();
				pref.setProfilID(getProfilID());
				pref.setType(type);
				pref.setPrefID(prefID);
				pref.setPrefValue(prefValue);
				pref.setVisibility(visDef.charAt(0)=='1' ? 1 : 0);
				pref.setIsDefault(visDef.charAt(1)=='1' ? 1 : 0);
				add(pref);
			}
			else {
				// The lookup above only matches this profile's rows. Changing a row already marked
				// shared requires admin rights, and the exception rolls back any isDefault resets
				// done earlier in this call.
				if (pref.getVisibility().intValue()==1 && !getProfil().isAdmin()) {
					throw new CxfMessageKeyException("all.errNoAuthorisation");
				}
				pref.setPrefValue(prefValue);
				pref.setVisibility(visDef.charAt(0)=='1' ? 1 : 0);
				pref.setIsDefault(visDef.charAt(1)=='1' ? 1 : 0);
				update(pref, Arrays.asList("prefValue","visibility","isDefault"));
			}
			commitTransaction();
			return pref.getId();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[savePref] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}		
	}
	
	/** Recherche la liste des préférences de type paniers
	 * @return Liste des préférences paniers
	 * @throws CxfException
	 */
	@Override
	public List<Integer> getPanierObjIDs(String prefID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getPanierObjIDs]");
		// A null basket id returns null, not an empty list.
		if (prefID==null) return null;
		try {
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("type", 2);
			filter.and();
			filter.equal("prefID", prefID);
			List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
			List<Integer> result = new ArrayList<Integer>();
			for (CxsProfilPreferenceInfo prefInfo : listPrefs) {
				result.add(prefInfo.getPrefObjID());
			}
			return result;
		} catch (Exception ex) {
			logger.error(new StringBuilder("[getPanierObjIDs] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}
	}

	/** Compte le nombre d'obj dans le panier
	 * @param prefID Identifiant du panier
	 */
	@Override
	public Integer countPanierObjIDs(String prefID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[countPanierObjIDs]");
		// A null basket id counts as 0 without querying.
		if (prefID==null) return 0;
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("profilID", getProfilID());
		filter.and();
		filter.equal("type", 2);
		filter.and();
		filter.equal("prefID", prefID);
		return count(filter);
	}
	
	/** Sauvegarde la liste des préférences de type paniers
	 * @param prefID ID du panier dont on veut modifier la liste
	 * @param prefObjIDs Liste des identifiants d'objets à ajouter au panier
	 * @throws CxfException
	 */
	@Override
	public void savePanierObjIDs(String prefID, List<String> prefObjIDs) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[savePanierObjIDs]");
		// A null list is a no-op. The progress entry is created before the transaction and cleared
		// in finally, so it is removed on failure too.
		if (prefObjIDs==null) return;
		String progressId = new StringBuilder("ADDPANIER.").append(prefID).append(".").append(getProfilID()).toString();
		int progressIndex = 0;
		setWorkProgress(progressId, progressIndex);
		try {
			beginTransaction();
			List<String> existIDs = new ArrayList<String>();
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("type", 2);
			filter.and();
			filter.equal("prefID", prefID);
			List<CxsProfilPreferenceInfo> existPrefs = getList(filter);
			for (CxsProfilPreferenceInfo prefInfo : existPrefs) {
				if (prefInfo.getPrefObjID()!=null && prefObjIDs.contains(prefInfo.getPrefObjID().toString())) {
					existIDs.add(prefInfo.getPrefObjID().toString());
					setWorkProgress(progressId, progressIndex++);
				}
			}
			// This removes entries from the caller's list, so the list passed in must be mutable
			// and is changed on return. Every occurrence of an ID already in the basket is
			// dropped. A duplicate of a new ID is still persisted once per occurrence.
			if (existIDs.size()>0) 
				prefObjIDs.removeAll(existIDs);
			int commitIndex = 0;
			for (String objID : prefObjIDs) {
				setWorkProgress(progressId, progressIndex++);
				int objPK = -1;
				// IDs that are not integers are skipped without error. A literal "-1" is skipped
				// too, because it equals the sentinel.
				try { objPK = Integer.parseInt(objID); } catch (Exception e) { objPK=-1; }
				if (objPK==-1) continue;
				CxsProfilPreferenceInfo pref = new CxsProfilPreferenceInfo();
				pref.setProfilID(getProfilID());
				pref.setType(2);
				pref.setPrefID(prefID);
				pref.setPrefObjID(objPK);
				getEM().persist(pref);
				// The transaction is committed and the entity manager cleared after every 1001
				// persists, which keeps the persistence context from growing with large lists. A
				// failure after such a commit rolls back only the current batch, so earlier
				// batches stay saved.
				if (++commitIndex>1000) {
					commitTransaction();
					getEM().clear();
					beginTransaction();
					commitIndex = 0;
				}
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[savePanierObjIDs] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
		finally {
			clearWorkProgress(progressId);
		}
	}
	
	/** Supprime la liste des préférences de type paniers
	 * @param prefIDs Liste des identifiants de Panier à supprimer
	 * @throws CxfException
	 */
	@Override	
	public void deletePanierObjIDs(String prefID, List<String> prefIDs) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deletePanierObjIDs]");
		if (prefIDs==null) return;
		try {
			beginTransaction();
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("type", 2);
			filter.and();
			filter.equal("prefID", prefID);
			List<CxsProfilPreferenceInfo> listPrefs = getList(null, filter.get());
			for (CxsProfilPreferenceInfo prefInfo : listPrefs) {
				// Object IDs are compared as strings, so the list must hold their decimal form.
				if (prefIDs.contains(String.valueOf(prefInfo.getPrefObjID()))) 
					getEM().remove(prefInfo);
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[deletePanierObjIDs] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
	
	/**
	 * Sauvegarde en base le statut d'accès à la stratégie de mot de passe
	 * Cette sauvegarde est faite sur un enregistrement profil préférences particulier, le prefID à comme valeur spécifique "cxf.auth.passwordStrategy".
	 * Cet enregistrement contient dans la propriété prefObjID, qui correspond en fait à un statut de consultation, le nombre de connexion de l'utilisateur ou le nombre de minutes depuis le 01/01/2012 
	 * pour permettre la validation de cette stratégie de mot de passe
	 * @param passwordStrategyStatus Statut de consultation de la stratégie de mot de passe
	 * @throws CxfException
	 */
	@Override
	public void savePasswordStrategyStatus(int passwordStrategyStatus) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[savePasswordStrategyStatus]");
		try {
			// The row is looked up by profile and prefID regardless of its type. It is created
			// with type -1 and holds the status in prefObjID, not in prefValue.
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("prefID", "cxf.auth.passwordStrategy");
			CxsProfilPreferenceInfo pref = getFirst(filter);
			if (pref == null) {
				pref = new CxsProfilPreferenceInfo();
				pref.setProfilID(getProfilID());
				pref.setPrefID("cxf.auth.passwordStrategy");
				pref.setPrefObjID(passwordStrategyStatus);
				pref.setType(-1);
				add(pref);
			}
			else {
				pref.setPrefObjID(passwordStrategyStatus);
				pref.setType(-1);
				update(pref, Arrays.asList("prefObjID"));
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("[savePasswordStrategyStatus] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}				
	}
	
	/**
	 * Initilisation du statut de consultation de la stratégie de mot de passe
	 * @throws CxfException
	 */
	@Override
	public void initPasswordStrategyStatus() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[initPasswordStrategyStatus]");
		try {
			// Strategy "1;" resets the connection counter to 0, and "2;" stores the minutes
			// elapsed since the reference date. Any other strategy leaves the stored status
			// untouched.
			String pwdStrategy = new CxsApplicationConfigBusiness(getBusinessContext()).getPasswordStrategyValue();
			if (pwdStrategy.startsWith("1;")) {
				savePasswordStrategyStatus(0);
			} else if (pwdStrategy.startsWith("2;")) {
				Calendar referenceDate = Calendar.getInstance();
				// Calendar months are zero-based, so this reference is 1 February 2012 at
				// midnight. mustChangePassword must use the same reference for the stored minute
				// count to be read back correctly. One day adds 1440 minutes, so the int cast does
				// not overflow for thousands of years.
				referenceDate.set(2012, 1, 1, 0, 0, 0);
				long difInMinutes = (Calendar.getInstance().getTimeInMillis() - referenceDate.getTimeInMillis()) / 60000;
				savePasswordStrategyStatus((int)difInMinutes);
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("[initPasswordStrategyStatus] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}				
	}
	
	/**
	 * Récupère en base le statut d'accès à la stratégie de mot de passe
	 * Cette valeur est en base sur un enregistrement profil préférences particulier, le prefID à comme valeur spécifique "cxf.auth.passwordStrategy".
	 * Cet enregistrement contient dans la propriété prefObjID, qui correspond en fait à un statut de consultation, le nombre de connexion de l'utilisateur ou le nombre de minutes depuis le 01/01/2012 
	 * pour permettre la validation de cette stratégie de mot de passe
	 * @return Statut de consultation de la stratégie de mot de passe
	 * @throws CxfException
	 */
	@Override
	public int getPasswordStrategyStatus() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getPasswordStrategyStatus]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("profilID", getProfilID());
		filter.and();
		filter.equal("prefID", "cxf.auth.passwordStrategy");
		CxsProfilPreferenceInfo pref = getFirst(filter);
		// A profile without the record counts as status 0.
		if (pref == null)
			return 0;
		return pref.getPrefObjID();
	}
	
	/**
	 * Retourne 1 si le bouton pour l'affichage de la liste des favoris doit être affiché, 0 dans le cas contraire.
	 * Cette valeur est en base sur un enregistrement profil préférence particulier, le prefID à comme valeur spécifique "cxf.profil.showFavBar"
	 */
	@Override
	public int getShowFavoriBar() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getShowFavoriBar]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("profilID", getProfilID());
		filter.and();
		filter.equal("prefID", "cxf.profil.showFavBar");
		CxsProfilPreferenceInfo pref = getFirst(filter);
		if (pref == null)
			return 0;
		// Any stored value other than "1", and a missing row, read as 0.
		return "1".equals(pref.getPrefValue())? 1 : 0;
	}

	/**
	 * Modifie en base de données la valeur de l'affichage de la liste des favoris en fonction de la préférence de l'utilisateur.
	 * Cette valeur de la préférence est mémorisé en base sur l'enregistrement profil préférences.
	 * @param showFavoriBar 1 si le bouton pour l'affichage de la liste des favoris doit être affiché, 0 dans le cas contraire
	 */
	@Override
	public void setShowFavoriBar(int showFavoriBar) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[setShowFavoriBar]");
		try {
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("profilID", getProfilID());
			filter.and();
			filter.equal("prefID", "cxf.profil.showFavBar");
			CxsProfilPreferenceInfo pref = getFirst(filter);
			// A missing row already reads as 0, so a row is created only when the value is 1. An
			// existing row is written only when the value actually changes.
			if (pref == null) {
				if (showFavoriBar == 1){
					pref = new CxsProfilPreferenceInfo();
					pref.setProfilID(getProfilID());
					pref.setPrefID("cxf.profil.showFavBar");
					pref.setPrefValue("1");
					pref.setType(-1);
					add(pref);
				}
			}
			else if (!String.valueOf(showFavoriBar).equals(pref.getPrefValue())) {
				pref.setPrefValue(String.valueOf(showFavoriBar));
				update(pref, Arrays.asList("prefValue"));
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("[setShowFavoriBar] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}		
	}
	
	/**
	 * Vérifie pour un profil donné à travers une consultation en base de la préférence la stratégie de mot de passe.
	 * Les critères de vérification continnent  :
	 * Pour la première stratégie : 0 initialement en base puis incrément à chaque connexion, on compare le nombre de connexion maximal.
	 * Pour la deuxième stratégie : dernier jour de mise à jour en base, on compare à chaque connexion le nombre de jours ou le mot de passe n'a pas été changé.
	 * @param profilId Identifiant profil à vérifier
	 * @return true si l'utilisateur de ce profil doit changer son mot de passe
	 * @throws CxfException
	 */
	public boolean mustChangePassword(Integer profilId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[mustChangePassword]");
		boolean mustChangePassword = false;
		try {
			String pwdStrategy = new CxsApplicationConfigBusiness(getBusinessContext()).getPasswordStrategyValue();
			// With a strategy of "1;N" the counter is incremented and saved on every call. It
			// answers true once it reaches N, so with "1;5" a stored 4 becomes 5 and returns true.
			// The counter is only reset through initPasswordStrategyStatus. A non-numeric N throws
			// NumberFormatException, which is converted.
			if (pwdStrategy.startsWith("1;")) {
				int maxConnections = Integer.parseInt(pwdStrategy.substring(2));				
				int currentConnections = getPasswordStrategyStatus();				
				++currentConnections;
				if (currentConnections >= maxConnections)
					mustChangePassword = true;
				savePasswordStrategyStatus(currentConnections);
			} else if (pwdStrategy.startsWith("2;")) {
				int maxJours = Integer.parseInt(pwdStrategy.substring(2));				
				int lastDateOfPwdChangeInMinutes = getPasswordStrategyStatus();
				Calendar referenceDate = Calendar.getInstance();
				referenceDate.set(2012, 1, 1, 0, 0, 0);
				referenceDate.add(Calendar.MINUTE, lastDateOfPwdChangeInMinutes);				
				referenceDate.add(Calendar.DAY_OF_MONTH, maxJours);
				if (referenceDate.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
					mustChangePassword = true;						
			}
			return mustChangePassword; 
		} catch (Exception ex) {
			logger.error(new StringBuilder("[mustChangePassword] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}				
	}

	/** Supprimer toutes les préférences associées à un profil lors de la suppression d'un profil
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#deletePrefsProfil(CxsProfilInfo) 
	 */
	public void deletePrefsProfil(CxsProfilInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deletePrefsProfil]");
		try {
			beginTransaction();
			// Rows are selected by the given profile's id, not the current profile. All are
			// removed in one transaction.
			List<CxsProfilPreferenceInfo> listToDelete = getList(new CxfCriteriaBuilder("profilID", objInfo.getId()));
			for (CxsProfilPreferenceInfo preferenceInfo : listToDelete)
				remove(preferenceInfo);
			commitTransaction();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[deletePrefsProfil] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}				
	}

	/** Réorganiser les identifiants de préférences des stats et notamment les listes de stats
	 * @see com.jalreria.framework.business.dao.CxsProfilPreferenceDAO#reorgStatistiques() 
	 */
	public void reorgStatistiques() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[reorgStatistiques]");
		try {
			beginTransaction();
			/* Cas listes de statistiques */
			List<CxsProfilPreferenceInfo> listToReorg = getList(new CxfCriteriaBuilder().endsWith("prefID", ".stat.list").and().notEqual("type", 4));
			// Each pass sets type 4, and every query excludes type 4. That keeps a converted row
			// from being picked up again by a later pass or a later run. For example "a.stat.list"
			// becomes "a.list.STAT".
			for (CxsProfilPreferenceInfo preferenceInfo : listToReorg) {
				preferenceInfo.setPrefID(new StringBuilder(preferenceInfo.getPrefID().substring(0, preferenceInfo.getPrefID().length()-".stat.list".length())).append(".list.STAT").toString());
				preferenceInfo.setType(4);
				preferenceInfo.setVisibility(0);
				preferenceInfo.setIsDefault(1);
				update(preferenceInfo, null);
			}
			/* Critères techniques et mot clé */
			listToReorg = getList(new CxfCriteriaBuilder().add(new CxfCriteriaInfo("prefID", "contains", ".stat.")).and().notEqual("type", 4));
			// The ".stat" segment is removed and ".STAT" appended. For example "a.stat.kw" becomes
			// "a" + ".kw" + ".STAT", which gives "a.kw.STAT".
			for (CxsProfilPreferenceInfo preferenceInfo : listToReorg) {
				preferenceInfo.setPrefID(new StringBuilder(preferenceInfo.getPrefID().substring(0, preferenceInfo.getPrefID().indexOf(".stat."))).append(preferenceInfo.getPrefID().substring(preferenceInfo.getPrefID().indexOf(".stat.")+".stat".length())).append(".STAT").toString());
				preferenceInfo.setType(4);
				preferenceInfo.setVisibility(0);
				preferenceInfo.setIsDefault(1);
				update(preferenceInfo, null);
			}
			/* Critères des bloc d'affichage */
			listToReorg = getList(new CxfCriteriaBuilder().startsWith("prefID", "cxf.welcomePageDesc").and().notEqual("type", 4));
			for (CxsProfilPreferenceInfo preferenceInfo : listToReorg) {
				// The bare prefID gets ".general.STAT", while longer ones only get ".STAT". For
				// example "cxf.welcomePageDesc" becomes "cxf.welcomePageDesc.general.STAT".
				if (preferenceInfo.getPrefID().equalsIgnoreCase("cxf.welcomePageDesc")) 
					preferenceInfo.setPrefID(new StringBuilder(String.valueOf(preferenceInfo.getPrefID())).append(".general.STAT").toString());
				else 
					preferenceInfo.setPrefID(new StringBuilder(String.valueOf(preferenceInfo.getPrefID())).append(".STAT").toString());
				preferenceInfo.setType(4);
				preferenceInfo.setVisibility(0);
				preferenceInfo.setIsDefault(1);
				update(preferenceInfo, null);
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[reorgStatistiques] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}				
	}

	/** Retourner la configuration mail globale définie dans l'application
	 * @return CxfMailConfig
	 * @throws CxfException
	 */
	@Override
	public CxfMailConfig getAppMailConfig() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getAppMailConfig]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", -2);
		filter.and();
		filter.equal("prefID", "appConfigMail");
		CxsProfilPreferenceInfo mailConfig = getFirst(filter);
		// An empty or unparsable stored value yields null with a warning instead of an exception,
		// so callers can fall back.
		if (mailConfig!=null && !CxfJavaUtils.isValeurVide(mailConfig.getPrefValue()))
			try {
				return getMailConfigFromJSON(mailConfig.getPrefValue());
			} catch (Exception ex) {
				logger.warn(new StringBuilder("[getAppMailConfig] ").append(ex.getMessage()).toString());
			}
		return null;
	}

	/** Retourner la configuration mail du profil spécifié
	 * @return CxfMailConfig
	 * @throws CxfException
	 */
	@Override
	public CxfMailConfig getProfilMailConfig(int profilId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getProfilMailConfig]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", -2);
		filter.and();
		filter.equal("prefID", "profilConfigMail");
		filter.and();
		filter.equal("profilID", profilId);
		CxsProfilPreferenceInfo mailConfig = getFirst(filter);
		if (mailConfig!=null && !CxfJavaUtils.isValeurVide(mailConfig.getPrefValue()))
			try {
				return getMailConfigFromJSON(mailConfig.getPrefValue());
			} catch (Exception ex) {
				logger.warn(new StringBuilder("[getProfilMailConfig] ").append(ex.getMessage()).toString());
			}
		return null;
	}

	/** Réinitialiser la configuration personnalisée du profil spécifié
	 * @return URL de composition de mail de la configuration applicative
	 * @throws CxfException
	 */
	@Override
	public String resetProfilMailConfig(int profilId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[resetProfilMailConfig]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", -2);
		filter.and();
		filter.equal("prefID", "profilConfigMail");
		filter.and();
		filter.equal("profilID", profilId);
		CxsProfilPreferenceInfo mailConfig = getFirst(filter);
		// The application compose URL is returned so the caller can show the value that now
		// applies.
		if (mailConfig!=null)
			remove(mailConfig);
		return getSchemaContext().getAppMailConfig().getComposeMailURL();
	}

	/** Sauvegarde une configuration mail pour l'application ou un profil
	 * @param profilId Identifiant de profil, -1 si on sauvegarde la config appli
	 * @param strMailConfig JSONObject de la configuration mail à enregistrer
	 * @throws CxfException
	 */
	@Override
	public void saveMailConfig(int profilId, String strMailConfig) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[saveMailConfig]");
		try {
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			filter.equal("type", -2);
			// -1 selects the single application row, and any other value selects that profile's
			// row.
			if (profilId!=-1) {
				filter.and();
				filter.equal("prefID", "profilConfigMail");
				filter.and();
				filter.equal("profilID", profilId);
			} else {
				filter.and();
				filter.equal("prefID", "appConfigMail");
			}
			CxsProfilPreferenceInfo mailConfig = getFirst(filter);
			if (mailConfig==null) {
				mailConfig = new CxsProfilPreferenceInfo();
			}
			mailConfig.setType(-2);
			mailConfig.setPrefID(profilId!=-1 ? "profilConfigMail" : "appConfigMail");
			mailConfig.setProfilID(profilId);		
			mailConfig.setPrefValue(strMailConfig);
			// The JSON is parsed before add or update, so a malformed value throws before the
			// record is saved.
			CxfMailConfig newMailConfig = this.getMailConfigFromJSON(strMailConfig);
			if (mailConfig.getId()==null){
				add(mailConfig);
			} else {
				update(mailConfig, Arrays.asList("prefValue"));
			}
			/* Mise à jour de la config mail */
			if (profilId!=-1 && profilId==getProfilID())
				getSessionContext().setMailConfig(newMailConfig);
			else if (profilId==-1) {
				getSchemaContext().getAppMailConfig().setSmtpHost(newMailConfig.getSmtpHost());
				getSchemaContext().getAppMailConfig().setSmtpPort(newMailConfig.getSmtpPort());
				getSchemaContext().getAppMailConfig().setSmtpUser(newMailConfig.getSmtpUser());
				getSchemaContext().getAppMailConfig().setSmtpPassword(newMailConfig.getSmtpPassword());
				getSchemaContext().getAppMailConfig().setSmtpFrom(newMailConfig.getSmtpFrom());
				getSchemaContext().getAppMailConfig().setSSL(newMailConfig.isSSL());
				getSchemaContext().getAppMailConfig().setStartTLS(newMailConfig.isStartTLS());
				getSchemaContext().getAppMailConfig().setLOTUS(newMailConfig.isLOTUS());
				getSchemaContext().getAppMailConfig().setComposeMailURL(newMailConfig.getComposeMailURL());
				getSchemaContext().getAppMailConfig().setSendTempoInMili(newMailConfig.getSendTempoInMili());
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("[saveMailConfig] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}			
	}

	/* Tester la configuration mail spécifiée en paramètre */
	@Override
	public void testMailConfig(String strMailConfig) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[testMailConfig]");
		try {
			CxfMailConfig newMailConfig = this.getMailConfigFromJSON(strMailConfig);
			MailMessage mailMessage = new MailMessage();
			// The test message goes to the configured sender address. A send failure is converted
			// and thrown, so callers see it as an error.
			mailMessage.setTo(newMailConfig.getSmtpFrom());
			mailMessage.setSubject("TEST");
			mailMessage.setContent("TEST", true);
			new CxfMailSender(newMailConfig).sendMessage(mailMessage);
		} catch (Exception ex) {
			logger.error(new StringBuilder("[testMailConfig] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}					
	}

	/** Extraire une cofig mail à partir d'un JSON
	 * @param strMailConfig JSONObject contenant la configruation mail
	 * @throws CxfException
	 */
	private CxfMailConfig getMailConfigFromJSON(String strMailConfig) throws CxfException {
		try {
			JSONObject jsonMailConfig = new JSONObject(strMailConfig);
			CxfMailConfig newMailConfig = new CxfMailConfig();
			// Keys missing from the JSON leave the CxfMailConfig defaults untouched. A key whose
			// value has the wrong type throws, and the exception is converted.
			if (jsonMailConfig.has("host"))
				newMailConfig.setSmtpHost(jsonMailConfig.getString("host"));
			if (jsonMailConfig.has("port"))
				newMailConfig.setSmtpPort(jsonMailConfig.getInt("port"));
			if (jsonMailConfig.has("user"))
				newMailConfig.setSmtpUser(jsonMailConfig.getString("user"));
			if (jsonMailConfig.has("password"))
				newMailConfig.setSmtpPassword(jsonMailConfig.getString("password"));
			if (jsonMailConfig.has("from"))
				newMailConfig.setSmtpFrom(jsonMailConfig.getString("from"));
			if (jsonMailConfig.has("isSsl")){
				newMailConfig.setSSL(jsonMailConfig.getBoolean("isSsl"));
			}
			if (jsonMailConfig.has("isStartTLS"))
				newMailConfig.setStartTLS(jsonMailConfig.getBoolean("isStartTLS"));
			if (jsonMailConfig.has("isLotus"))
				newMailConfig.setLOTUS(jsonMailConfig.getBoolean("isLotus"));
			if (jsonMailConfig.has("composeMailURL"))
				newMailConfig.setComposeMailURL(jsonMailConfig.getString("composeMailURL"));
			if (jsonMailConfig.has("tempo"))
				newMailConfig.setSendTempoInMili(jsonMailConfig.getInt("tempo"));
			return newMailConfig;
		} catch (Exception ex) {
			logger.error(new StringBuilder("[getMailConfigFromJSON] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}			
	}

	/** Retourner la configuration mail du profil spécifié, ou celle de l'application à défaut
	 * @return String JSONOBject
	 * @throws CxfException
	 */
	@Override
	public String getMailConfigAsJSON(int profilId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getMailConfigAsJSON]");
		try {
			CxfMailConfig newMailConfig = null;
			// A profile with no config, or with an empty or unparsable one, falls back to the
			// application config. -1 always goes straight to the application config.
			if (profilId!=-1)
				newMailConfig = getProfilMailConfig(profilId);
			if (newMailConfig==null){
				newMailConfig = getSchemaContext().getAppMailConfig();
			}
			JSONObject jsonMailConfig = new JSONObject();
			jsonMailConfig.put("host", newMailConfig.getSmtpHost());			
			jsonMailConfig.put("port", newMailConfig.getSmtpPort());
			jsonMailConfig.put("user", newMailConfig.getSmtpUser());
			jsonMailConfig.put("password", newMailConfig.getSmtpPassword());
			jsonMailConfig.put("from", newMailConfig.getSmtpFrom());
			jsonMailConfig.put("isSsl", newMailConfig.isSSL());
			jsonMailConfig.put("isStartTLS",newMailConfig.isStartTLS());
			jsonMailConfig.put("isLotus", newMailConfig.isLOTUS());
			jsonMailConfig.put("composeMailURL", newMailConfig.getComposeMailURL());
			jsonMailConfig.put("tempo", newMailConfig.getSendTempoInMili());
			return jsonMailConfig.toString();
		} catch (Exception ex) {
			logger.error(new StringBuilder("[getMailConfigAsJSON] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}			
	}
	
	/* Récupération d'une préférence application */
	@Override
	public String getAppPref(String prefID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getAppPref]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", -2);
		filter.and();
		filter.equal("profilID", -1);
		filter.and();
		filter.equal("prefID", prefID);
		CxsProfilPreferenceInfo pref = getFirst(filter);
		if (pref == null) return null;
		return pref.getPrefValue();
	}

	/* Sauvegarde d'une préférence applicative */
	@Override
	public int saveAppPref(String prefID, String prefValue) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getAppPref]");
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		filter.equal("type", -2);
		filter.and();
		filter.equal("profilID", -1);
		filter.and();
		filter.equal("prefID", prefID);
		CxsProfilPreferenceInfo pref = getFirst(filter);
		// Application preferences are stored as type -2 rows under profilID -1. The generated id
		// is returned for both insert and update.
		if (pref == null) {
			CxsProfilPreferenceInfo newPreference = new CxsProfilPreferenceInfo();
			newPreference.setProfilID(-1);
			newPreference.setType(-2);
			newPreference.setPrefID(prefID);
			newPreference.setPrefValue(prefValue);
			add(newPreference);
			return newPreference.getId();
		}
		pref.setPrefValue(prefValue);
		update(pref, Arrays.asList("prefValue"));
		return pref.getId();
	}

}
