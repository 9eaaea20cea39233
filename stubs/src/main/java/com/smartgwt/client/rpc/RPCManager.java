// Stand-in for the SmartGWT class RPCManager.
package com.smartgwt.client.rpc;

import java.util.ArrayList;
import java.util.List;

/** No HTTP request is sent here: requests are queued and get no response. */
public class RPCManager {

    private static final List<RPCRequest> QUEUE = new ArrayList<RPCRequest>();
    private static boolean showPrompt;

    public static void setShowPrompt(boolean show) {
        showPrompt = show;
    }

    public static void sendRequest(RPCRequest request) {
        sendRequest(request, null);
    }

    public static void sendRequest(RPCRequest request, RPCCallback callback) {
        request.setAttribute("callback", callback);
        QUEUE.add(request);
    }

    public static void cancelQueue() {
        QUEUE.clear();
    }
}
