// Stand-in for the SmartGWT class TileGrid.
package com.smartgwt.client.widgets.tile;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;

public class TileGrid extends Canvas {
    /**
     * Does nothing in this stub, unlike SmartGWT, which removes the record through the data
     * source.
     */
    public void removeData(Record record) {
        // records come from the data source
    }

    public void fetchData() {
        // data comes from the data source when drawn
    }

    public void invalidateCache() {
        // nothing is cached
    }

    public Record getSelectedRecord() {
        return (Record) get("selectedRecord");
    }

    public void setAnimateTileChange(boolean value) {
        set("animateTileChange", value);
    }

    public void setAutoFetchData(boolean value) {
        set("autoFetchData", value);
    }

    public void setDataSource(DataSource value) {
        set("dataSource", value);
    }

    public void setShowAllRecords(boolean value) {
        set("showAllRecords", value);
    }

    public void setTileHeight(int value) {
        set("tileHeight", value);
    }

    public void setTileMargin(int value) {
        set("tileMargin", value);
    }

    public void setTileWidth(int value) {
        set("tileWidth", value);
    }
}
