package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.shared.exceptions.CxfException;

/**
 * BusinessExtension pour le SchemaContext
 * 
 * 
 */
public interface IBusinessExtensionSchemaContext extends IBusinessExtension {
  /**
   * Traitement supplementaire apres la creation
   * 
   * @param schemaContext
   * 
   * @throws CxfException
   */
  void doAfterNew(CxfSchemaContext schemaContext) throws CxfException;
}
