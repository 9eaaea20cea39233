/*
 * Builds SmartGWT requests that carry string parameters and conversation data. Each add or remove
 * method edits the private params map and then passes the whole map to setParams. Every builder
 * method returns this, so calls can be chained. Conversation status and callback travel as request
 * attributes under the two key constants, and they read back as null when unset.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.shared.CxfConversationStatus;
import com.smartgwt.client.data.DSRequest;

import java.util.HashMap;
import java.util.Map;

public class CxfDSRequest extends DSRequest {
    public static final String HIDE_ERROR_MESSAGES = "hideErrorMessages";
    
    public final static String CONVERSATION_CALLBACK_KEY = "IConversationCallback";
    public final static String CONVERSATION_STATUS_KEY = "CxfConversationStatus";
    
    /**
     * One map is shared by every builder call on this instance, and each change is followed by
     * setParams with this same map.
     */
    private Map<String, String> params = new HashMap<String, String>();
    
    public CxfDSRequest() {
        super();
    }
    
    public CxfDSRequest(boolean showPrompt) {
        super();
        setShowPrompt(showPrompt);
    }
    
    public CxfDSRequest(Map oldValues) {
        super();
        setOldValues(oldValues);
    }

    public final CxfDSRequest add(String key, String value) {
        params.put(key, value);
        setParams(params);
        return this;
    }
    
    /**
     * Besides the hideErrorMessages flag, this calls setWillHandleError(true), so errors go to the
     * caller's callback instead of SmartGWT's default error handling.
     */
    public final CxfDSRequest addHideError() {
        params.put(HIDE_ERROR_MESSAGES, "true");
        setParams(params);
        setWillHandleError(true);
        return this;
    }
    
    public final CxfDSRequest addGetDetail() {
        params.put("cx.req.detail", "true");
        setParams(params);
        return this;
    }
    
    /**
     * The key is built from the argument: objectName "Contact" gives cx.req.dynamicValues.Contact
     * = true, and different names add separate keys.
     */
    public final CxfDSRequest addGetDynamicValues(String objectName) {
        params.put("cx.req.dynamicValues." + objectName, "true");
        setParams(params);
        return this;
    }
    
    /**
     * The fields string is stored as given, and a second call replaces the earlier value.
     */
    public final CxfDSRequest addGetDistinct(String fields) {
        params.put("cx.req.distinct", fields);
        setParams(params);
        return this;
    }
    
    public final CxfDSRequest addGetAgregate(String fields) {
        params.put("cx.req.agregate", fields);
        setParams(params);
        return this;
    }
    
    public CxfDSRequest addUpdateLinkedFields(String field) {
        params.put("cx.req.updateLinkedFields." + field, "true");
        setParams(params);
        return this;
    }
    
    /**
     * Unlike removeKey, this calls setParams even when the key was never added.
     */
    public CxfDSRequest removeUpdateLinkedFields(String field) {
        params.remove("cx.req.updateLinkedFields." + field);
        setParams(params);
        return this;
    }
    
    /**
     * Null or empty maps are ignored, and keys that are already present get overwritten.
     */
    public CxfDSRequest addAll(Map<String, String> mapParams) {
        if (mapParams != null && mapParams.size() > 0) {
            params.putAll(mapParams);
            setParams(params);
        }
        return this;
    }
    
    /**
     * Clears both row bounds so that no range is set, and leaves params untouched.
     */
    public CxfDSRequest addFetchAll() {
        setStartRow(null);
        setEndRow(null);
        return this;
    }
    
    /**
     * A null or absent key leaves the request unchanged.
     */
    public CxfDSRequest removeKey(String key) {
        if (key != null && params.containsKey(key)) {
            params.remove(key);
            setParams(params);
        }
        return this;
    }
    
    public CxfDSRequest setConversationStatus(CxfConversationStatus conversationStatut) {
        setAttribute(CONVERSATION_STATUS_KEY, (Object) conversationStatut);
        return this;
    }
    
    /**
     * The cast assumes the attribute was stored through setConversationStatus.
     */
    public CxfConversationStatus getConversationStatus() {
        if (getAttribute(CONVERSATION_STATUS_KEY) != null) {
            return (CxfConversationStatus) getAttributeAsObject(CONVERSATION_STATUS_KEY);
        }
        return null;
    }

    public CxfDSRequest setConversationCallback(IConversationCallback<Void> conversationCallback) {
        setAttribute(CONVERSATION_CALLBACK_KEY, (Object) conversationCallback);
        return this;
    }
    
    public IConversationCallback<Void> getConversationCallback() {
        if (getAttribute(CONVERSATION_CALLBACK_KEY) != null) {
            return (IConversationCallback<Void>) getAttributeAsObject(CONVERSATION_CALLBACK_KEY);
        }
        return null;
    }
}
