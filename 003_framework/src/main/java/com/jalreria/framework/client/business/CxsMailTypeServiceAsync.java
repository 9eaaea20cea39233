/*
 * Asynchronous mirror of CxsMailTypeService: each method takes the same arguments plus a callback
 * that receives the synchronous return type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CxsMailTypeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsMailTypeInfo> {
	void getHTMLActions(String objectName, AsyncCallback<Map<String, String>> callback);
	/**
	 * GWT pairs parameters by position, so the first string reaches the service as mailTypeName
	 * and the second as action, whatever the names here say.
	 */
	void getHTMLAction(String actionName, String objectName, AsyncCallback<String> callback);
	void getMailPreview(Integer mailTypeID, Integer objectID, AsyncCallback<String> callback);
	void sendEmail(String objectName, List<CxfCriteriaInfo> criterias, String subject, String message, Map<String, String> objectFieldsValues, AsyncCallback<String> callback);
}
