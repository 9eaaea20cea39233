package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsApplicationConfigBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsApplicationConfigService;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exposes configuration operations beyond the generic CRUD ones for CxsApplicationConfigInfo. Each
 * added method calls getBusiness() again and casts the result to CxsApplicationConfigBusiness, so
 * it relies on the facade returning that type; otherwise the cast throws ClassCastException.
 */
public class CxsApplicationConfigServiceImpl extends CxfBaseServletInfo<CxsApplicationConfigInfo>
		implements CxsApplicationConfigService {
	protected static Logger logger = Logger.getLogger(CxsApplicationConfigServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsApplicationConfigInfo> getBusiness() {
		return CxfBusinessFacade.getCxsApplicationConfigBusiness(getSession());
	}

	/**
	 * Returns the business layer's map of configuration values keyed by name, unchanged.
	 */
	@Override
	public Map<String, CxfApplicationConfigurationInfo> getAllValues() throws CxfException {
		return ((CxsApplicationConfigBusiness) getBusiness()).getAllValues();
	}

	@Override
	public Map<String, CxfApplicationConfigurationInfo> getValuesFor(String objectName) throws CxfException {
		return ((CxsApplicationConfigBusiness) getBusiness()).getValuesFor(objectName);
	}

	/**
	 * Sends the name-to-value map as received; none of these added methods checks profile rights.
	 */
	@Override
	public void saveAllValues(Map<String, String> allValues) throws CxfException {
		((CxsApplicationConfigBusiness) getBusiness()).saveAllValues(allValues);
	}

	@Override
	public void initTables(List<String> initTables) throws CxfException {
		((CxsApplicationConfigBusiness) getBusiness()).initTables(initTables);
	}

	/**
	 * Procedure IDs from this map are the values expected by executeMaintenanceProcedure.
	 */
	@Override
	public Map<Integer, String> getMaintenanceProcedures() throws CxfException {
		return ((CxsApplicationConfigBusiness) getBusiness()).getMaintenanceProcedures();
	}

	@Override
	public Map<String, String> executeMaintenanceProcedure(Integer procedureId) throws CxfException {
		return ((CxsApplicationConfigBusiness) getBusiness()).executeMaintenanceProcedure(procedureId);
	}
}
