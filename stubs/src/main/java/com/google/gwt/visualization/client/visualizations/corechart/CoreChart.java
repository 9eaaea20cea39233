// Stand-in for the gwt-visualization class CoreChart.
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.visualization.client.AbstractDataTable;

/** Nothing is drawn here: the chart keeps the data and options it is given. */
public class CoreChart extends Widget {

    private AbstractDataTable data;
    private Options options;

    public CoreChart(AbstractDataTable data, Options options) {
        draw(data, options);
    }

    public void draw(AbstractDataTable data, Options options) {
        this.data = data;
        this.options = options;
    }
}
