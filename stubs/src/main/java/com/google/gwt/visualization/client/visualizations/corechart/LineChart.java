// Stand-in for the gwt-visualization class LineChart (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.visualization.client.AbstractDataTable;

public class LineChart extends CoreChart {

    public LineChart(AbstractDataTable data, Options options) {
        super(data, options);
    }
}
