/*
 * Abstract SmartGWT DataSource that hands each request to one of five subclass hooks instead of
 * sending it over HTTP. Unless the source is client-only, transformRequest builds a fresh
 * DSResponse and switches on the operation type. It then calls executeFetch, executeAdd,
 * executeUpdate, executeRemove or executeCustom with the request id, the request and the response.
 * Subclasses implement these hooks to fill and return the response.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.CxfClientUtils;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.DSDataFormat;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.types.DSProtocol;

public abstract class GwtRpcDataSource extends DataSource {

    public GwtRpcDataSource() {
        this(false);
    }

    /**
     * A client-only source keeps SmartGWT's local data handling. Otherwise the clientCustom
     * protocol with a custom format means SmartGWT sends nothing itself and waits for the subclass
     * to supply the response.
     */
    public GwtRpcDataSource(boolean clientOnly) {
        if (clientOnly) {
            setClientOnly(true);
        } else {
            setDataProtocol(DSProtocol.CLIENTCUSTOM);
            setDataFormat(DSDataFormat.CUSTOM);
            setClientOnly(false);
        }
    }

    @Override
    protected Object transformRequest(DSRequest dsRequest) {
        try {
            if (getClientOnly()) {
                return super.transformRequest(dsRequest);
            }
            // The request id is passed to the hook so that a response produced later, after an
            // asynchronous call returns, can be tied to this request.
            String requestId = dsRequest.getRequestId();
            DSResponse dsResponse = new DSResponse();
            // Copying clientContext gives callers back the context they attached. Status 0 is
            // SmartGWT's success code, and a hook can change it.
            dsResponse.setAttribute("clientContext", dsRequest.getAttributeAsObject("clientContext"));
            dsResponse.setStatus(0);
            DSOperationType opType = dsRequest.getOperationType();
            switch (opType) {
                case FETCH:
                    executeFetch(requestId, dsRequest, dsResponse);
                    break;
                case ADD:
                    executeAdd(requestId, dsRequest, dsResponse);
                    break;
                case UPDATE:
                    executeUpdate(requestId, dsRequest, dsResponse);
                    break;
                case REMOVE:
                    executeRemove(requestId, dsRequest, dsResponse);
                    break;
                case CUSTOM:
                    executeCustom(requestId, dsRequest, dsResponse);
                    break;
                // Other operation types, such as validate, reach no hook.
                default:
                    break;
            }
            return dsRequest.getData();
        } catch (Exception ex) {
            CxfClientUtils.say(ex.getMessage());
            return null;
        }
    }

    protected abstract void executeFetch(String requestId, DSRequest dsRequest, DSResponse dsResponse);

    protected abstract void executeAdd(String requestId, DSRequest dsRequest, DSResponse dsResponse);

    protected abstract void executeUpdate(String requestId, DSRequest dsRequest, DSResponse dsResponse);

    protected abstract void executeRemove(String requestId, DSRequest dsRequest, DSResponse dsResponse);

    protected abstract void executeCustom(String requestId, DSRequest dsRequest, DSResponse dsResponse);
}
