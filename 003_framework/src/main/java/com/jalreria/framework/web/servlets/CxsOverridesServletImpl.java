/*
 * Serves override records and returns refreshed table descriptions after overrides change. Both
 * extra methods take the object from getBusiness and cast it to CxsOverridesDAO. They therefore
 * depend on the facade returning a business object of that type; any other type raises
 * ClassCastException.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.dao.CxsOverridesDAO;
import com.jalreria.framework.client.business.CxsOverridesService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsOverridesServletImpl extends CxfBaseServletInfo<CxsOverridesInfo> implements CxsOverridesService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsOverridesServletImpl.class);

    @Override
    protected CxfBaseDAO<CxsOverridesInfo> getBusiness() {
        return CxfBusinessFacade.getCxsOverridesBusiness(getSession());
    }

    @Override
    public CxuTableDescInfo afterOverrideChanged(String objectName) throws CxfException {
        // Returns the table description of objectName as read by getDbTableDesc once the change is
        // made.
        return ((CxsOverridesDAO) getBusiness()).getDbTableDesc(objectName);
    }
    
    @Override
    public List<CxuTableDescInfo> afterOverrideRemoved() throws CxfException {
        // Returns a list of descriptions rather than one, since no object name is given.
        return ((CxsOverridesDAO) getBusiness()).afterOverrideRemoved();
    }    
}
