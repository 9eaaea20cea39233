/*
 * Business handler for CxsUniversInfo objects, built on the generic base business with the shared
 * business context and entity class. Its only specific behaviour is the duplicate hook, which
 * gives the new object its own restriction lines built from those of the source.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsUniversDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;

import org.apache.log4j.Logger;

/**
 * <P>
 * Description : Classe de gestion d'objet CxsUniversInfo.
 */
public class CxsUniversBusiness extends CxfBaseBusiness<CxsUniversInfo> implements CxsUniversDAO {

  protected static Logger logger = Logger.getLogger(CxsUniversBusiness.class);

  public CxsUniversBusiness(CxfBusinessContext context) {
    super(context, CxsUniversInfo.class);
  }

  /**
   * Méthode spécifique à duplicate
   */
  @Override
  protected void doDuplicateValues(CxsUniversInfo fromObj, CxsUniversInfo newObj) throws CxfException {
    if (logger.isDebugEnabled()){
      logger.debug("[doDuplicateValues]");
    }

    CxsUniversDetailBusiness ligneBusiness = new CxsUniversDetailBusiness(getBusinessContext());
    // Each source line goes through the detail business's getInitValues and is appended in source
    // order; a source with no restrictions yields a copy without any.
    for (CxsUniversDetailInfo fromLigne : fromObj.getRestrictions()) {
      CxsUniversDetailInfo newLigneInfo = ligneBusiness.getInitValues(fromLigne, true);
      newObj.addRestriction(newLigneInfo);
    }
  }

}
