/*
 * Business layer for agency records that adds two lookups by owning company on top of the generic
 * base class: every agency of a company, and the one named SIEGE.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsAgenceDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAgenceInfo;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsAgenceBusiness extends CxfBaseBusiness<CxsAgenceInfo> implements CxsAgenceDAO {
	private static Logger logger = Logger.getLogger(CxsAgenceBusiness.class);

	public CxsAgenceBusiness(CxfBusinessContext context) {
		super(context, CxsAgenceInfo.class);
	}

	public List<CxsAgenceInfo> getListForSociete(Integer societeId) throws CxfException {
        logger.info("[listForSociete]");
        // The criteria object matches the nested path cxsSociete.id, so agencies are filtered
        // through their linked company.
        return getList(new CxfCriteriaInfo("cxsSociete.id", societeId));
	}

    public CxsAgenceInfo getSIEGE(Integer societeId) throws CxfException {
        logger.info("[getSIEGE]");
        CxfCriteriaBuilder rech = new CxfCriteriaBuilder();
        rech.equal("cxsSociete.id", societeId);
        // Both conditions must hold, so only an agency named exactly SIEGE within that company
        // qualifies, and getFirst keeps just one result.
        rech.and();
        rech.equal("nom", "SIEGE");
        return getFirst(rech);
    }

}
