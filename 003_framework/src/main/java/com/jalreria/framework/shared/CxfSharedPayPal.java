/*
 * Names the servlet path, action values and key strings shared by the PayPal payment flow; the
 * class holds only string constants.
 */
package com.jalreria.framework.shared;

public class CxfSharedPayPal {
	public static final String SERVLET_PATH = ".cxuPaiementPayPal";
	//
	public static final String ACTION = "cxAction";
	public static final String ACTION_START = "start";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_RETURN = "return";
	//
	public static final String MONTANT = "cxMontant";
	public static final String DEVISE = "cxDevise";
	public static final String DESCRIPTION = "cxDescription";
	public static final String CUSTOM = "cxCustom";
	public static final String USE_SANDBOX = "cxUseSandbox";
	/**
	 * Holds the same text as CUSTOM, so both constants name one key.
	 */
	public static final String CUSTOM_SESSIONKEY = "cxCustom";
	//
	public static final String PP_VERSION = "ppVersion";
	public static final String PP_USER = "ppUser";
	public static final String PP_PWD = "ppPwd";
	public static final String PP_SIGNATURE = "ppSignature";
}
