package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;

/**
 * BusinessExtension pour le CxsApplicationVersion
 * 
 * 
 */
public interface IBusinessExtensionCxsApplicationVersion extends IBusinessExtension {
  /**
   * Traitement de Post-Upgrade sur la base de donnees
   * 
   * @param businessContext
   * 
   * @throws CxfException
   */
  void doAfterUpgrade(CxfBusinessContext businessContext) throws CxfException;
}
