/*
 * Fills the session user's profile at logon with surname, first name, company name and service id
 * read from the user entity, in its own JPA transaction; the other three hooks do nothing. If no
 * row matches the profile's user id, the logon stops with a translated authentication error.
 */
package com.jalreria.framework.business.extensions;

import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.util.List;

import javax.persistence.Query;
import javax.servlet.http.HttpSession;

/**
 * Extension CxsBusinessUtilisateur pour le LogonLogout de Cxf
 * 
 * 
 */
public class CxfBusinessExtensionLogonLogout implements IBusinessExtensionLogonLogout {

  /** {@inheritDoc} */
  @Override
  public void logonInitUser(CxfSessionContext sessionContext) throws CxfException {

    // The lookup uses a JPA handle from a fresh business context on this session, which the
    // finally block closes on success or failure.
    CxfJPA jpa = new CxfBusinessContext(sessionContext).getJPA();
    try {
      jpa.beginTransaction();

      CxuProfilInfo newProfil = sessionContext.getUser();
      StringBuilder sb = new StringBuilder();

      // Initialise l'information utilisateur
      sb.append("Select obj.nom, obj.prenom");
      // Company and service are reached by path navigation from the user, so a user lacking them
      // can yield no row and be treated as not found.
      sb.append(",obj.cxsAgence.cxsSociete.nom,obj.cxsService.id");
      sb.append(" from CxsUtilisateurInfo obj where obj.id=:userId");

      Query objQuery = jpa.getEM().createQuery(sb.toString());
      objQuery.setParameter("userId", newProfil.getUserId());
      objQuery.setMaxResults(1);

      List<Object[]> selectResults = objQuery.getResultList();

      if (selectResults.isEmpty()) {
        throw new CxfAuthenticationException(sessionContext.getTraduct().getString("connection.notFoundUser"));
      }

      Object[] selectResult = selectResults.get(0);
      newProfil.setNom((String) selectResult[0]);
      newProfil.setPrenom((String) selectResult[1]);
      newProfil.setCompany((String) selectResult[2]);
      // Casts follow the select list order: 0 surname, 1 first name, 2 company, 3 service id.
      newProfil.setServiceId((Integer) selectResult[3]);

      jpa.commitTransaction();
    } catch (Exception ex) {
      jpa.rollbackTransaction();
      // Framework exceptions, such as the not-found error, pass through unchanged; others are
      // rethrown with their cause's message if present, else their own.
      throw (ex instanceof CxfException) ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
    } finally {
      jpa.close();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void doAfterLogon(CxfSessionContext sessionContext) throws CxfException {
  }

  /** {@inheritDoc} */
  @Override
  public void validateLogon(CxfSessionContext sessionContext) throws CxfException {
  }

  /** {@inheritDoc} */
  @Override
  public void onLogout(HttpSession session) {
  }
}
