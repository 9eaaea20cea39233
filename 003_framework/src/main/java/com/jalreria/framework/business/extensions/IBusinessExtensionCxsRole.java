package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.Map;

/**
 * BusinessExtension pour le CxsRole
 * 
 * 
 */
public interface IBusinessExtensionCxsRole extends IBusinessExtension {
  // Initialisation du role administrateur
  void initRoleAdmin(Map<String, String> modulesList, CxfBusinessContext businessContext) throws CxfException;

  // Initialisation du role portail
  void initRolePortail(Map<String, String> modulesList, CxfBusinessContext businessContext) throws CxfException;

  // Initialisation de l'univers portail
  void initUniversPortail(Map<String, String> modulesList, CxfBusinessContext businessContext) throws CxfException;
}
