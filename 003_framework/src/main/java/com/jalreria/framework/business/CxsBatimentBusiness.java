package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsBatimentDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsBatimentInfo;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
Gestion des Batiments qui servira à gérer les locaux.
 */
public class CxsBatimentBusiness extends CxfBaseBusiness<CxsBatimentInfo> implements CxsBatimentDAO {
	protected static Logger logger = Logger.getLogger(CxsBatimentBusiness.class);
	
	/**
	 * Constructeur de la classe
	 * @param context le contexte de la transaction
	 */
	public CxsBatimentBusiness(CxfBusinessContext context) {
		super(context, CxsBatimentInfo.class);
	}
	
	/**
	 * Exécuté après le chargement d'un objet
	 * @param objInfo l'objet à initialiser
	 * @param withDetails param true si on charge les details
	 * @exception CxfException 
	 */	
	@Override
	protected void doAfterFirst(CxsBatimentInfo objInfo, boolean withDetails) throws CxfException {
		logger.debug("[doAfterFirst]");		
		if (withDetails) {
			// Details are computed per building from the user and local business objects.
			CxsUtilisateurBusiness utilisateurBusiness = (CxsUtilisateurBusiness)getCachedBusinessObject("cxsUtilisateur");			
			CxsLocalBusiness localBusiness = (CxsLocalBusiness)getCachedBusinessObject("cxsLocal");			
			objInfo.setNbUtilisateurs(utilisateurBusiness.countForBatiment(objInfo.getId()));
			objInfo.setSurface(localBusiness.sumSurfaceForBatiment(objInfo.getId()));			
		}
	}
			
	/**
	 * Exécuté après le listing d'une collection de CxsBatimentInfo
	 * @param listObjs la liste des objets à initialiser
	 * @param withDetails param true si on charge les details
	 * @exception CxfException 
	 */	
	@Override
	protected void doAfterList(Collection<CxsBatimentInfo> listObjs, boolean withDetails) throws CxfException {
		logger.debug("[doAfterList]");	
		// Row bounds come from the business context; both bounds are inclusive, so rows 0..endRow
		// get details.
		String strStartRow = getBusinessContext().get(objectName + ".startRow");
		String strEndRow = getBusinessContext().get(objectName + ".endRow");
		int startRow = (strStartRow == null) ? 0 : Integer.parseInt(strStartRow);
		// Without an end row the bound is the list size, which covers every element.
		int endRow = (strEndRow == null) ? listObjs.size() : Integer.parseInt(strEndRow);
		int currentPos = 0;
		if (withDetails) {
			CxsUtilisateurBusiness utilisateurBusiness = (CxsUtilisateurBusiness)getCachedBusinessObject("cxsUtilisateur");			
			CxsLocalBusiness localBusiness = (CxsLocalBusiness)getCachedBusinessObject("cxsLocal");			
			currentPos = 0;
			for (CxsBatimentInfo batimentInfo : listObjs) {
				// Only rows inside the displayed page get the costly user count and surface sum.
				if ((startRow <= currentPos) && (currentPos <= endRow)) {
					batimentInfo.setNbUtilisateurs(utilisateurBusiness.countForBatiment(batimentInfo.getId()));
					batimentInfo.setSurface(localBusiness.sumSurfaceForBatiment(batimentInfo.getId()));			
				}
				currentPos++;
			}
		}
	}
}
