package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;

/**
 * BusinessExtension pour le CxsApplicationLicense
 * 
 * 
 */
public interface IBusinessExtensionCxsApplicationLicense extends IBusinessExtension {
  /**
   * Fait le chargement des details de la demande de license
   * 
   * @param license
   * @param businessContext
   * 
   * @throws CxfException
   */
  void loadLicenseDetails(CxsApplicationLicenseInfo license, CxfBusinessContext businessContext) throws CxfException;

  /**
   * Recupere une license gratuite.
   * 
   * @param applicationCode
   * @param customerCode
   * @param businessContext
   * 
   * @throws CxfException
   */
  CxsApplicationLicenseInfo getFreeLicense(String applicationCode, String customerCode, CxfBusinessContext businessContext) throws CxfException;
}
