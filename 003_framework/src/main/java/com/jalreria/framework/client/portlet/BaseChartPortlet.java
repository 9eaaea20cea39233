/*
 * Fetches aggregated cross-tab statistics for one data object, grouped by a row property, and
 * turns them into a chart that can also be shown as a table, saved to JSON and exported to a file.
 * The constructors fill a PortletCrossTabInfo and call refresh; doRefresh resolves the data
 * source, builds the title, converts per-value criteria and calls getStatForCrossTab
 * asynchronously. Its callback builds a DataTable in doCreateChart and passes it to an overridable
 * factory, which returns null in this class, so no chart appears unless a subclass supplies one.
 * valClass, filled while building the table, is read again by doShowData to type each numeric
 * column.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXBaseChart;
import com.jalreria.framework.client.windows.WinSelectOption;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletCrossTabValue;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.smartgwt.client.data.AdvancedCriteria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseChartPortlet extends CxfPortletWin {

	/**
	 * Query description sent to the server as-is: object name, group-by property and the list of
	 * aggregated values.
	 */
	protected PortletCrossTabInfo properties = new PortletCrossTabInfo();
	/**
	 * Stays null until the chart factory returns a widget; resizing, showing data and printing all
	 * do nothing while it is null.
	 */
	private CXBaseChart chartWidget = null;
	/**
	 * Incremented, stopping at 3, each time doRefresh finds the data source not yet ready.
	 */
	protected int nbRefresh = 0;
	/**
	 * Overall filter, may be null; converted with transformCriteriaForServer before every request.
	 */
	protected AdvancedCriteria condition;
	protected boolean isStacked = false;
	/**
	 * Sent as statChartType when exporting, so the server knows which chart kind to render.
	 */
	protected String googleChartClassName = "ColumnChart";	

	public BaseChartPortlet(String title) {
		super(title);
	}

	/**
	 * Charts a row count per group-by value and queries at once.
	 */
	public BaseChartPortlet(String title, String countObjectName, String groupBy) {
		this(title);
		properties.setCountObjectName(countObjectName);
		properties.setRowProperty(groupBy);
		properties.addValue( new PortletCrossTabValue().setAggregateFunction("count"));
		refresh();
	}

	/**
	 * Charts one aggregate function applied to aggProperty per group-by value.
	 */
	public BaseChartPortlet(String title, String countObjectName, String groupBy, String aggFunction, String aggProperty) {
		this(title);
		properties.setCountObjectName(countObjectName);
		properties.setRowProperty(groupBy);
		properties.addValue( new PortletCrossTabValue().setAggregateFunction(aggFunction).setAggregateProperty(aggProperty));
		refresh();
	}

	/**
	 * The condition is stored before refresh so the first request is already filtered.
	 */
	public BaseChartPortlet(String title, String countObjectName, String groupBy, String aggFunction, String aggProperty, AdvancedCriteria condition) {
		this(title);
		properties.setCountObjectName(countObjectName);
		properties.setRowProperty(groupBy);
		properties.addValue( new PortletCrossTabValue().setAggregateFunction(aggFunction).setAggregateProperty(aggProperty));
		this.condition = condition;
		refresh();
	}

	@Override
	protected boolean hasShowData() {
		return true;
	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		super.loadProperties(values);
		// These keys match the ones setProperties reads back; the values list is put by reference.
		values.put("count", properties.getCountObjectName());
		values.put("rowProp", properties.getRowProperty());
		values.put("values", properties.getValues());
		values.put("cond", (Object) condition);
		values.put("stacked", isStacked);				
	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		super.setProperties(values);
		properties.setCountObjectName((String) values.get("count"));
		properties.setRowProperty((String) values.get("rowProp"));
		properties.setValues((List<PortletCrossTabValue>) values.get("values"));
		condition = (AdvancedCriteria) values.get("cond");
		// The map must hold a non-null Boolean under "stacked", since unboxing null throws.
		isStacked = (Boolean) values.get("stacked");				
	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {
		new BaseChartPortletProperties("", 0, initValues, callback);
	}
	
	@Override
	protected void doRefresh() {
		// Without an object name there is nothing to query, and the current contents stay in
		// place.
		if (properties.getCountObjectName()==null) return;

		destroyContents();

		try {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
			// The data source may not have its fields loaded yet; a one-shot retry is scheduled
			// 200 ms later (returning false stops the repeat).
			if (dsFactory==null || dsFactory.getDS().getAllFields().size()==0) {
				if (nbRefresh<3)
					nbRefresh++;
				Scheduler.get().scheduleFixedDelay(
						new Scheduler.RepeatingCommand() {
							@Override
							public boolean execute() {
								refresh();
								return false;
							}
						},
						200);
				return;	
			}

			CxfGwtRpcDataSource ds = dsFactory.getDS();

			// An explicit portlet title wins; otherwise it is built as translated object name,
			// optional " - " column field title, then " / " row field title.
			if (this.portletTitle!=null && !portletTitle.isEmpty()) {
				setTitle(portletTitle);
			}
			else {
				StringBuilder sb = new StringBuilder(CxfTraductClient.getString(properties.getCountObjectName()));
				if (properties.getColProperty()!=null && properties.getColProperty().length()>0) {
					String aggregateTitle = ds.getCxFieldTitleForProperty(properties.getColProperty());
					sb.append(" - ").append(aggregateTitle);				
				}
				String groupeTitle = ds.getCxFieldTitleForProperty(properties.getRowProperty());
				sb.append(" / ").append(groupeTitle);		
				setTitle(sb.toString());
			}

			if (properties.getValues()!=null) {
				for(PortletCrossTabValue valueDesc : properties.getValues()) {
					// Criteria are kept as JSON text; they are parsed and converted to server
					// form, then stored as the aggregate filter on the same value object, so the
					// request carries them.
					if (valueDesc.getAggregateCriteria()!=null && valueDesc.getAggregateCriteria().trim().length()>0) {
						AdvancedCriteria criteria = CxfClientUtils.jsonToCriteria(valueDesc.getAggregateCriteria());
						valueDesc.setAggregateFilter(ds.transformCriteriaForServer(criteria,null));
					}
				}
			}

			((CxfGenericGwtRpcDataSource) ds).getServiceAsync()
				.getStatForCrossTab(
					properties, 
					null, //params
					ds.transformCriteriaForServer(condition, null), //criteria
					null, //context
					new CxfAsyncCallback<PortletCrossTabData> (){
						@Override
						protected void doOnSuccess(PortletCrossTabData result) {
							// A null result leaves the portlet empty, since its contents were
							// already destroyed.
							if (result==null) 
								return;
							
							doCreateChart(result);
						}
					});


		}
		catch(Exception e) {
			// Any failure while preparing the request is only reported as a message.
			CxfClientUtils.say(e.getMessage());
		}
	}

	/**
	 * Column 0 of the table is a string label joining the group-by values with commas; each
	 * requested value adds one numeric column.
	 */
	protected void doCreateChart(PortletCrossTabData result) {
		StringBuilder sbGroupBy = new StringBuilder();
		for (String groupByTitle : result.getGroupByTitles()) {
			if (sbGroupBy.length()>0) sbGroupBy.append(",");
			sbGroupBy.append(groupByTitle);
		}

		// Replaces the title set in doRefresh with the group-by titles returned by the server.
		if (portletTitle==null || portletTitle.isEmpty()) {
			StringBuilder sb = new StringBuilder(CxfTraductClient.getString(properties.getCountObjectName()));
			sb.append(" / ").append(sbGroupBy.toString());
			setTitle(sb.toString());
		}

		int width = 400;
		int height = 300;
		Options chartOptions = Options.create();
		chartOptions.setWidth(width);
		chartOptions.setHeight(height);
		chartOptions.setTitle(getTitle());
		chartOptions.setIsStacked(isStacked);

		DataTable chartData = DataTable.create();
		chartData.addColumn(AbstractDataTable.ColumnType.STRING, sbGroupBy.toString());
		for (String valueTitle : result.getValsTitle()) {
			chartData.addColumn(AbstractDataTable.ColumnType.NUMBER, valueTitle);
		}

		valClass = result.getValsClass();

		// The last result row is left out of the chart: 5 result rows give chart rows 0 to 3.
		if (result.getNbRows()>0)
			chartData.addRows(result.getNbRows()-1);
		for (int row = 0; row < result.getNbRows()-1; row++) {
			StringBuilder sbRow = new StringBuilder();
			for (int i = 0; i < result.getGroupByTitles().length; i++) {
				if (i>0) sbRow.append(",");
				// Group-by values are read under keys "row0", "row1"..., so two groups "FR" and
				// "Open" give the label "FR,Open".
				sbRow.append(result.getValue(row, "row"+i));
			}
			chartData.setValue(row, 0, sbRow.toString());

			for (int val = 0; val < result.getValsName().length; val++) {
				// A DOUBLE value class, compared ignoring case, keeps decimals; any other class is
				// truncated with intValue.
				if (CxfSharedUtils.DataType.DOUBLE.toString().equalsIgnoreCase(valClass[val]))
					chartData.setValue(row, val+1, ((Number) result.getValue(row, result.getValsName()[val])).doubleValue());
				else
					chartData.setValue(row, val+1, ((Number) result.getValue(row, result.getValsName()[val])).intValue());
			}					
		}

		// The subclass hook decides the chart type; a null return means nothing is added to the
		// layout.
		chartWidget = doCreateChart(chartData, chartOptions, width, height);

		if (chartWidget!=null)
			mainLayout.addMember(chartWidget);
	}

	/**
	 * Overridden by concrete charts to wrap the data and options in a widget; this base version
	 * returns null.
	 */
	protected CXBaseChart doCreateChart(DataTable chartData, Options chartOptions, int width, int height) {
		return null;
	}

	@Override
	protected void doOnResized() {
		if (chartWidget == null) return;

		// A 10-pixel margin keeps the chart inside the layout's inner content area.
		int width = mainLayout.getInnerContentWidth() - 10;
		int height = mainLayout.getInnerContentHeight() - 10;
		chartWidget.setWidth(width);
		chartWidget.setHeight(height);
		chartWidget.redraw();
	}
	


	/**
	 * One class name per value column, indexed by table column minus one, as set by the last
	 * doCreateChart.
	 */
	private String[] valClass;
	@Override
	protected void doShowData() {
		if (chartWidget==null)
			return;

		DataTable chartData = chartWidget.getChartData();
		int nbCols = chartData.getNumberOfColumns();
		StringBuilder sbColWidths = new StringBuilder();
		StringBuilder sbColTitles = new StringBuilder();
		StringBuilder sbColAligns = new StringBuilder();
		StringBuilder sbColTypes = new StringBuilder();
		int nbGroupBy = 1;
		for (int col = 0; col < nbCols; col++) {
			if (col==0) {
				// The comma-joined label of column 0 is split back into separate text columns, so
				// "Country,Status" gives two left-aligned columns of width "*".
				String[] colTitles = chartData.getColumnLabel(col).split(",");
				nbGroupBy = colTitles.length;
				for (int i=0; i<colTitles.length; i++) {
					if (i>0) {
						sbColTitles.append(",");
						sbColAligns.append(",");
						sbColTypes.append(",");
						sbColWidths.append(",");
					}
					sbColTitles.append(colTitles[i]);
					sbColAligns.append("left");
					sbColTypes.append("text");		
					sbColWidths.append("*");
				}
			}
			else {
				sbColTitles.append(",").append(chartData.getColumnLabel(col));
				sbColAligns.append(",right");	
				// Numeric columns are right-aligned, 50 wide and typed double or integer from
				// valClass.
				if (CxfSharedUtils.DataType.DOUBLE.toString().equalsIgnoreCase(valClass[col-1]))
					sbColTypes.append(",double");
				else
					sbColTypes.append(",integer");
				sbColWidths.append(",50");
			}
		}

		WinShowResults showResults = new WinShowResults();
		for (int row=0; row< chartData.getNumberOfRows(); row++) {
			// One slot per group-by part plus one per numeric column: 2 group-bys and 3 table
			// columns give 4 slots.
			Object[] values = new Object[nbGroupBy+chartData.getNumberOfColumns()-1];
			String strGroupByValues = chartData.getValueString(row, 0);
			String[] groupByValues = strGroupByValues.split(",");
			for (int i=0; i< nbGroupBy; i++) 
				values[i] = (groupByValues.length>i) ? groupByValues[i] : "";
			
			for (int col = 1; col < nbCols; col++) {
				if (CxfSharedUtils.DataType.DOUBLE.toString().equalsIgnoreCase(valClass[col-1]))
					values[nbGroupBy+col-1] = chartData.getValueDouble(row, col);
				else
					values[nbGroupBy+col-1] = chartData.getValueInt(row, col);
			}
	
			showResults.addResult(values);
		}		

		// Widths, titles, alignments and types are passed as parallel comma-separated lists in the
		// same column order.
		showResults.showResult(CxfTraductClient.getString("all.titreResults"), sbColWidths.toString(), sbColTitles.toString(), sbColAligns.toString(), sbColTypes.toString());
	}


	@Override
	public JSONObject getJSONObject() {
		JSONObject result = super.getJSONObject();

		// Without an object name only the base class fields are written.
		if (properties.getCountObjectName() != null) {
			result.put("count", new JSONString(properties.getCountObjectName()));
			if (properties.getRowProperty() != null)
				result.put("rowProp", new JSONString(properties.getRowProperty()));
			if (properties.getValues() != null) {
				JSONArray values = new JSONArray();
				for (int i=0; i<properties.getValues().size(); i++) {
					PortletCrossTabValue crossTabValue = properties.getValues().get(i);
					JSONObject jsonValue = new JSONObject();
					if (crossTabValue.getAggregateFunction()!=null)
						jsonValue.put("aggFunc", new JSONString(crossTabValue.getAggregateFunction()));
					if (crossTabValue.getAggregateProperty()!=null)
						jsonValue.put("aggProp", new JSONString(crossTabValue.getAggregateProperty()));					
					if (crossTabValue.getAggregateCriteria()!=null)
						jsonValue.put("aggCrit", new JSONString(crossTabValue.getAggregateCriteria()));
					if (crossTabValue.getAggregateTitle()!=null)
						jsonValue.put("aggTitle", new JSONString(crossTabValue.getAggregateTitle()));
					
					// Each value is written at its list index, so the JSON array keeps the order
					// of properties.getValues().
					values.set(i, jsonValue);
				}
				result.put("values", values);
			}
			if (condition!=null) {
				String jsonCondition = CxfClientUtils.criteriaToJSON(condition);
				result.put("cond", new JSONString(jsonCondition));
			}
			// Stacked is written as "1" only when true; a missing key is read back as false.
			if (isStacked)
				result.put("stacked", new JSONString("1"));			
		}
		return result;
	}

	@Override
	public CxfPortletWin getFromJSON(JSONObject jsonObject) {
		super.getFromJSON(jsonObject);

		if (jsonObject.containsKey("count"))
			properties.setCountObjectName(jsonObject.get("count").isString().stringValue());
		if (jsonObject.containsKey("rowProp"))
			properties.setRowProperty(jsonObject.get("rowProp").isString().stringValue());
		
		// The values list is always replaced, so JSON without "values" yields an empty list.
		properties.setValues(new ArrayList<PortletCrossTabValue>());
		if (jsonObject.containsKey("values")) {
			JSONArray jsonValues = jsonObject.get("values").isArray();
			for(int i=0; i<jsonValues.size(); i++) {
				PortletCrossTabValue newValue = new PortletCrossTabValue();
				JSONObject jsonValue = jsonValues.get(i).isObject();
				// A value without a function defaults to "count", matching the two-argument
				// constructor.
				if (jsonValue.containsKey("aggFunc"))
					newValue.setAggregateFunction(jsonValue.get("aggFunc").isString().stringValue());
				else
					newValue.setAggregateFunction("count");
				if (jsonValue.containsKey("aggProp"))
					newValue.setAggregateProperty(jsonValue.get("aggProp").isString().stringValue());
				if (jsonValue.containsKey("aggCrit"))
					newValue.setAggregateCriteria(jsonValue.get("aggCrit").isString().stringValue());
				if (jsonValue.containsKey("aggTitle"))
					newValue.setAggregateTitle(jsonValue.get("aggTitle").isString().stringValue());
				
				properties.getValues().add(newValue);
			}
		}
		
		// An unreadable condition is ignored and the previous condition is kept.
		if (jsonObject.containsKey("cond")) {
			try {
				String strCondition = jsonObject.get("cond").isString().stringValue();
				condition = CxfClientUtils.jsonToCriteria(strCondition);
			}
			catch (Exception ex) {}
		}		

		// Reset first so JSON without "stacked" always gives an unstacked chart.
		isStacked = false;
		if (jsonObject.containsKey("stacked"))
			isStacked = "1".equals(jsonObject.get("stacked").isString().stringValue());			
		return this;
	}
	
	
	
	@Override
	protected void doPrint() {
		if (chartWidget==null)
			return;

		String title = CxfTraductClient.getString("button.saveAs");
		LinkedHashMap<String, String> saveAsValues = new LinkedHashMap<String, String>();
		saveAsValues.put("png", "PNG");
		saveAsValues.put("pdf", "PDF");
		saveAsValues.put("docx", "DOCX");
		new WinSelectOption(title, saveAsValues, null, 300, 150, 
				new IStringCallback() {
					@Override
					public void execute(final String format) {
						IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
						CxfGenericGwtRpcDataSource<?,?> ds = (CxfGenericGwtRpcDataSource<?,?>)dsFactory.getDS();
						
						((CxfGenericGwtRpcServiceAsync)ds.getServiceAsync()).getStatForCrossTab(
								properties, 
								new CxfHashMap("statToFile", format)
									.add("statChartType", googleChartClassName)
									.add("statTitle", chartWidget.getTitle())
									.add("statIsStacked",isStacked?"1":"0"),
								ds.transformCriteriaForServer(condition, null), //criteria
								null, //context
								new CxfAsyncCallback<PortletCrossTabData>(false) {
									@Override
									protected void doOnSuccess(PortletCrossTabData fileInfo) {
										if (fileInfo!=null) {
											// For an export the server returns the temporary file
											// name in the first group-by title; it is opened
											// through the cxtemp image URL with forSave=true.
											String tempFileName = fileInfo.getGroupByTitles()[0];
											String fileUrl = CxfClientUtils.getCXImgURL("cxtemp", tempFileName);
											fileUrl+="&forSave=true";
											Window.open(fileUrl, "test", "");
										}
									}
								});
					}
				});
	}
}
