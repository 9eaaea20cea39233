// Stand-in for the SmartGWT class DSCallback.
package com.smartgwt.client.data;

public interface DSCallback {
    void execute(DSResponse dsResponse, Object data, DSRequest dsRequest);
}
