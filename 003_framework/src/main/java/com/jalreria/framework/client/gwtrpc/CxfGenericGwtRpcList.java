/*
 * An ArrayList that also holds totalRows, a count separate from size(), which stays null until it
 * is set.
 */
package com.jalreria.framework.client.gwtrpc;

import java.util.ArrayList;

public class CxfGenericGwtRpcList<CXObj> extends ArrayList<CXObj> {
    private Integer totalRows;

    public Integer getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(Integer totalRows) {
        this.totalRows = totalRows;
    }
}
