// Stand-in for the gwt-visualization class AreaChart (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.visualization.client.AbstractDataTable;

public class AreaChart extends CoreChart {

    public AreaChart(AbstractDataTable data, Options options) {
        super(data, options);
    }
}
