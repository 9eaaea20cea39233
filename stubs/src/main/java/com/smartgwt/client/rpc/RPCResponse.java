// Stand-in for the SmartGWT class RPCResponse.
package com.smartgwt.client.rpc;

import com.smartgwt.client.core.DataClass;

public class RPCResponse extends DataClass {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_VALIDATION_ERROR = -4;

    public void setStatus(int status) {
        setAttribute("status", status);
    }

    public int getStatus() {
        Integer status = getAttributeAsInt("status");
        return status == null ? STATUS_SUCCESS : status;
    }

    public String getDataAsString() {
        return getAttribute("data");
    }

    public String getHttpResponseText() {
        return getAttribute("httpResponseText");
    }
}
