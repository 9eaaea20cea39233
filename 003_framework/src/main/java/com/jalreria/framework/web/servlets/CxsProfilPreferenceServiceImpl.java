/*
 * Serves user profile preferences, application-wide preferences and lists of object IDs kept under
 * a preference key. Each method builds a new CxsProfilPreferenceBusiness over a new business
 * context, forwards its arguments and returns the result unchanged, so no business object outlives
 * a single call. Unlike most of the servlets here, it declares no logger and no getBusiness
 * override, leaving the latter to the base class.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.client.business.CxsProfilPreferenceService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;

import java.util.List;
import java.util.Map;

public class CxsProfilPreferenceServiceImpl extends CxfBaseServletInfo<CxsProfilPreferenceInfo> implements CxsProfilPreferenceService {
    /** Pour la serialisation */
    private static final long serialVersionUID = 1L;

    @Override
    public String getPref(Integer type, String prefID) throws CxfException {
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getPref(type, prefID);
    }

    @Override
    public String getPrefDefault(Integer type, String prefPrefix) throws CxfException {
        // Looks up by prefix instead of by a full ID, unlike getPref above.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getPrefDefault(type, prefPrefix);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#getPrefValues(java.lang.Integer)
     */
    @Override
    public Map<String, String> getPrefValues(Integer type) throws CxfException {
        // The one-argument form passes a null prefix, so the two-argument business call decides
        // what no prefix selects.
        return getPrefValues(type, null);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#getPrefValues(java.lang.Integer, java.lang.String)
     */
    @Override
    public Map<String, String> getPrefValues(Integer type, String prefPrefix) throws CxfException {
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getPrefValues(type, prefPrefix);
    }

    @Override
    public void deletePrefId(Integer prefId) throws CxfException {
        // Removes by numeric record ID, unlike deletePref, which names the entry by type and key
        // string.
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).deletePrefId(prefId);
    }

    @Override
    public void deletePref(Integer type, String prefID) throws CxfException {
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).deletePref(type, prefID);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#deletePrefs(java.lang.Integer, java.lang.String)
     */
    @Override
    public void deletePrefs(Integer type, String prefPrefix) throws CxfException {
        // Bulk removal by prefix; what a null or empty prefix matches is settled by the business
        // layer.
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).deletePrefs(type, prefPrefix);
    }

    @Override
    public int savePref(Integer type, String prefID, String prefValue) throws CxfException {
        // Returns the int that the business layer gives back from the save, unchanged.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).savePref(type, prefID, prefValue);
    }

    @Override
    public List<Integer> getPanierObjIDs(String prefID) throws CxfException {
        // IDs come back as integers here, while savePanierObjIDs and deletePanierObjIDs take them
        // as strings; any conversion happens in the business layer.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getPanierObjIDs(prefID);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#countPanierObjIDs(java.lang.String)
     */
    @Override
    public Integer countPanierObjIDs(String prefID) throws CxfException {
        // Counting is done in the business layer, so callers need not fetch the whole list through
        // getPanierObjIDs to know its size.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).countPanierObjIDs(prefID);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#savePanierObjIDs(java.lang.String, java.util.List)
     */
    @Override
    public void savePanierObjIDs(String prefID, List<String> prefObjIDs) throws CxfException {
        // The key and the string list are forwarded unchanged to the business layer.
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).savePanierObjIDs(prefID, prefObjIDs);
    }

    /**
     * @see com.jalreria.framework.client.business.CxsProfilPreferenceService#deletePanierObjIDs(java.lang.String, java.util.List)
     */
    @Override
    public void deletePanierObjIDs(String prefID, List<String> prefIDs) throws CxfException {
        // Both lists are named with IDs; the business layer decides which entries under prefID are
        // removed.
        new CxsProfilPreferenceBusiness(getNewBusinessContext()).deletePanierObjIDs(prefID, prefIDs);
    }

    @Override
    public String getAppPref(String prefID) throws CxfException {
        // Application preferences take no type argument, unlike the profile preferences above.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).getAppPref(prefID);
    }

    @Override
    public int saveAppPref(String prefID, String prefValue) throws CxfException {
        // Returns the business layer's int result from the save unchanged.
        return new CxsProfilPreferenceBusiness(getNewBusinessContext()).saveAppPref(prefID, prefValue);
    }

}
