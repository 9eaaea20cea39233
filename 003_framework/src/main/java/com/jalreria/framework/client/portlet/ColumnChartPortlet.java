package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.vizualisation.CXBaseChart;
import com.jalreria.framework.client.vizualisation.CXColumnChart;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.smartgwt.client.data.AdvancedCriteria;

/**
 * Display a column chart.<br/>
 *
 */
public class ColumnChartPortlet extends BaseChartPortlet {
	/**
	 * Create empty view.
	 */
	public ColumnChartPortlet() {
		// Create empty view
		super(null);
	}
	
	/**
	 * Create simple view.
	 * 
	 * @param countObjectName The count object name.
	 * @param groupBy The group by property.
	 */
	public ColumnChartPortlet(String countObjectName, String groupBy) {
		// The null first argument is passed through to the BaseChartPortlet constructor as well in
		// the other overloads.
		super(null, countObjectName, groupBy);
	}
	
	/**
	 * Create new colum chart view.
	 * 
	 * @param countObjectName The count object name.
	 * @param groupBy The group by property.
	 * @param aggFunction Aggregate function.
	 * @param aggProperty Aggregate property.
	 */
	public ColumnChartPortlet(String countObjectName, String groupBy, String aggFunction, String aggProperty) {
		super(null, countObjectName, groupBy, aggFunction, aggProperty);
	}
	
	/**
	 * Create new colum chart view with condition.
	 * 
	 * @param countObjectName The count object name.
	 * @param groupBy The group by property.
	 * @param aggFunction Aggregate function.
	 * @param aggProperty Aggregate property.
	 * @param condition The filter.
	 */
	public ColumnChartPortlet(String countObjectName, String groupBy, String aggFunction, String aggProperty, AdvancedCriteria condition) {
		super(null, countObjectName, groupBy, aggFunction, aggProperty, condition);
	}
	
	@Override
	protected CXBaseChart doCreateChart(DataTable chartData, Options chartOptions, int width, int height) {
		// Set before building the chart so the base class knows which Google chart type this
		// portlet draws.
		googleChartClassName = "ColumnChart";
		// Create chart
		return new CXColumnChart(chartData, chartOptions, width, height);									
	}
	
	/**
	 * Get a factory.
	 */
	public static CxfPortletWin.PortletFactory<ColumnChartPortlet> getFactory() {
		return new CxfPortletWin.PortletFactory<ColumnChartPortlet>() {				
			@Override
			public String getKey() {
				// Translation key of the portlet's name in the portlet list.
				return "cxfPortlet.columnChartPortlet";
			}
			@Override
			public String getIcon() {
				return "icons/16/portletColumn.png";
			}
			@Override
			public Class<ColumnChartPortlet> getPortletClass() {
				return ColumnChartPortlet.class;
			}						
			@Override
			public ColumnChartPortlet createPortlet() {
				return new ColumnChartPortlet();
			}
			@Override
			public boolean isSingleton() {
				// Not a singleton, so the same column chart portlet can be added more than once.
				return false;
			}			
		};
	}
}
