/*
 * Line-chart variant of BaseChartPortlet that supplies only its constructors, the chart widget and
 * the factory that lists it.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXBaseChart;
import com.jalreria.framework.client.vizualisation.CXLineChart;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.smartgwt.client.data.AdvancedCriteria;

public class LineChartPortlet extends BaseChartPortlet {

	/**
	 * The no-argument form takes the translated line chart title; the other constructors pass null
	 * and set the object and grouping up front.
	 */
	public LineChartPortlet() {
		super(CxfTraductClient.getString("cxfPortlet.lineChartPortlet"));
	}

	public LineChartPortlet(String countObjectName, String groupBy) {
		super(null, countObjectName, groupBy);
	}

	public LineChartPortlet(String countObjectName, String groupBy, String aggregateFunction, String aggregateProperty, AdvancedCriteria condition) {
		super(null, countObjectName, groupBy, aggregateFunction, aggregateProperty, condition);
	}

	@Override
	protected CXBaseChart doCreateChart(DataTable chartData, Options chartOptions, int width, int height) {
		// Sets the inherited chart class name before returning the widget, so it names the line
		// chart for every chart created here.
		googleChartClassName = "LineChart";
		return new CXLineChart(chartData, chartOptions, width, height);
	}

	/**
	 * Crée la fabriques de portlet permettant de l'ajouter à la liste.
	 */
	public static PortletFactory<LineChartPortlet> getFactory() {
		// Creates unconfigured portlets under the key cxfPortlet.lineChartPortlet, which is also
		// the translation key of the no-argument title.
		return new PortletFactory<LineChartPortlet>() {
			@Override
			public String getKey() {
				return "cxfPortlet.lineChartPortlet";
			}
			@Override
			public String getIcon() {
				return "icons/16/portletLine.png";
			}
			@Override
			public Class<LineChartPortlet> getPortletClass() {
				return LineChartPortlet.class;
			}
			@Override
			public LineChartPortlet createPortlet() {
				return new LineChartPortlet();
			}
			@Override
			public boolean isSingleton() {
				return false;
			}
		};
	}


}
