/*
 * Shows a pie chart of grouped statistics for one data object, optionally filtered by an
 * AdvancedCriteria. Each constructor copies its settings into a PortletPieInfo and calls refresh.
 * doRefresh waits until the object's data source has fields, builds the group and window titles,
 * creates the chart through CxfClientUtils.createPie and adds it to mainLayout. Settings travel as
 * a map through loadProperties/setProperties and as JSON through getJSONObject/getFromJSON, using
 * the same keys. doShowData lists the chart values with percentages, and doPrint asks the server
 * for an exported file.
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
import com.jalreria.framework.client.vizualisation.CXPieChart;
import com.jalreria.framework.client.windows.WinSelectOption;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.data.AdvancedCriteria;

import java.util.LinkedHashMap;
import java.util.Map;

public class PiePortlet extends CxfPortletWin {

	/**
	 * Query settings for the chart: counted object, aggregate function and property, join property
	 * and comma-separated group-by properties.
	 */
	private PortletPieInfo properties = new PortletPieInfo();

	/**
	 * Comma-separated translation keys; when non-blank they replace the field titles as the group
	 * title.
	 */
	private String groupByTitleKeys;
	/**
	 * Filter passed to createPie and to the export request; it is saved under the "cond" key.
	 */
	private AdvancedCriteria condition;
	/**
	 * Colour map applied through setColorMap; it is saved only when non-empty.
	 */
	private Map<String, String> colors;

	/**
	 * Null until doRefresh completes, so doShowData, doOnResized and setPortletTitle all check for
	 * null first.
	 */
	private CXPieChart pieChart = null;
	/**
	 * Incremented on each retry while the data source is not ready, and held at 3 at most.
	 */
	private int nbRefresh = 0;
	/**
	 * Built in doRefresh and reused as the column name in the export request.
	 */
	private String groupeTitle;

	/**
	 * Passes null to the superclass and does not refresh; the factory uses it before state is
	 * restored from JSON or properties.
	 */
	public PiePortlet() {
		super(null);

	}

	public PiePortlet(String countObjectName, String groupByProperties) {
		this();
		properties.setCountObjectName(countObjectName);
		properties.setGroupByProperties(groupByProperties);
		refresh();
	}

	public PiePortlet(String countObjectName, String groupByTitleKeys, String groupByProperties) {
		this();
		properties.setCountObjectName(countObjectName);
		properties.setGroupByProperties(groupByProperties);
		this.groupByTitleKeys = groupByTitleKeys;

		refresh();
	}

	/**
	 * The arguments come in this order: title keys, then join, then group-by properties.
	 */
	public PiePortlet(String countObjectName, String groupByTitleKeys, String join, String groupByProperties) {
		this();
		properties.setCountObjectName(countObjectName);
		properties.setGroupByProperties(groupByProperties);
		properties.setJoinProperty(join);
		this.groupByTitleKeys = groupByTitleKeys;

		refresh();
	}

	public PiePortlet(String countObjectName, String groupByProperties, AdvancedCriteria condition) {
		this();
		properties.setCountObjectName(countObjectName);
		properties.setGroupByProperties(groupByProperties);
		this.condition = condition;
		refresh();
	}

	/**
	 * Copies five fields one by one instead of keeping pieInfo, so later changes to pieInfo do not
	 * reach this portlet.
	 */
	public PiePortlet(PortletPieInfo pieInfo) {
		this();
		properties.setAggregateFunction(pieInfo.getAggregateFunction());
		properties.setAggregateProperty(pieInfo.getAggregateProperty());
		properties.setCountObjectName(pieInfo.getCountObjectName());
		properties.setGroupByProperties(pieInfo.getGroupByProperties());
		properties.setJoinProperty(pieInfo.getJoinProperty());
		refresh();
	}

	public PiePortlet(PortletPieInfo pieInfo, AdvancedCriteria condition) {
		this();
		properties.setAggregateFunction(pieInfo.getAggregateFunction());
		properties.setAggregateProperty(pieInfo.getAggregateProperty());
		properties.setCountObjectName(pieInfo.getCountObjectName());
		properties.setGroupByProperties(pieInfo.getGroupByProperties());
		properties.setJoinProperty(pieInfo.getJoinProperty());
		this.condition = condition;
		refresh();
	}

	public PiePortlet(PortletPieInfo pieInfo, AdvancedCriteria condition, String portletTitleKey) {
		this();
		properties.setAggregateFunction(pieInfo.getAggregateFunction());
		properties.setAggregateProperty(pieInfo.getAggregateProperty());
		properties.setCountObjectName(pieInfo.getCountObjectName());
		properties.setGroupByProperties(pieInfo.getGroupByProperties());
		properties.setJoinProperty(pieInfo.getJoinProperty());
		this.condition = condition;
		// Sets the title before refresh so that doRefresh keeps it instead of building a default
		// one.
		this.portletTitle = CxfTraductClient.getString(portletTitleKey);
		refresh();
	}

	@Override
	protected boolean hasShowData() {
		return true;
	}

	@Override
	protected void doShowData() {
		if (pieChart == null) {
			return;
		}
		Map<String, Integer> dataMap = pieChart.getDataMap();
		if (dataMap == null) {
			return;
		}
		// Total is a Double, so value / total below is floating-point division; with int operands
		// 10 / 40 would give 0.
		Double total = 0.0;
		for (Integer value : dataMap.values()) {
			total = total + value.intValue();
		}
		// With a zero total, a percentage would divide by zero, so only the raw map is shown.
		if (total == 0.0) {
			WinShowResults.showResults(dataMap);
			return;
		}
		WinShowResults showResults = new WinShowResults();
		for (String key : dataMap.keySet()) {
			// For example, values 30 and 10 give a total of 40 and rows of 75.0 % and 25.0 %.
			showResults.addResult(key, dataMap.get(key), (dataMap.get(key).intValue() / total) * 100.0);
		}

		LinkedHashMap<String, String> summaryValues = CxfClientUtils.getSummaryValues();
		// The headers are the title, then the label for the aggregate function (the generic value
		// text if it has none), then %; the column specs give widths, alignments and types for
		// these three columns.
		showResults.showResult(CxfTraductClient.getString("all.titreResults"), "*,50,50", new StringBuilder(getTitle()).append(",").append(summaryValues.containsKey(properties.getAggregateFunction()) ? summaryValues.get(properties.getAggregateFunction()) : CxfTraductClient.getString("all.value")).append(",%").toString(), "left,right,right", "text,integer,double");

	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		// Fills the map for the properties window; setProperties reads back the same keys.
		super.loadProperties(values);

		values.put("count", properties.getCountObjectName());
		values.put("aggFunc", properties.getAggregateFunction());
		values.put("aggProp", properties.getAggregateProperty());
		values.put("join", properties.getJoinProperty());
		values.put("prop", properties.getGroupByProperties());
		// "group" is written only when a join property is set, and setProperties reads it under
		// the same test, so otherwise the current title keys stay as they are.
		if (CxfClientUtils.isValeurNonVide(properties.getJoinProperty())) {
			values.put("group", groupByTitleKeys);
		}

		// Written even when null, so clearing the filter in the window carries through.
		values.put("cond", condition);

		if ((colors != null) && !colors.isEmpty()) {
			values.put("colors", colors);
		}

	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		super.setProperties(values);
		// The casts assume the properties window returns strings under these keys.
		properties.setCountObjectName((String) values.get("count"));
		properties.setAggregateFunction((String) values.get("aggFunc"));
		properties.setAggregateProperty((String) values.get("aggProp"));
		properties.setJoinProperty((String) values.get("join"));
		properties.setGroupByProperties((String) values.get("prop"));
		if (CxfClientUtils.isValeurNonVide(properties.getJoinProperty())) {
			groupByTitleKeys = (String) values.get("group");
		}

		condition = (AdvancedCriteria) values.get("cond");

		// Colours are replaced only when the map has an entry, so an absent key keeps the current
		// colours.
		if (values.get("colors") != null) {
			colors = (Map) values.get("colors");

		}

	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {
		// The callback receives the edited values from the dialog.
		new PiePortletProperties("", 0, initValues, callback);

	}

	@Override
	protected void doOnResized() {
		if (pieChart == null) {
			return;
		}
		// Leaves a 10 px margin in each direction; redraw applies the new size.
		int width = mainLayout.getInnerContentWidth() - 10;
		int height = mainLayout.getInnerContentHeight() - 10;
		pieChart.setWidth(width);
		pieChart.setHeight(height);
		pieChart.redraw();
	}

	@Override
	protected void doRefresh() {
		// A factory-built portlet has no count object until its state is restored, so nothing is
		// drawn yet.
		if (properties.getCountObjectName() == null) {
			return;
		}
		destroyContents();

		try {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
			// A data source without fields counts as not loaded yet.
			if ((dsFactory == null) || (dsFactory.getDS().getAllFields().size() == 0)) {
				if (nbRefresh < 3) {
					nbRefresh++;
				}
				// Data source not ready yet: try again shortly
				Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {

					@Override
					public boolean execute() {
						PiePortlet.this.refresh();
						// Returning false runs the command once, so each failed attempt schedules
						// just one more attempt after 200 ms.
						return false;
					}
				}, 200);
				return;
			}

			CxfGwtRpcDataSource ds = dsFactory.getDS();

			groupeTitle = "";
			// For keys "a,b" the title is the translation of a, a space, then the translation of
			// b; otherwise the titles of the group-by fields are joined the same way.
			if ((groupByTitleKeys != null) && (groupByTitleKeys.trim().length() > 0)) {
				if (groupByTitleKeys.indexOf(",") != -1) {
					String[] objectNames = groupByTitleKeys.split(",");
					StringBuilder sbGroupe = new StringBuilder();
					for (String key : objectNames) {
						if (sbGroupe.length() > 0) {
							sbGroupe.append(" ");
						}
						sbGroupe.append(CxfTraductClient.getString(key));
					}
					groupeTitle = sbGroupe.toString();
				} else {
					groupeTitle = CxfTraductClient.getString(groupByTitleKeys);
				}
			} else {
				// This needs non-null group-by properties; a null throws here and is reported by
				// the catch below.
				if (properties.getGroupByProperties().indexOf(",") != -1) {
					String[] groupByProperties = properties.getGroupByProperties().split(",");
					StringBuilder sbGroupe = new StringBuilder();
					for (int i = 0; i < groupByProperties.length; i++) {
						if (sbGroupe.length() > 0) {
							sbGroupe.append(" ");
						}
						sbGroupe.append(ds.getCxFieldTitleForProperty(groupByProperties[i]));
					}
					groupeTitle = sbGroupe.toString();
				} else {
					groupeTitle = ds.getCxFieldTitleForProperty(properties.getGroupByProperties());
				}
			}

			// The default title has the form "<count object> - <aggregate field title> / <group
			// title>"; the middle part is left out when there is no aggregate property.
			if (portletTitle == null || portletTitle.isEmpty()) {
				StringBuilder sb = new StringBuilder(CxfTraductClient.getString(properties.getCountObjectName()));
				if ((properties.getAggregateProperty() != null) && (properties.getAggregateProperty().length() > 0)) {
					String aggregateTitle = ds.getCxFieldTitleForProperty(properties.getAggregateProperty());
					sb.append(" - ").append(aggregateTitle);
				}
				sb.append(" / ").append(groupeTitle);
				setTitle(sb.toString());
			}

			// Created at 400x300; doOnResized later fits it to the layout.
			pieChart = CxfClientUtils.createPie(getTitle(), groupeTitle, CxfTraductClient.getString(properties.getCountObjectName()), (CxfGenericGwtRpcDataSource) ds, properties, null, condition, 400, 300);

			if ((colors != null) && !colors.isEmpty()) {
				pieChart.setColorMap(colors);
			}

			mainLayout.addMember(pieChart);
		} catch (Exception e) {
			// Any failure is shown to the user as its message, and no chart is added.
			CxfClientUtils.say(e.getMessage());
		}

	}

	@Override
	public JSONObject getJSONObject() {
		// Adds nothing of its own without a count object; null settings are left out, and the
		// filter and colours are stored as JSON text inside string values.
		JSONObject result = super.getJSONObject();
		if (properties.getCountObjectName() != null) {
			result.put("count", new JSONString(properties.getCountObjectName()));
			if (properties.getAggregateFunction() != null) {
				result.put("aggFunc", new JSONString(properties.getAggregateFunction()));
			}

			if (properties.getAggregateProperty() != null) {
				result.put("aggProp", new JSONString(properties.getAggregateProperty()));
			}

			if (properties.getJoinProperty() != null) {
				result.put("join", new JSONString(properties.getJoinProperty()));
			}

			if (properties.getGroupByProperties() != null) {
				result.put("prop", new JSONString(properties.getGroupByProperties()));
			}

			if (groupByTitleKeys != null) {
				result.put("group", new JSONString(groupByTitleKeys));
			}

			if (condition != null) {
				String jsonCondition = CxfClientUtils.criteriaToJSON(condition);
				result.put("cond", new JSONString(jsonCondition));
			}

			if ((colors != null) && !colors.isEmpty()) {
				String jsonValue = CxfClientUtils.mapToJSON(colors);
				result.put("colors", new JSONString(jsonValue));
			}
		}
		return result;
	}

	@Override
	public CxfPortletWin getFromJSON(JSONObject jsonObject) {
		// A missing "aggFunc" defaults to "count", while other missing keys keep their current
		// values.
		super.getFromJSON(jsonObject);

		if (jsonObject.containsKey("count")) {
			properties.setCountObjectName(jsonObject.get("count").isString().stringValue());
		}
		if (jsonObject.containsKey("aggFunc")) {
			properties.setAggregateFunction(jsonObject.get("aggFunc").isString().stringValue());
		} else {
			properties.setAggregateFunction("count");
		}
		if (jsonObject.containsKey("aggProp")) {
			properties.setAggregateProperty(jsonObject.get("aggProp").isString().stringValue());
		}

		if (jsonObject.containsKey("join")) {
			properties.setJoinProperty(jsonObject.get("join").isString().stringValue());
		}

		if (jsonObject.containsKey("prop")) {
			properties.setGroupByProperties(jsonObject.get("prop").isString().stringValue());
		}
		if (jsonObject.containsKey("group")) {
			groupByTitleKeys = jsonObject.get("group").isString().stringValue();
		}

		if (jsonObject.containsKey("cond")) {
			// Unreadable filter or colour text is ignored, and the previous value stays in place.
			try {
				String strCondition = jsonObject.get("cond").isString().stringValue();
				condition = CxfClientUtils.jsonToCriteria(strCondition);
			} catch (Exception e) {
			}
		}

		if (jsonObject.containsKey("colors")) {
			try {
				String strColors = jsonObject.get("colors").isString().stringValue();
				colors = CxfClientUtils.jsonToMap(strColors);
			} catch (Exception e) {
			}
		}
		// Returns this so that a freshly created portlet can be restored in one call.
		return this;
	}

	public static PortletFactory<PiePortlet> getFactory() {
		// The factory builds portlets with the no-argument constructor; isSingleton returns false,
		// so several pie portlets may exist at once.
		return new PortletFactory<PiePortlet>() {

			@Override
			public String getKey() {
				return "cxfPortlet.piePortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletPie.png";
			}

			@Override
			public Class<PiePortlet> getPortletClass() {
				return PiePortlet.class;
			}

			@Override
			public PiePortlet createPortlet() {
				return new PiePortlet();
			}

			@Override
			public boolean isSingleton() {
				return false;
			}
		};
	}

	public void setCondition(AdvancedCriteria condition) {
		// Replacing the filter triggers a refresh so that the chart shows the new criteria.
		this.condition = condition;
		refresh();
	}

	@Override
	protected void doPrint() {
		// Lets the user choose png, pdf or docx; the server builds the file from the same
		// settings, filter and titles as the chart.
		String title = CxfTraductClient.getString("button.saveAs");
		LinkedHashMap<String, String> saveAsValues = new LinkedHashMap<>();
		saveAsValues.put("png", "PNG");
		saveAsValues.put("pdf", "PDF");
		saveAsValues.put("docx", "DOCX");
		new WinSelectOption(title, saveAsValues, null, 300, 150, new IStringCallback() {

			@Override
			public void execute(String format) {

				IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
				CxfGenericGwtRpcDataSource<?, ?> ds = (CxfGenericGwtRpcDataSource) dsFactory.getDS();
				((CxfGenericGwtRpcServiceAsync) ds.getServiceAsync()).getStatAsMap(properties, new CxfHashMap("statToFile", format).add("statTitle", pieChart.getTitle()).add("statColName", groupeTitle).add("statValueName", CxfTraductClient.getString(properties.getCountObjectName())), ds.transformCriteriaForServer(condition, null), new CxfAsyncCallback<Map<String, Integer>>(false) {

					@Override
					protected void doOnSuccess(Map<String, Integer> fileInfo) {
						// The server returns a map whose first key is the temporary file name;
						// forSave=true is appended to the image URL and the result is opened in a
						// window.
						if ((fileInfo != null) && !fileInfo.isEmpty()) {
							String tempFileName = fileInfo.keySet().iterator().next();
							String fileUrl = CxfClientUtils.getCXImgURL("cxtemp", tempFileName);
							fileUrl = new StringBuilder(String.valueOf(fileUrl)).append("&forSave=true").toString();
							Window.open(fileUrl, "test", "");
						}
					}
				});
			}
		});

	}
	
	@Override
	public void setPortletTitle(String portletTitle) {
	    // Keeps the drawn chart's title in step before passing the title to the superclass.
	    if (pieChart != null) pieChart.setChartTitle(portletTitle);
	    super.setPortletTitle(portletTitle);
	}


}
