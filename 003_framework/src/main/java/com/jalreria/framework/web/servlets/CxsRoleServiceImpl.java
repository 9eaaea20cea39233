/*
 * Serves role records and role configuration: refreshing the administrator role, reading
 * configuration values and hidden fields for a role, and deriving object rights from a menu. Each
 * method gets the session's role business object from the facade, forwards its arguments and
 * returns the result unchanged.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsRoleService;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsRoleServiceImpl extends CxfBaseServletInfo<CxsRoleInfo> implements CxsRoleService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsRoleServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsRoleInfo> getBusiness() {
        return CxfBusinessFacade.getCxsRoleBusiness(getSession());
    }

    /**
     * @see com.jalreria.framework.client.business.CxsRoleService#majRoleADMIN()
     */
    @Override
    public void majRoleADMIN() throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[majRoleADMIN]");
        // The client-facing name majRoleADMIN maps to majRoleAdmin in the business layer.
        CxfBusinessFacade.getCxsRoleBusiness(getSession()).majRoleAdmin();
    }

    /**
     * @see com.jalreria.framework.client.business.CxsRoleService#getConfigValues(java.lang.Integer)
     */
    @Override
    public Map<String, CxfRoleConfigurationInfo> getConfigValues(Integer roleID) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getConfigValues]");
        // The map comes back keyed by string, each value a CxfRoleConfigurationInfo, just as built
        // by the business layer.
        return CxfBusinessFacade.getCxsRoleBusiness(getSession()).getConfigValues(roleID);
    }

    @Override
    public List<CxsRoleFonctionInfo> getObjectRightsFromMenu(int roleId, Map<String, String> functionsMap)
        throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getObjectRightsFromMenu]");
        // roleId is a primitive int here while the other role methods take Integer, so a caller
        // cannot pass null; the functions map is forwarded unchanged.
        return CxfBusinessFacade.getCxsRoleBusiness(getSession()).getObjectRightsFromMenu(roleId ,functionsMap);

    }

    /** (non-Javadoc)
     * @see com.jalreria.framework.client.business.CxsRoleService#getHiddenFields(java.lang.Integer)
     */
    @Override
    public Map<String, CxfRoleConfigurationInfo> getHiddenFields(Integer roleID) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getHiddenFields]");
        // Returns the same map type as getConfigValues, built by a separate business call.
        return CxfBusinessFacade.getCxsRoleBusiness(getSession()).getHiddenFields(roleID);
    }

}
