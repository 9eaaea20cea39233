/*
 * Stores and reads translations: saveKey writes the translations of one key and
 * getCurrentTranslationsFor returns the current text for a batch of keys. Each of these two calls
 * builds a fresh CxsInternationalizationBusiness over a new business context and passes its
 * arguments straight through, so the servlet keeps no business object between calls. getBusiness
 * separately supplies the session-bound object for the inherited generic operations.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsInternationalizationBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsInternationalizationService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.Map;

import org.apache.log4j.Logger;

public class CxsInternationalizationServletImpl extends CxfBaseServletInfo<CxsInternationalizationInfo> implements CxsInternationalizationService {

    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsInternationalizationServletImpl.class);
    
    @Override
    protected CxfBaseDAO<CxsInternationalizationInfo> getBusiness() {
        return CxfBusinessFacade.getCxsInternationalizationBusiness(getSession());
    }

    @Override
    public void saveKey(String key, Map<String, String> translations) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[saveKey]");
        }
        CxsInternationalizationBusiness bus = new CxsInternationalizationBusiness(getNewBusinessContext());

        bus.saveTranslations(key, translations);
    }
    
    @Override
    public String[] getCurrentTranslationsFor(String[] allKeys) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getCurrentTranslationsFor]");
        }
        CxsInternationalizationBusiness bus = new CxsInternationalizationBusiness(getNewBusinessContext());

        // The array comes back from the business layer unchanged; how it lines up with allKeys is
        // decided there.
        return bus.getCurrentTranslationsFor(allKeys);
    }

}
