/*
 * CxfBaseDAO for CxsAlertGeneratorInfo, plus one operation receiving an int generator id, a
 * business object of any type and a list of Integer row ids.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;

import java.util.List;

public interface CxsAlertGeneratorDAO  extends CxfBaseDAO<CxsAlertGeneratorInfo>  {
	void executeAlertGenerator(int id, CxfBaseBusiness<?> metier, List<Integer> rowToWorkIds) throws CxfException;

}
