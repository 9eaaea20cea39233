/*
 * Shows a geographic chart that aggregates records of a chosen object by a country or town
 * property. The chart can be filtered by a condition and limited to a region. Settings live in a
 * PortletGeoInfo plus the region and condition fields. They pass through the properties window as
 * a map and are saved to JSON, both using the keys count, aggFunc, aggProp, prop, region and cond.
 * doRefresh rebuilds the chart from these settings, and doShowData turns the chart's data map into
 * a results table with percentages.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.vizualisation.CXGeoChart;
import com.jalreria.framework.client.windows.WinShowResults;
import com.jalreria.framework.shared.info.PortletGeoInfo;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.data.AdvancedCriteria;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoPortlet extends CxfPortletWin {

	/**
	 * Holds the object name, aggregate function, aggregate property and grouping property that are
	 * passed to the chart and read by doShowData.
	 */
	private PortletGeoInfo properties = new PortletGeoInfo();

	private AdvancedCriteria condition;
	private String region;
	/**
	 * Null until doRefresh builds a chart; resizePie and doShowData do nothing while it is null.
	 */
	private CXGeoChart cxGeoChart = null;

	private int nbRefresh = 0;

	public GeoPortlet() {
		super(null);
	}

	/**
	 * Sets the object and grouping property before refresh(), because doRefresh returns early
	 * while the object name is null.
	 */
	public GeoPortlet(String countObjectName, String countryTownProperty) {
		this();
		properties.setCountObjectName(countObjectName);
		properties.setCountryTownProperty(countryTownProperty);
		refresh();
	}

	@Override
	protected boolean hasShowData() {
		return true;
	}

	@Override
	protected void doShowData() {
		if (cxGeoChart == null) return;
		final Map<String, Integer> dataMap = cxGeoChart.getDataMap();
		if (dataMap == null) return;
		// Sums every value so each row can show its share; for values 3 and 1 the total is 4,
		// which gives 75% and 25%.
		Double total = 0.0;
		for (Integer value : dataMap.values())
			total = total + value;
		// An empty map or all-zero values would divide by zero, so the raw map is shown without
		// percentages.
		if (total == 0.0) {
			WinShowResults.showResults(dataMap);
			return;
		}
		WinShowResults showResults = new WinShowResults();
		for (String key : dataMap.keySet())
			showResults.addResult(key, dataMap.get(key), ((double) dataMap.get(key) / total) * 100);
		LinkedHashMap<String, String> summaryValues = CxfClientUtils.getSummaryValues();
		// Three columns: the group key as text, the value as integer and the share as double. The
		// value header is the label of the aggregate function from getSummaryValues, or the
		// generic value label if the function is not one of its keys.
		showResults.showResult(
				CxfTraductClient.getString("all.titreResults"),
				"*,50,50",
				new StringBuilder(getTitle())
					.append(",")
					.append(summaryValues.containsKey(properties.getAggregateFunction()) ? summaryValues.get(properties.getAggregateFunction()) : CxfTraductClient.getString("all.value"))
					.append(",%")
					.toString(),
				"left,right,right",
				"text,integer,double"
		);

	}

	@Override
	protected void loadProperties(Map<String, Object> values) {
		// Uses the same keys as the GeoPortletProperties form items, so the window opens prefilled
		// with the current settings.
		super.loadProperties(values);
		values.put("count", properties.getCountObjectName());
		values.put("aggFunc", properties.getAggregateFunction());
		values.put("aggProp", properties.getAggregateProperty());
		values.put("prop", properties.getCountryTownProperty());
		values.put("region", region);
		values.put("cond", condition);
	}

	@Override
	protected void setProperties(Map<String, Object> values) {
		// Reads back the map filled by the properties window; a missing key sets the matching
		// setting to null.
		super.setProperties(values);
		properties.setCountObjectName((String) values.get("count"));
		properties.setAggregateFunction((String) values.get("aggFunc"));
		properties.setAggregateProperty((String) values.get("aggProp"));
		properties.setCountryTownProperty((String) values.get("prop"));
		region = (String) values.get("region");
		condition = (AdvancedCriteria) values.get("cond");
	}

	@Override
	protected void showPropertiesWindow(Map<String, Object> initValues, IMapCallback callback) {
		new GeoPortletProperties("", 0, initValues, callback);
	}

	@Override
	protected void doOnResized() {
		resizePie();
	}

	@Override
	protected void doRefresh() {
		if (properties.getCountObjectName() == null) return;
		// Runs before the data source check, so it happens on every attempt, including attempts
		// that end in a retry.
		destroyContents();
		try {
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(properties.getCountObjectName());
			// The object's data source may not be ready yet. A null factory or a source without
			// fields schedules one call to refresh() after 200 ms, and returning false stops the
			// repeating command after that call.
			if (dsFactory == null || dsFactory.getDS().getAllFields().size() == 0) {
				// l'objet n'est pas encore initialisé, on reessaye plus tard
				if (nbRefresh < 3) nbRefresh++;
				Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
					@Override
					public boolean execute() {
						refresh();
						return false;
					}
				}, 200);
				return;
			}
			CxfGwtRpcDataSource ds = dsFactory.getDS();

			String groupeTitle = ds.getCxFieldTitleForProperty(
							properties.getCountryTownProperty()
			);
			// Builds a title only when none was set. It reads as the object label, then " - " and
			// the aggregate field title when an aggregate property is set, then " / " and the
			// grouping field title.
			if(portletTitle == null || portletTitle.isEmpty()){
				StringBuilder sb = new StringBuilder(
								CxfTraductClient.getString(properties.getCountObjectName()));
				if (properties.getAggregateProperty() != null && properties.getAggregateProperty().length() > 0) {
					String aggregateTitle = ds.getCxFieldTitleForProperty(
									properties.getAggregateProperty()
					);
					sb.append(" - ")
							.append(aggregateTitle);
				}
				sb.append(" / ")
						.append(groupeTitle);
				setTitle(sb.toString());
			}
			// The chart starts at 400 by 300, and doOnResized later fits it to the layout through
			// resizePie.
			cxGeoChart = CxfClientUtils.createGeo(
							getTitle(),
							groupeTitle,
							CxfTraductClient.getString(properties.getCountObjectName()),
							(CxfGenericGwtRpcDataSource) ds,
							properties,
							null,
							condition,
							region,
							400,
							300
			);
			mainLayout.addMember(cxGeoChart);
		} catch (Exception e) {
			// Any failure while building is reported to the user with the exception's message.
			CxfClientUtils.say(e.getMessage());
		}
	}

	public void resizePie() {
		if (cxGeoChart == null) return;
		// Leaves a 10-pixel margin: an inner content area of 410 by 310 gives a 400 by 300 chart.
		int width = mainLayout.getInnerContentWidth() - 10;
		int height = mainLayout.getInnerContentHeight() - 10;
		cxGeoChart.setWidth(width);
		cxGeoChart.setHeight(height);
		cxGeoChart.redraw();
	}

	// Gestion JSON ----------------------------------------------------------------------------------------------------
	@Override
	public JSONObject getJSONObject() {
		JSONObject result = super.getJSONObject();
		// Only the base fields are written until an object is chosen; the aggregate function,
		// aggregate property, region and condition are skipped when null.
		if (properties.getCountObjectName() != null) {
			result.put("count", new JSONString(properties.getCountObjectName()));
			if (properties.getAggregateFunction() != null)
				result.put("aggFunc", new JSONString(properties.getAggregateFunction()));
			if (properties.getAggregateProperty() != null)
				result.put("aggProp", new JSONString(properties.getAggregateProperty()));
			result.put("prop", new JSONString(properties.getCountryTownProperty()));
			if (region != null)
				result.put("region", new JSONString(region));
			if (condition != null) {
				// The criteria are stored as JSON text inside a string value, which getFromJSON
				// parses back with jsonToCriteria.
				String jsonCondition = CxfClientUtils.criteriaToJSON(condition);
				result.put("cond", new JSONString(jsonCondition));
			}
		}
		return result;
	}

	@Override
	public CxfPortletWin getFromJSON(JSONObject jsonObject) {
		super.getFromJSON(jsonObject);
		if (jsonObject.containsKey("count"))
			properties.setCountObjectName(jsonObject.get("count").isString().stringValue());
		// Saved layouts without an aggregate function fall back to count, the same default the
		// properties window uses.
		if (jsonObject.containsKey("aggFunc"))
			properties.setAggregateFunction(jsonObject.get("aggFunc").isString().stringValue());
		else
			properties.setAggregateFunction("count");

		if (jsonObject.containsKey("aggProp"))
			properties.setAggregateProperty(jsonObject.get("aggProp").isString().stringValue());
		if (jsonObject.containsKey("prop"))
			properties.setCountryTownProperty(jsonObject.get("prop").isString().stringValue());
		if (jsonObject.containsKey("region"))
			region = jsonObject.get("region").isString().stringValue();
		// A condition that fails to parse is ignored, and the current condition is kept.
		if (jsonObject.containsKey("cond")) {
			try {
				String strCondition = jsonObject.get("cond").isString().stringValue();
				condition = CxfClientUtils.jsonToCriteria(strCondition);
			} catch (Exception e) {
			}
		}
		return this;
	}

	/**
	 * Crée la fabriques de portlet permettant de l'ajouter à la liste.
	 */
	public static PortletFactory<GeoPortlet> getFactory() {
		// Creates an unconfigured portlet; its object and property come later from the properties
		// window or from getFromJSON.
		return new PortletFactory<GeoPortlet>() {
			@Override
			public String getKey() {
				return "cxfPortlet.geoPortlet";
			}

			@Override
			public String getIcon() {
				return "icons/16/portletMap.png";
			}

			@Override
			public Class<GeoPortlet> getPortletClass() {
				return GeoPortlet.class;
			}

			@Override
			public GeoPortlet createPortlet() {
				return new GeoPortlet();
			}

			@Override
			public boolean isSingleton() {
				return false;
			}
		};
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}





}
