/*
 * Business handler for CxsUniversDetailInfo restriction lines, adding nothing to the generic base
 * business; CxsUniversBusiness calls it to build line copies when duplicating.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsUniversDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;

import org.apache.log4j.Logger;

/**
 * <P>
 * Description : Classe de gestion d'objet CxsUniversDetailInfo.
 */
public class CxsUniversDetailBusiness extends CxfBaseBusiness<CxsUniversDetailInfo> implements CxsUniversDetailDAO {

  protected static Logger logger = Logger.getLogger(CxsUniversDetailBusiness.class);

  public CxsUniversDetailBusiness(CxfBusinessContext context) {
    super(context, CxsUniversDetailInfo.class);
  }

}
