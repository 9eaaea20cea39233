package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.Map;

/**
 * BusinessExtension pour le CxsApplicationConfig
 * 
 * 
 */
public interface IBusinessExtensionCxsApplicationConfig extends IBusinessExtension {
  /**
   * Fait l'ajout des procedures de maintenance
   * 
   * @param ProcedureList
   * @param businessContext
   * 
   * @throws CxfException
   */
  void addMaintenanceProcedures(Map<Integer, String> ProcedureList, CxfBusinessContext businessContext) throws CxfException;

  /**
   * Fait l'execution des procedures de maintenance
   * 
   * @param procedureId
   * @param businessContext
   * @return Map de resultats
   * 
   * @throws CxfException
   */
  public Map<String, String> executeMaintenanceProcedure(Integer procedureId, CxfBusinessContext businessContext) throws CxfException;
}
