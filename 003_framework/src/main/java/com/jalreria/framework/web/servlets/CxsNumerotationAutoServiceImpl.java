/*
 * Serves automatic numbering settings and generates the next values of a numbered property.
 * getNextValuesFor asks the facade for the session's numbering business object and forwards all
 * five arguments unchanged. The count is a primitive int, so it can never be null.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsNumerotationAutoService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsNumerotationAutoServiceImpl extends CxfBaseServletInfo<CxsNumerotationAutoInfo> implements CxsNumerotationAutoService {

    protected static Logger logger = org.apache.log4j.Logger.getLogger( CxsNumerotationAutoServiceImpl.class );

    @Override
    protected CxfBaseDAO<CxsNumerotationAutoInfo> getBusiness() {
        return CxfBusinessFacade.getCxsNumerotationAutoBusiness( getSession() );
    }
    
    @Override
    public List<String> getNextValuesFor(String articleobject, String property, int nbToGenerate, String startValue, List<String> enteredData) throws CxfException{
        if ( logger.isDebugEnabled() ) logger.debug( "[getNextValuesFor]" );
        // Any CxfException from the business layer reaches the caller unchanged.
        return CxfBusinessFacade.getCxsNumerotationAutoBusiness( getSession() ).getNextValuesFor(articleobject, property, nbToGenerate, startValue, enteredData);
    }
}
