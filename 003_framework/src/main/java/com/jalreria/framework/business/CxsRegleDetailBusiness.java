/*
 * Keeps rule caches in step with rule details. After a detail is created, updated or deleted, the
 * parent rule is evicted from the JPA shared cache, and its compiled conditions and actions are
 * dropped from the static map in CxsRegleBusiness, so the next run reads and compiles them again.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRegleDetailDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.jalreria.framework.shared.info.CxsRegleInfo;

import java.util.List;

import org.apache.log4j.Logger;

public class CxsRegleDetailBusiness extends CxfBaseBusiness<CxsRegleDetailInfo> implements CxsRegleDetailDAO {

	/** Logger */
	protected static Logger logger = Logger.getLogger(CxsRegleDetailBusiness.class);
	
	public CxsRegleDetailBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsRegleDetailInfo.class);
	}

	@Override
	protected void doAfterCreate(CxsRegleDetailInfo objInfo) throws CxfException {
		clearRule(objInfo);
	}

	@Override
	protected void doAfterUpdate(CxsRegleDetailInfo objInfo, List<String> changedFields) throws CxfException {
		clearRule(objInfo);
	}

	@Override
	protected void doAfterDelete(CxsRegleDetailInfo objInfo) throws CxfException {
		clearRule(objInfo);
	}

	/**
	 * The rule of a changed detail is read again with its details, and its evaluated rules are
	 * compiled again, on its next run.
	 */
	private void clearRule(CxsRegleDetailInfo objInfo) {
		// Without this eviction, findById could return a cached parent whose detail list predates
		// the change.
		getEM().getEntityManagerFactory().getCache().evict(CxsRegleInfo.class, objInfo.getCxsRegle().getId());
		// The map is keyed by parent rule id, so every detail of that rule is recompiled, not only
		// this one.
		CxsRegleBusiness.clearCacheRules(objInfo);
	}
}
