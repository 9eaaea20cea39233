// Stand-in for the SmartGWT class DSResponse.
package com.smartgwt.client.data;

import java.util.Map;

import com.smartgwt.client.rpc.RPCResponse;

public class DSResponse extends RPCResponse {

    public void setData(Record[] data) {
        setAttribute("data", data);
    }

    public void setEndRow(Integer endRow) {
        setAttribute("endRow", endRow);
    }

    public void setErrors(Map errors) {
        setAttribute("errors", errors);
    }

    public void setStartRow(Integer startRow) {
        setAttribute("startRow", startRow);
    }

    public void setTotalRows(Integer totalRows) {
        setAttribute("totalRows", totalRows);
    }

    public Record[] getData() {
        return (Record[]) getAttributeAsObject("data");
    }

    public Map getErrors() {
        return (Map) getAttributeAsObject("errors");
    }

    public Integer getTotalRows() {
        return getAttributeAsInt("totalRows");
    }
}
