// Stand-in for the gwt-visualization class ColumnChart (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.visualization.client.AbstractDataTable;

public class ColumnChart extends CoreChart {

    public ColumnChart(AbstractDataTable data, Options options) {
        super(data, options);
    }
}
