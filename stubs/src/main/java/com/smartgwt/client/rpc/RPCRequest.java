// Stand-in for the SmartGWT class RPCRequest.
package com.smartgwt.client.rpc;

import java.util.Map;

import com.smartgwt.client.core.DataClass;

public class RPCRequest extends DataClass {

    public void setActionURL(String actionURL) {
        setAttribute("actionURL", actionURL);
    }

    public void setContainsCredentials(boolean containsCredentials) {
        setAttribute("containsCredentials", containsCredentials);
    }

    public void setHttpMethod(String httpMethod) {
        setAttribute("httpMethod", httpMethod);
    }

    public void setParams(Map params) {
        setAttribute("params", params);
    }

    public void setShowPrompt(boolean showPrompt) {
        setAttribute("showPrompt", showPrompt);
    }

    public void setUseSimpleHttp(boolean useSimpleHttp) {
        setAttribute("useSimpleHttp", useSimpleHttp);
    }

    public void setWillHandleError(boolean willHandleError) {
        setAttribute("willHandleError", willHandleError);
    }

    public Boolean getShowPrompt() {
        return getAttributeAsBoolean("showPrompt");
    }
}
