/*
 * Persistence business for CxsLocalTypeInfo rows that adds nothing beyond handing the context and
 * entity class to CxfBaseBusiness.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsLocalTypeDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;

import org.apache.log4j.Logger;

public class CxsLocalTypeBusiness extends CxfBaseBusiness<CxsLocalTypeInfo> implements CxsLocalTypeDAO {
   protected static Logger logger = Logger.getLogger(CxsLocalTypeBusiness.class);
   
   public CxsLocalTypeBusiness (CxfBusinessContext businessContext) {
      super (businessContext, CxsLocalTypeInfo.class);
   }
}
