/*
 * Bar chart portlet, built like the area chart one. Its title comes from the translated key
 * cxfPortlet.barChartPortlet. Each chart request stores the Google chart class name and returns a
 * CXBarChart with the given data, options, width and height. getFactory pairs the key with an icon
 * and creates a fresh portlet on each call.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXBarChart;
import com.jalreria.framework.client.vizualisation.CXBaseChart;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.Options;

public class BarChartPortlet extends BaseChartPortlet{

	public BarChartPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.barChartPortlet"));
		
	}
	public BarChartPortlet(String countObjectName, String groupBy) {
		super(CxfTraductClient.getString("cxfPortlet.barChartPortlet"), countObjectName, groupBy);		
	}
	@Override
	protected CXBaseChart doCreateChart(final DataTable chartData, final Options chartOptions, final int width,
			final int height) {
		// Inherited field, overwritten on every chart creation so it names the chart type
		// returned.
		googleChartClassName = "BarChart";
		return new CXBarChart(chartData, chartOptions, width, height);
	}
	
	public static CxfPortletWin.PortletFactory<BarChartPortlet> getFactory() {
		return new CxfPortletWin.PortletFactory<BarChartPortlet>() {

			public String getKey() {
				// Matches the key used for the translated title in both constructors.
				return "cxfPortlet.barChartPortlet";
			}

			public String getIcon() {
				return "icons/16/portletBar.png";
			}

			public Class<BarChartPortlet> getPortletClass() {
				return BarChartPortlet.class;
			}

			public BarChartPortlet createPortlet() {
				return new BarChartPortlet();
			}

			public boolean isSingleton() {
				return false;
			}
		};
	}		

}
