// Stand-in for the SmartGWT class DSRequest.
package com.smartgwt.client.data;

import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.rpc.RPCRequest;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.types.TextMatchStyle;

public class DSRequest extends RPCRequest {

    public void setDownloadResult(boolean downloadResult) {
        setAttribute("downloadResult", downloadResult);
    }

    public void setDownloadToNewWindow(boolean downloadToNewWindow) {
        setAttribute("downloadToNewWindow", downloadToNewWindow);
    }

    public void setEndRow(Integer endRow) {
        setAttribute("endRow", endRow);
    }

    public void setOperationType(DSOperationType operationType) {
        setAttribute("operationType", operationType);
    }

    public void setStartRow(Integer startRow) {
        setAttribute("startRow", startRow);
    }

    public void setTextMatchStyle(TextMatchStyle textMatchStyle) {
        setAttribute("textMatchStyle", textMatchStyle);
    }

    public Integer getEndRow() {
        return getAttributeAsInt("endRow");
    }

    public DSOperationType getOperationType() {
        return (DSOperationType) getAttributeAsObject("operationType");
    }

    public Integer getStartRow() {
        return getAttributeAsInt("startRow");
    }

    public TextMatchStyle getTextMatchStyle() {
        return (TextMatchStyle) getAttributeAsObject("textMatchStyle");
    }

    public void setOldValues(Map<?, ?> oldValues) {
        setAttribute("oldValues", oldValues == null ? null : new Record(oldValues));
    }

    public Record getOldValues() {
        return (Record) getAttributeAsObject("oldValues");
    }

    public Criteria getCriteria() {
        return (Criteria) getAttributeAsObject("criteria");
    }

    /** No JavaScript runs here: the request's data is kept as given. */
    public JavaScriptObject getData() {
        return getAttributeAsJavaScriptObject("data");
    }

    public String getRequestId() {
        return getAttribute("requestId");
    }

    public SortSpecifier[] getSortBy() {
        return (SortSpecifier[]) getAttributeAsObject("sortBy");
    }

    public void setSortBy(SortSpecifier[] sortBy) {
        setAttribute("sortBy", sortBy);
    }
}
