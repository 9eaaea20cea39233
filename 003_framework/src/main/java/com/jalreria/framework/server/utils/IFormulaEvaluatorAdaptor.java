/*
 * Implements IFormulaEvaluator with working property, app and MD5 functions; the other functions
 * return fixed values whatever their arguments: null, zero or an empty string.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.exceptions.CxfException;

public class IFormulaEvaluatorAdaptor implements IFormulaEvaluator {

	@Override
	public String evalIncrement(Object object, String fieldName, String prefix, int digits, String suffix) {
		return null;
	}

	@Override
	public String evalProperty(Object object, String property) {
		Object objValue = CxfJavaUtils.getBeanProperty(object, property);
		// A null bean value stays null rather than becoming the text "null", which String.valueOf
		// would give.
		return objValue == null ? null : String.valueOf(objValue);
	}

	@Override
	public String evalApp(String property) {
		// Only the exact name CONTEXT is recognised; any other name, null included, yields null.
		if ("CONTEXT".equals(property)) {
			return CxfServerConfig.getInstance().getAppContext();
		} else {
			return null;
		}
	}

	@Override
	public String evalMD5(String property) {
		try {
			return (property == null ? null : CxfJavaUtils.encrypt(property.toString()));
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public Double evalChildSum(Object object, String listProperty, String childProperty, String condition)
			throws CxfException {
		return 0d;
	}

	@Override
	public Integer evalChildCount(Object object, String listProperty, String condition) {
		return 0;
	}

	@Override
	public String evalForEach(Object objInfo, String listProperty, String elemName, String textBlock) throws CxfException {
		return "";
	}

	@Override
	public String evalFind(Object objInfo, String findProperty, String condition) throws CxfException {
		return "";
	}

	@Override
	public String format(String numericExpression, String pattern) {
		return null;
	}
}
