// Stand-in for the gwt-visualization class BarChart (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.visualization.client.AbstractDataTable;

public class BarChart extends CoreChart {

    public BarChart(AbstractDataTable data, Options options) {
        super(data, options);
    }
}
