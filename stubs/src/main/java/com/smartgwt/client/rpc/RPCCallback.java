// Stand-in for the SmartGWT class RPCCallback.
package com.smartgwt.client.rpc;

public interface RPCCallback {
    void execute(RPCResponse response, Object rawData, RPCRequest request);
}
