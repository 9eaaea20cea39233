/*
 * CxfBaseDAO for CxsAlertInfo, plus one operation taking an alert id as a string.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;

public interface CxsAlertDAO extends CxfBaseDAO<CxsAlertInfo> {
	void relaunch(String alertId) throws CxfException;
}
