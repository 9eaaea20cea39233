/*
 * CxfBaseDAO for CxsCustomTableInfo. Adds table maintenance: an upgrade returning a list of
 * Integers, a boolean upgrade test, string export and import, a reset, and per-table and per-field
 * calls.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;

import java.util.List;

public interface CxsCustomTableDAO extends CxfBaseDAO<CxsCustomTableInfo> {
	List<Integer> upgrade() throws CxfException;

	boolean mustUpgrade() throws CxfException;

	void raz() throws CxfException;

	void markAsDeleted(Integer tableId) throws CxfException;

	String  execExport() throws CxfException;

	void  execImport(String xmlString) throws CxfException;

	void recalculateField(Integer fieldId) throws CxfException;

}
