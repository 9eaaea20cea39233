/*
 * Serves mail-type records and mail operations: previewing the mail for one object, building HTML
 * action markup, listing an object type's actions and sending mail to objects picked by criteria.
 * Each method fetches the session's mail-type business object from the facade and forwards its
 * arguments. Only getHTMLAction adds data of its own, the base URL of the current request.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsMailTypeService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsMailTypeServiceImpl extends CxfBaseServletInfo<CxsMailTypeInfo> implements CxsMailTypeService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsMailTypeServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsMailTypeInfo> getBusiness() {
        return CxfBusinessFacade.getCxsMailTypeBusiness(getSession());
    }

    @Override
    public String getMailPreview(Integer mailTypeId, Integer objectId) throws CxfException{
        if (logger.isDebugEnabled()) logger.debug("[getMailPreview]");
        return CxfBusinessFacade.getCxsMailTypeBusiness(getSession()).getMailPreview(mailTypeId, objectId);
    }

    @Override
    public String getHTMLAction(String objectName, String action) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getHTMLAction]");
        // The first argument is the base URL of the request being served, so this call needs an
        // active request.
        return CxfBusinessFacade.getCxsMailTypeBusiness(getSession()).getHTMLAction(CxfWebUtils.getBaseUrl(getRequest()), objectName, action);
    }
    
    @Override
    public Map<String,String> getHTMLActions(String objectName) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getHTMLActions]");
        return CxfBusinessFacade.getCxsMailTypeBusiness(getSession()).getHTMLActions(objectName);
    }

    @Override
    public String sendEmail(String objectName, List<CxfCriteriaInfo> sendEmailFilter, String mailSubject,	String mailContent, Map<String, String> attachements) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[sendEmail]");
        // The criteria list selects the target objects of objectName; the returned string is
        // handed back unchanged.
        return CxfBusinessFacade.getCxsMailTypeBusiness(getSession()).sendEmail(objectName, sendEmailFilter, mailSubject, mailContent, attachements);
    }
   
    
}
