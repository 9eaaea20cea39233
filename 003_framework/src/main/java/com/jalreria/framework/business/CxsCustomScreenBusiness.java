/*
 * Stores custom screen definitions and looks them up by object name. Once a screen has been
 * created, and before each update is written, every ${OBJECT_ID} placeholder in its content is
 * replaced with objectName, an underscore and the row's id. getByObjectName returns the first
 * screen whose objectName property matches.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomScreenDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsCustomScreenBusiness extends CxfBaseBusiness<CxsCustomScreenInfo> implements CxsCustomScreenDAO {

    /** logger. */
    protected static Logger logger = Logger.getLogger(CxsCustomScreenBusiness.class);

	/**
	 * Constructeur.
	 * 
	 * @param context
	 *            contexte contextData
	 */
	public CxsCustomScreenBusiness(CxfBusinessContext context) {
        super(context, CxsCustomScreenInfo.class);
	}

    @Override
    protected void doAfterCreate(CxsCustomScreenInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[doAfterCreate]");
        }
        substituteObjectId(objInfo);
    }

    @Override
    protected void doBeforeUpdate(CxsCustomScreenInfo objInfo, List<String> changedFields) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[doBeforeUpdate]");
        }
        substituteObjectId(objInfo);
    }

    private void substituteObjectId(CxsCustomScreenInfo objInfo) {
        if (objInfo.getContent() != null && objInfo.getContent().contains("${OBJECT_ID}")) {
            // Because replaceAll takes a regular expression, the special characters are bracketed
            // to match the placeholder literally. With objectName Invoice and id 12, the content
            // receives Invoice_12.
            objInfo.setContent(objInfo.getContent().replaceAll("[$][{]OBJECT[_]ID[}]", objectName + "_" + objInfo.getId()));
        }
    }

    /**
     * Identifie les composant à partir du nom de l'objet.
     * 
     * @param objName nom de l'objet
	 * @throws CxfException s'il y a une erreur technique.
     */
    public CxsCustomScreenInfo getByObjectName(String objName) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getByObjectName]");
        }
        return getFirst(new CxfCriteriaBuilder("objectName", objName));
    }

 }
