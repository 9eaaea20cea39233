/*
 * Business handler for CxsUpdateGroupDetailInfo lines, with only the generic base behaviour;
 * CxsUpdateGroupBusiness uses it to produce each line copy when a group is duplicated.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsUpdateGroupDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;

import org.apache.log4j.Logger;

/**
 * <P>
 * Description : Classe de gestion d'objet CxsUpdateGroupDetailInfo.
 */
public class CxsUpdateGroupDetailBusiness extends CxfBaseBusiness<CxsUpdateGroupDetailInfo> implements CxsUpdateGroupDetailDAO {

  protected static Logger logger = Logger.getLogger(CxsUpdateGroupDetailBusiness.class);

  public CxsUpdateGroupDetailBusiness(CxfBusinessContext context) {
    super(context, CxsUpdateGroupDetailInfo.class);
  }

}
