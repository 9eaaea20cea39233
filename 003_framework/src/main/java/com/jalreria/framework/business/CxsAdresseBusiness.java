/*
 * Business layer for address records that relies on its base class for persistence and only
 * supplies the initial value a new address receives.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsAdresseDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAdresseInfo;

import org.apache.log4j.Logger;

public class CxsAdresseBusiness extends CxfBaseBusiness<CxsAdresseInfo> implements CxsAdresseDAO {
	protected static Logger logger = Logger.getLogger(CxsAdresseBusiness.class);

	public CxsAdresseBusiness(CxfBusinessContext context) {
		super(context, CxsAdresseInfo.class);
	}

	/**
	 * Fills a new address with the default country, read through a country business object built
	 * on this instance's business context.
	 */
	@Override
	protected void doInitValues(CxsAdresseInfo newObj) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[doInitValues]");
		/*
		 * Pays par defaut
		 */
		newObj.setCxsCountry(new CxsCountryBusiness(getBusinessContext()).getDefault());
	}

}
