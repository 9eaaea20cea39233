/*
 * Describes an action to run: an identifier, an optional title, and an optional Parameters bundle
 * made of a record, an advanced criteria and string parameters. The click handlers below publish
 * these objects on the event bus as "doMainAction". Constructors that take only an identifier, or
 * an identifier and a title, leave the bundle null, so getParameters returns null for them. When
 * no title is set, getTitle derives one from the identifier through translation.
 */
package com.jalreria.framework.client.menus;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfHashMap;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;

import java.util.Map;

public class CXMainAction {

	/**
	 * A CXMainAction parameters . Useful to pass additional parameters
	 * to a CXMainAction
	 */
	public static class Parameters {
		private Record record;
		private AdvancedCriteria criteria;
		private Map<String, String> params;

		public Parameters(Record record, AdvancedCriteria criteria, String defaultParam) {
			this.record = record;
			this.criteria = criteria;
			if (defaultParam != null) {
				// A single string without "=" becomes a flag mapped to "true", so "readOnly" gives
				// {readOnly=true}, while "mode=edit" gives {mode=edit}; a null string leaves
				// params null.
				if (defaultParam.indexOf("=") == -1)
					params = new CxfHashMap(defaultParam, "true");
				else {
					String[] arrParams = defaultParam.split("=");
					params = new CxfHashMap(arrParams[0], arrParams[1]);
				}

			}

		}

		public Parameters(Map<String, String> parParams) {
		
			this.record = null;
			this.criteria =  null;
			// Record and criteria stay null; only the given string parameters are kept.
			this.params = new CxfHashMap().addAll(parParams);
			

		}

		public Parameters(Record record, Map<String, String> parParams) {
		
			this.record = record;
			this.criteria =  null;
			this.params = new CxfHashMap().addAll(parParams);
			

		}

		public Record getRecord() {
			return record;
		}

		public AdvancedCriteria getCriteria() {
			return criteria;
		}

		public String getFirstParam() {
			// A null map, which a null default param produces, makes every getter here return null
			// instead of failing.
			if (params == null)
				return null;
			// For a map built from a single default param, this is that param's key.
			return params.keySet().iterator().next();
		}
		
		public String getParam(String paramName) {
			if (params == null)
				return null;
			return params.get(paramName);
			 
		}

		public Map<String, String> getAllParams() {
			if (params == null)
				return null;
			return params;

		}

	}

	private String actionID;
	private String title;
	private Parameters params;

	public CXMainAction(String actionID) {
		this.actionID = actionID;
	}

	public CXMainAction(String actionID, Record record) {
		this.actionID = actionID;
		// Only the record is kept; with a null default param, the parameter map stays null.
		this.params = new Parameters(record, null, null);
	}

	public CXMainAction(String actionID, Record record, Map<String, String> openParams) {
		this.actionID = actionID;

		this.params = new Parameters(record, openParams);
	}

	public CXMainAction(String actionID, Record record, String openParam) {
		this.actionID = actionID;
		this.params = new Parameters(record, null, openParam);
	}

	public CXMainAction(String actionID, String title) {
		super();
		this.actionID = actionID;
		this.title = title;
	}

	public CXMainAction(String actionID, String title, String param) {
		super();
		this.actionID = actionID;
		this.title = title;
		this.params = new Parameters(null, null, param);
	}

	public CXMainAction(String actionID, String title, String param, AdvancedCriteria criteria) {
		super();
		this.actionID = actionID;
		this.title = title;
		this.params = new Parameters(null, criteria , param);
	}

	/**
	 * L'ActionID associé.
	 */
	public String getActionID() {
		return actionID;
	}

	public Parameters getParameters() {
		return params;
	}

	/**
	 * Retourne le titre associé à l'action. Si aucun assigné, on tente la traduction
	 * du actionID.
	 * 
	 * @return le titre de l'action
	 */
	public String getTitle() {
		if (title != null) {
			return title;
		} else if (actionID.indexOf('.') != -1) {
			// identifiant composé (ex. goto.xxx) : traduction du préfixe
			return CxfTraductClient.getString(actionID.substring(0, actionID.indexOf('.')));
		} else {
			// A plain identifier with no dot is used whole as the translation key.
			return CxfTraductClient.getString(actionID);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
