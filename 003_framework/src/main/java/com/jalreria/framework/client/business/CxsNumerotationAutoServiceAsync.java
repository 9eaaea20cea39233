/*
 * Asynchronous mirror of CxsNumerotationAutoService, obtained through GWT.create by
 * CxsNumerotationAutoDS.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface CxsNumerotationAutoServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsNumerotationAutoInfo> {
	/**
	 * The value list arrives in the callback's onSuccess; a CxfException or transport error
	 * arrives in onFailure instead.
	 */
	void getNextValuesFor(String objectName, String fieldName, int size, String pattern, List<String> alreadyTakenValues, AsyncCallback<List<String>> callback);
}
