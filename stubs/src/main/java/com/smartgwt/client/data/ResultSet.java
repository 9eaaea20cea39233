// Stand-in for the SmartGWT class ResultSet.
package com.smartgwt.client.data;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.data.events.DataChangedHandler;

public class ResultSet extends RecordList {

    private DataSource dataSource;
    private final List<DataChangedHandler> handlers = new ArrayList<DataChangedHandler>();

    private SortSpecifier[] initialSort;
    private Integer initialLength;

    public ResultSet() {
    }

    public ResultSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public HandlerRegistration addDataChangedHandler(final DataChangedHandler handler) {
        handlers.add(handler);
        return new HandlerRegistration() {
            public void removeHandler() {
                handlers.remove(handler);
            }
        };
    }

    /**
     * Fixed true in this stub, unlike SmartGWT, where it stays false until a fetch has returned
     * the length.
     */
    public boolean lengthIsKnown() {
        return true;
    }

    public void setInitialData(Record[] data) {
        records.clear();
        for (Record r : data) {
            records.add(r);
        }
    }

    public void setInitialLength(Integer length) {
        initialLength = length;
    }

    public void setInitialSort(SortSpecifier[] sort) {
        initialSort = sort;
    }

    public int getResultSize() {
        return records.size();
    }
}
