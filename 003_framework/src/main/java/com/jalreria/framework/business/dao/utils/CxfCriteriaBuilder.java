package com.jalreria.framework.business.dao.utils;

import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CxfCriteriaBuilder is an helper class.
 * 
 * @see CxfCriteriaInfo
 */
public class CxfCriteriaBuilder {
	
	protected static Logger logger = Logger.getLogger(CxfCriteriaBuilder.class);
	
	/**
	 * The filter is an ordered token list: criteria, AND, OR and bracket markers are interleaved
	 * in query order.
	 */
	private List<CxfCriteriaInfo> filter;
	private Map<String, Object> params;
	
	/**
	 * Instantiates a new filter builder.
	 */
	public CxfCriteriaBuilder() {
		// The no-argument constructor creates both collections, so every other constructor must
		// chain to this() first.
		filter = new ArrayList<CxfCriteriaInfo>();
		params = new HashMap<String, Object>();
	}
	
	/**
	 * Instantiates a new filter builder.
	 *
	 * @param firstCriteria is the filter to add and query.
	 */
	public CxfCriteriaBuilder(CxfCriteriaInfo firstCriteria) {
		this();
		add(firstCriteria);
	}
	
	/**
	 * Instantiates a new filter builder.
	 *
	 * @param parFilter is the filter to add and query.
	 */
	public CxfCriteriaBuilder(List<CxfCriteriaInfo> parFilter) {
		this();
		addAll(parFilter);
	}
	
	/**
	 * Instantiates a new filter builder containing only an "EQ" condition on final result.
	 *
	 * @param fieldName is the name of the field.
	 * @param value is the value to check with.
	 */
	public CxfCriteriaBuilder(String fieldName, String value) {
		this();
		equal(fieldName, value);
	}
	
	/**
	 * Instantiates a new filter builder containing only an "EQ" condition on final result.
	 *
	 * @param fieldName is the name of the field.
	 * @param value is the value to check with.
	 */
	public CxfCriteriaBuilder(String fieldName, Integer value) {
		this();
		equal(fieldName, value);
	}

	/**
	 * Gets the filter built from builder.
	 *
	 * @return the filter
	 */
	public List<CxfCriteriaInfo> get() {
		return filter;
	}

	/**
	 * Checks if is empty.
	 *
	 * @return true if no filter has been set or added. False otherwise.
	 */
	public boolean isEmpty() {
		return filter.isEmpty();
	}
	
	/**
	 * Gets current filter size.
	 *
	 * @return the filter size.
	 */
	public int size() {
		return filter.size();
	}
	
	/**
	 * Reset the filter content.
	 * Clear the filter.
	 */
	public void clear() {
		// Only the criteria are cleared; JPA parameters added through addParam are kept.
		filter.clear();
	}
	
	/**
	 * Adds a new criteria to the current filter.
	 * Add it at the end of the filter.
	 *
	 * @param criteria is the criteria to add.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder add(CxfCriteriaInfo criteria) {
		// Null criteria are ignored silently, so chained calls stay safe.
		if (criteria != null) {
			filter.add(criteria);
		}
			
		return this;
	}
	
	/**
	 * Adds a new criteria to the current filter.
	 * Add it at the top of the filter.
	 *
	 * @param criteria is the criteria to add.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder addFirst(CxfCriteriaInfo criteria) {
		if (criteria != null) {
			filter.add(0, criteria);
		}
			
		return this;
	}
	
	/**
	 * Adds a new criteria to the current filter.
	 * Breaket it to ensure is true independently of current filter.
	 *
	 * @param criteria is the criteria to add.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder addIndependent(CxfCriteriaInfo criteria) {
		if (criteria == null) {
			return this;
		}
		
		// The existing filter is bracketed only when it has more than one token, so [A, OR, B]
		// becomes [(, A, OR, B, ), AND, C]. A single criterion needs no brackets.
		if (filter.size() > 1) {
			// Add as first element
			filter.add(0, CxfCriteriaInfo.OPEN_BRACKET);
			// Add as last element
			filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
		}
		
		// On an empty filter the criterion is added alone with no leading AND.
		if (filter.size() > 0) {
			filter.add(CxfCriteriaInfo.AND);
		}
		
		filter.add(criteria);
		
		return this;
	}
	
	/**
	 * Adds a new criteria to the current filter.
	 * Breaket it to ensure is true independently of current filter.
	 *
	 * @param criteria is the criteria to add.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder addIndependentOr(CxfCriteriaInfo criteria) {
		if (criteria == null) {
			return this;
		}

		// As in addIndependent, with OR as the joining token: [A, AND, B] plus C gives [(, A, AND,
		// B, ), OR, C].
		if (filter.size() > 1) {
			// Add as first element
			filter.add(0, CxfCriteriaInfo.OPEN_BRACKET);
			// Add as last element
			filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
		}

		if (filter.size() > 0) {
			filter.add(CxfCriteriaInfo.OR);
		}

		filter.add(criteria);

		return this;
	}
	
	/**
	 * Adds filter to the current filter.
	 * The parFilter is added at the end of the current filter.
	 *
	 * @param parFilter is the filter to add and query.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder addAll(List<CxfCriteriaInfo> parFilter) {
		if (parFilter != null) {
			// Each criterion is copied through initFrom, so later changes to this filter do not
			// touch the caller's list.
			for (CxfCriteriaInfo criteriaInfo : parFilter) {
				CxfCriteriaInfo newCriteriaInfo = new CxfCriteriaInfo();
				
				newCriteriaInfo.initFrom(criteriaInfo);
				filter.add(newCriteriaInfo);
			}
		} else {
			return this;
		}
			
		return this;
	}
	
	/**
	 * Adds filter to the current filter.
	 * The parFilter is added at the end of the current filter.
	 *
	 * @param parFilter is the filter to add and query.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder addAllIndependent(List<CxfCriteriaInfo> parFilter) {
		// Empty input leaves the filter untouched, so no dangling AND is added.
		if ((parFilter == null) || parFilter.isEmpty()) {
			return this;
		}
		
		if (filter.size() > 1) {
			// Add as first element
			filter.add(0, CxfCriteriaInfo.OPEN_BRACKET);
			// Add as last element
			filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
		}
		
		if (filter.size() > 0) {
			filter.add(CxfCriteriaInfo.AND);
			
			// The added list is bracketed only when it has several tokens: [A] plus [B, OR, C]
			// gives [A, AND, (, B, OR, C, )].
			if (parFilter.size() > 1) {
				filter.add(CxfCriteriaInfo.OPEN_BRACKET);
			}
			
			addAll(parFilter);
			
			if (parFilter.size() > 1) {
				filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
			}
		} else {
			addAll(parFilter);
		}
			
		return this;
	}
	
	/**
	 * Adds an AND condition.
	 *
	 * @return the criteria builder.
	 * @see CxfCriteriaInfo#AND
	 */
	public CxfCriteriaBuilder and() {
		filter.add(CxfCriteriaInfo.AND);
		return this;
	}
	
	/**
	 * Adds an OR condition.
	 *
	 * @return the criteria builder.
	 * @see CxfCriteriaInfo#OR
	 */
	public CxfCriteriaBuilder or() {
		filter.add(CxfCriteriaInfo.OR);
		return this;
	}
	
	/**
	 * Adds a "(" condition.
	 *
	 * @return the criteria builder.
	 * @see CxfCriteriaInfo#OPEN_BRACKET
	 */
	public CxfCriteriaBuilder openBracket() {
		filter.add(CxfCriteriaInfo.OPEN_BRACKET);
		return this;
	}
	
	/**
	 * Adds a ")" condition.
	 *
	 * @return the criteria builder.
	 * @see CxfCriteriaInfo#CLOSE_BRACKET
	 */
	public CxfCriteriaBuilder closeBracket() {
		filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
		return this;
	}
	
	/**
	 * Adds a "EQ" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder equal(String fieldName, String value) {
		filter.add(CxfCriteriaInfo.createEqual(fieldName, value));
		return this;
	}
	
	/**
	 * Adds a "EQ" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder equal(String fieldName, Integer value) {
		filter.add(CxfCriteriaInfo.createEqual(fieldName, value));
		return this;
	}

	/**
	 * Adds a "EQ" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder equal(String fieldName, Object value) {
		filter.add(CxfCriteriaInfo.createEqual(fieldName, value));
		return this;
	}

	/**
	 * Adds a "NE" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder notEqual(String fieldName, String value) {
		filter.add(CxfCriteriaInfo.createNotEqual(fieldName, value));
		return this;
	}

	/**
	 * Adds a "NE" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder notEqual(String fieldName, Integer value) {
		filter.add(CxfCriteriaInfo.createNotEqual(fieldName, value));
		return this;
	}

	/**
	 * Adds a "starts with" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder startsWith(String fieldName, String value) {
		filter.add(CxfCriteriaInfo.createStartsWith(fieldName, value));
		return this;
	}

	/**
	 * Adds a "contains" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder contains(String fieldName, String value) {
		filter.add(CxfCriteriaInfo.createContains(fieldName, value));
		return this;
	}

	/**
	 * Adds a "ends with" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @param value is the value to check with.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder endsWith(String fieldName, String value) {
		filter.add(CxfCriteriaInfo.createEndsWith(fieldName, value));
		return this;
	}
	
	/**
	 * Adds a "IS NULL" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder isNull(String fieldName) {
		filter.add(CxfCriteriaInfo.createIsNull(fieldName));
		return this;
	}
	
	/**
	 * Adds a "IS NOT NULL" condition.
	 *
	 * @param fieldName is the name of the field to check.
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder isNotNull(String fieldName) {
		filter.add(CxfCriteriaInfo.createIsNotNull(fieldName));
		return this;
	}
	
	/**
	 * Adds a "EXISTS" condition.
	 *
	 * @param subquery is the whole sub query for the exists condition
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder exists(String subquery) {
		filter.add(CxfCriteriaInfo.createExists(subquery));
		return this;
	}
	
	/**
	 * Adds a "NOT EXISTS" condition.
	 *
	 * @param subquery is the whole sub query for the exists condition
	 * @return the criteria builder.
	 */
	public CxfCriteriaBuilder notExists(String subquery) {
		filter.add(CxfCriteriaInfo.createNotExists(subquery));
		return this;
	}
	
	/**
	 * Builds a criteria builder from a string serialized in JSON format.
	 *
	 * @param serializedFilter is the criteria builder serialized.
	 * @return the deserialized criteria builder.
	 * @throws CxfException if the serialized filter cannot be read.
	 */
	public static CxfCriteriaBuilder loadFromJSON(String serializedFilter) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[loadFromJSON]");
		}
		
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
		
		// Empty input yields an empty builder rather than an error.
		if (CxfJavaUtils.isValeurVide(serializedFilter)) {
			return filter;
		}
		
		try {
			JSONArray jsonArray = new JSONArray(serializedFilter);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				// Each element needs fieldName, operator and type; a missing key throws and the
				// whole load fails as a CxfException.
				String fieldName = jsonObject.getString("fieldName");
				String operator = jsonObject.getString("operator");
				int type = jsonObject.getInt("type");
				
				// Default is adding a criteria
				if (jsonObject.has("value")) {
					if (CxfSharedUtils.DataType.STRING.equals(type)) {
						filter.add(new CxfCriteriaInfo(fieldName, operator, jsonObject.getString("value")));
					} else if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
						filter.add(new CxfCriteriaInfo(fieldName, operator, Integer.valueOf(jsonObject.getInt("value"))));
					} else if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
						filter.add(new CxfCriteriaInfo(fieldName, operator, Double.valueOf(jsonObject.getDouble("value"))));
					} else if (
							CxfSharedUtils.DataType.DATE.equals(type) 
							|| CxfSharedUtils.DataType.DATETIME.equals(type)) {
						// Dates travel as epoch milliseconds, matching getTime() in toJSON.
						filter.add(new CxfCriteriaInfo(fieldName, operator, new Date(jsonObject.getLong("value"))));
					} 
				} else if ("_".equals(fieldName) && "(".equals(operator)) {
					filter.openBracket();
				} else if ("_".equals(fieldName) && ")".equals(operator)) {
					filter.closeBracket();
				} else if ("_".equals(fieldName) && "and".equals(operator)) {
					filter.and();
				} else if ("_".equals(fieldName) && "or".equals(operator)) {
					filter.or();
				} else {
					// Any other valueless entry becomes a criterion with an empty string value.
					filter.add(new CxfCriteriaInfo(fieldName, operator, ""));
				}
			}
		} catch (Exception ex) {
			logger.error("[loadFromJSON] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}
		
		return filter;
	}
	
	/**
	 * Build a JSON representation of the criteria builder.
	 *
	 * @return the filter as JSON serialized string.
	 */
	public String toJSON() {
		if (logger.isDebugEnabled()) logger.debug("[toJSON]");
		
		try {
			JSONArray array = new JSONArray();
			
			for (int i = 0; i < filter.size(); i++) {
				CxfCriteriaInfo criteriaInfo = filter.get(i);
				JSONObject jsonCriteria = new JSONObject();
				
				jsonCriteria.put("fieldName", criteriaInfo.getFieldName());
				jsonCriteria.put("operator", criteriaInfo.getOperator());
				jsonCriteria.put("type", criteriaInfo.getType());
				
				// Null values are written without a "value" key, so loadFromJSON reads them back
				// through the valueless branches.
				if (criteriaInfo.getSQLValue() != null) {
					if (criteriaInfo.isValueAString()) {
						jsonCriteria.put("value", (String)criteriaInfo.getSQLValue());
					} else if (criteriaInfo.isValueAnInteger()) {
						jsonCriteria.put("value", ((Number)criteriaInfo.getSQLValue()).intValue());
					} else if (criteriaInfo.isValueADate()) {
						jsonCriteria.put("value", ((Date)criteriaInfo.getSQLValue()).getTime());
					} else if (criteriaInfo.isValueADouble()) {
						jsonCriteria.put("value", ((Number)criteriaInfo.getSQLValue()).doubleValue());
					}
				}
				
				// Index i matches the filter position, so the token order survives the round trip.
				array.put(i, jsonCriteria);
			}
			
			return array.toString();
		} catch (JSONException e) {
			logger.error("[toJSON] " + e.getMessage());
			// Returns null on failure instead of throwing; callers must handle null.
			return null;
		}
	}
	
	/**
	 * Add a JPA parameter.
	 *
	 * @param paramName the param name.
	 * @param paramValue the param value.
	 */
	public void addParam(String paramName, Object paramValue) {
		params.put(paramName, paramValue);
	}
	
	/**
	 * Gets the JPA param names.
	 *
	 * @return the JPA param names.
	 */
	public Set<String> getParams() {
		// Returns the live key set of the map, not a copy.
		return params.keySet();
	}
	
	/**
	 * Gets the JPA param value for a param name.
	 *
	 * @param paramName the param name.
	 * @return the JPA param value.
	 */
	public Object getParam(String paramName) {
		return params.get(paramName);
	}
}
