/*
 * Extends CxfBaseDAO for CxsNumerotationAutoInfo with a bulk initialisation call and a query for
 * the next values of a field in a table.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;

import java.util.List;

public interface CxsNumerotationAutoDAO extends CxfBaseDAO<CxsNumerotationAutoInfo>
{
	void initAllNumAutoFields() throws CxfException;

   /**
    * max is an int bound, filter is a String, and candidate values are passed in as a list of
    * strings.
    */
   List<String> getNextValuesFor(String tableName, String fieldName, int max, String filter, List<String> prochainesValPossibles) throws CxfException;

}
