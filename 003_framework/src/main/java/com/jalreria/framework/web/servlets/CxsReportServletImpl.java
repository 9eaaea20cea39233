/*
 * Serves report records and marks a report as the default for an object type. Before the base
 * class converts a report for a list or detail view, reports flagged internal have their title key
 * replaced by its translated text.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsReportService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsReportInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsReportServletImpl extends CxfBaseServletInfo<CxsReportInfo> implements CxsReportService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsReportServletImpl.class);

    @Override
    protected CxfBaseDAO<CxsReportInfo> getBusiness() {
        return CxfBusinessFacade.getCxsReportBusiness(getSession());
    }

    @Override
    protected CxsReportInfo doConvertForList(CxsReportInfo objInfo) throws CxfException {
        // With internal 1, titleKey becomes getTraduct()'s text for that key; with any other value
        // the key stays. The object is changed in place, so a second pass would look up text as a
        // key.
        if (objInfo.getInternal()==1) {
            objInfo.setTitleKey(getTraduct().getString(objInfo.getTitleKey()));
        }
        return super.doConvertForList(objInfo);
    }

    @Override
    protected CxsReportInfo doConvertForDetail(CxsReportInfo objInfo) throws CxfException {
        if (objInfo.getInternal()==1) {
            // Applies the same swap as the list conversion, so both views show the same title.
            objInfo.setTitleKey(getTraduct().getString(objInfo.getTitleKey()));
        }
        return super.doConvertForDetail(objInfo);
    }

    @Override
    public void markAsDefault(String objectName, Integer reportId) throws CxfException {
        // Forwards the object name and report ID to the facade without any local check.
        CxfBusinessFacade.getCxsReportBusiness(getSession()).markAsDefault(objectName, reportId);
    }
}
