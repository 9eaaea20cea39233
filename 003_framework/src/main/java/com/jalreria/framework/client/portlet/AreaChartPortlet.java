/*
 * Area chart portlet. It takes its title from the translated key cxfPortlet.areaChartPortlet. When
 * BaseChartPortlet asks for a chart, it records the Google chart class name and returns a
 * CXAreaChart of the requested size. getFactory exposes the same key, an icon and a new instance
 * on each createPortlet call.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXAreaChart;
import com.jalreria.framework.client.vizualisation.CXBaseChart;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

public class AreaChartPortlet extends BaseChartPortlet{

	public AreaChartPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.areaChartPortlet"));
		
	}
	public AreaChartPortlet(String countObjectName, String groupBy) {
		super(CxfTraductClient.getString("cxfPortlet.areaChartPortlet"), countObjectName, groupBy);		
	}
	@Override
	protected CXBaseChart doCreateChart(final DataTable chartData, final Options chartOptions, final int width,
			final int height) {
		// Inherited field, set on each chart creation to the class name that matches the chart
		// returned.
		googleChartClassName = "AreaChart";
		return new CXAreaChart(chartData, chartOptions, width, height);
	}
	
	public static CxfPortletWin.PortletFactory<AreaChartPortlet> getFactory() {
		return new CxfPortletWin.PortletFactory<AreaChartPortlet>() {

			public String getKey() {
				// Same key the constructors translate for the title.
				return "cxfPortlet.areaChartPortlet";
			}

			public String getIcon() {
				return "icons/16/portletArea.png";
			}

			public Class<AreaChartPortlet> getPortletClass() {
				return AreaChartPortlet.class;
			}

			public AreaChartPortlet createPortlet() {
				return new AreaChartPortlet();
			}

			public boolean isSingleton() {
				return false;
			}
		};
	}		

}
