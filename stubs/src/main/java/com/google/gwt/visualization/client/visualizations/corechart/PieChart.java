// Stand-in for the gwt-visualization class PieChart (core charts).
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.visualization.client.AbstractDataTable;

public class PieChart extends CoreChart {

    public PieChart(AbstractDataTable data, Options options) {
        super(data, options);
    }

    public static class PieOptions extends Options {

        public static PieOptions create() {
            // This is a plain Java object, not a JavaScript object as in the library.
            return new PieOptions();
        }

        public void set3D(boolean is3D) {
            set("is3D", is3D);
        }
    }
}
