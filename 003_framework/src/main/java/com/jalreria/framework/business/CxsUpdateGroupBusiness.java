/*
 * Business handler for CxsUpdateGroupInfo objects on the generic base business. Duplication is its
 * only specific step: the new object receives, one by one, restriction lines produced from those
 * of the source object.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsUpdateGroupDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;

import org.apache.log4j.Logger;

/**
 * <P>
 * Description : Classe de gestion d'objet CxsUpdateGroupInfo.
 */
public class CxsUpdateGroupBusiness extends CxfBaseBusiness<CxsUpdateGroupInfo> implements CxsUpdateGroupDAO {

  protected static Logger logger = Logger.getLogger(CxsUpdateGroupBusiness.class);

  public CxsUpdateGroupBusiness(CxfBusinessContext context) {
    super(context, CxsUpdateGroupInfo.class);
  }

  /**
   * Méthode spécifique à duplicate
   */
  @Override
  protected void doDuplicateValues(CxsUpdateGroupInfo fromObj, CxsUpdateGroupInfo newObj) throws CxfException {
    if (logger.isDebugEnabled()){
      logger.debug("[doDuplicateValues]");
    }

    // The detail business is built on this handler's own business context, so line copies are
    // produced within the same context.
    CxsUpdateGroupDetailBusiness ligneBusiness = new CxsUpdateGroupDetailBusiness(getBusinessContext());
    // Order is kept: each line is converted through getInitValues and then added to the new
    // object; an empty source list adds nothing.
    for (CxsUpdateGroupDetailInfo fromLigne : fromObj.getRestrictions()) {
      CxsUpdateGroupDetailInfo newLigneInfo = ligneBusiness.getInitValues(fromLigne, true);
      newObj.addRestriction(newLigneInfo);
    }
  }

}
