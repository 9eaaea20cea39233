/*
 * Client-side data source for override records, copying between grid Records and CxsOverridesInfo
 * objects. On the way to the info object, the separate characteristic attributes on the record are
 * packed into one JSON string in the characteristics attribute. On the way back, that string is
 * unpacked into the individual attributes. One lazily created instance is shared through
 * getInstance, and the nested Factory can destroy and clear it. After an add or update the server
 * recomputes the table description for the record's object name, after a remove for all tables,
 * and each returned description is stored and its data source reset when a factory exists.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class CxsOverridesDS extends CxfGenericGwtRpcDataSource<CxsOverridesInfo, CxsOverridesServiceAsync> 
{
	public static final String OVR_ID = "cxsOvr_id";
	public static final String OVR_OBJECTNAME = "cxsOvr_objectName";
	public static final String OVR_PROPERTY = "cxsOvr_property";
	public static final String OVR_CHARACTERISTICS = "cxsOvr_characteristics";
	public static final String OVR_COMPLETE_NAME = "cxsOvr_completeName";
	/**
	 * The seven attributes from here down are not carried one by one in the info object:
	 * implodeCharacteristics packs them into OVR_CHARACTERISTICS and explodeCharacteristics
	 * restores them.
	 */
	public static final String OVR_CARACT_UPPERCASE = "cxsOvr_uppercase";
	public static final String OVR_CARACT_REQUIRED = "cxsOvr_required";
	public static final String OVR_CARACT_DECIMALS = "cxsOvr_decimals";
	public static final String OVR_CARACT_DEFAULT = "cxsOvr_defaultValue";
	public static final String OVR_CARACT_REQUIRED_CONDITION = "cxsOvr_requiredCondition";
	public static final String OVR_CARACT_VALIDATORS = "cxsOvr_validators";
	public static final String OVR_CARACT_INDEXES = "cxsOvr_indexes";

	
	/**
	 * Shared instance: null until the first getInstance call, and null again after
	 * Factory.resetDS.
	 */
	private static CxsOverridesDS instance;
	public static CxsOverridesDS getInstance() 
	{
		// After a reset, the next call builds a fresh instance with the same id, which regenerates
		// its fields from the current table description.
		if (instance == null) 
			instance = new CxsOverridesDS("cxsOverridesDS");
		return instance;
	}

	protected CxsOverridesDS(String id) 
	{
		super(id);
		// Fields come from the description of the "cxsOverrides" object and are fixed for the life
		// of this instance.
		setTableFields(generateAllFields());
	}


	public static List<DataSourceField> generateAllFields() 
	{
		// Only the map's values are kept, in the map's iteration order.
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsOverrides");
		return new ArrayList<>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsOverridesInfo to) 
	{
		if (from == null || to == null)
			return;
		// The id is copied only when the attribute is present, so a record not yet saved leaves
		// the info object's id untouched.
		if (from.getAttributeAsString(OVR_ID) != null)
			to.setId(from.getAttributeAsInt(OVR_ID));
	}

	@Override
	public void copyTableOnly(Record from, CxsOverridesInfo to) 
	{
		if (from == null || to == null)
			return;

		if (from.getAttributeAsString(OVR_ID) != null)
			to.setId(from.getAttributeAsInt(OVR_ID));
		to.setObjectName(from.getAttributeAsString(OVR_OBJECTNAME));
		to.setProperty(from.getAttributeAsString(OVR_PROPERTY));
		// This must run before the next line, because it rewrites OVR_CHARACTERISTICS on the
		// source record from the individual attributes, so the source Record is changed too.
		implodeCharacteristics(from);
		to.setCharacteristics(from.getAttributeAsString(OVR_CHARACTERISTICS));
	}

	@Override
	public void copyTableMini(CxsOverridesInfo from, Record to) 
	{
		if (from == null || to == null)
			return;
		to.setAttribute(OVR_ID, from.getId());
	}

	@Override
	public void copyTableOnly(CxsOverridesInfo from, Record to) 
	{
		if (from == null || to == null)
			return;

		to.setAttribute(OVR_ID, from.getId());
		to.setAttribute(OVR_OBJECTNAME, from.getObjectName());
		to.setAttribute(OVR_PROPERTY, from.getProperty());
		// The complete name is only written to the record and is never read back by
		// copyTableOnly(Record, CxsOverridesInfo).
		to.setAttribute(OVR_COMPLETE_NAME, from.getCompleteName());
		to.setAttribute(OVR_CHARACTERISTICS, from.getCharacteristics());
		// This runs after the characteristics attribute is set, because it parses that attribute.
		explodeCharacteristics(to);
	}

	@Override
	public CxsOverridesInfo getNewDataObjectInstance() 
	{
		return new CxsOverridesInfo();
	}
	
	@Override
	public CxsOverridesServiceAsync getServiceAsync() 
	{
		return GWT.create(CxsOverridesService.class);
	}

	@Override
	public String getCxObjectName() 
	{
		return "cxsOverrides";
	}

	@Override
	public String getCxPKAttribute() 
	{
		return OVR_ID;
	}
	
	@Override
	public String getCxTitleAttribute() 
	{
		return OVR_COMPLETE_NAME;
	}
	
	@Override
	public String getCxRechAttribute() 
	{
		// The search attribute is the comma-joined pair "cxsOvr_objectName,cxsOvr_property".
		return OVR_OBJECTNAME+","+OVR_PROPERTY;
	}


	@Override
	public ListGridRecord getNewRecordInstance()
	{
		return new ListGridRecord();
	}
	

	// ----------------------------------------------------------------
	// Factory pour création de l'instance si nécessaire
	// ----------------------------------------------------------------
	public static class Factory implements IDSFactory
	{
		@Override
		public void resetDS() 
		{
			// Does nothing when no instance exists; otherwise destroys it and clears the field so
			// the next getDS rebuilds it.
			if(instance == null)
				return;
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS()
		{
			return getInstance();
		}
	}
	
	/**
	 * Only attributes that are present become JSON keys, for example uppercase "1" and decimals
	 * "2" with the rest null give {"upp":true,"dec":2}.
	 */
	private void implodeCharacteristics(Record record)
	{
		JSONObject json_caract = new JSONObject();
		
		// Tous les champs ne sont pas effectivement obligatoires
		if(record.getAttribute(OVR_CARACT_UPPERCASE) != null)
			json_caract.put("upp", JSONBoolean.getInstance("1".equals(record.getAttributeAsString(OVR_CARACT_UPPERCASE))));
		// For both flags only the string "1" gives true; any other non-null value is stored as
		// false.
		if(record.getAttribute(OVR_CARACT_REQUIRED) != null)
			json_caract.put("isReq", JSONBoolean.getInstance("1".equals(record.getAttributeAsString(OVR_CARACT_REQUIRED))));
		// An empty decimals string is skipped; any other value goes to Integer.parseInt, which
		// throws NumberFormatException on non-numeric text.
		if(record.getAttribute(OVR_CARACT_DECIMALS) != null && !record.getAttribute(OVR_CARACT_DECIMALS).isEmpty())
			json_caract.put("dec", new JSONNumber(Integer.parseInt(record.getAttributeAsString(OVR_CARACT_DECIMALS))));
		if(record.getAttribute(OVR_CARACT_DEFAULT) != null)
			json_caract.put("dValue", new JSONString(record.getAttributeAsString(OVR_CARACT_DEFAULT)));
		if(record.getAttribute(OVR_CARACT_VALIDATORS) != null)
			json_caract.put("valid", new JSONString(record.getAttributeAsString(OVR_CARACT_VALIDATORS)));
		if(record.getAttribute(OVR_CARACT_REQUIRED_CONDITION) != null)
			json_caract.put("reqCond", new JSONString(record.getAttributeAsString(OVR_CARACT_REQUIRED_CONDITION)));
		if(record.getAttribute(OVR_CARACT_INDEXES) != null)
			json_caract.put("idx", new JSONString(record.getAttributeAsString(OVR_CARACT_INDEXES)));

		// An object with no keys is stored as an empty string, not as "{}".
		record.setAttribute(OVR_CHARACTERISTICS, json_caract.size() > 0 ? json_caract.toString() : "");
	}

	/**
	 * Reverses implodeCharacteristics by reading OVR_CHARACTERISTICS and setting each
	 * characteristic attribute whose key is present.
	 */
	private void explodeCharacteristics(Record record)
	{
		// Initialisation des champs non automatiquement pris en compte
		// par la désérialisation JSON
		record.setAttribute(OVR_CARACT_UPPERCASE, "0");
		// The two flags and the decimals are reset first, so they read "0", "0" and 0 when the
		// JSON is empty or lacks their keys. Default, validators, condition and indexes keep
		// whatever value the record already had.
		record.setAttribute(OVR_CARACT_REQUIRED, "0");
		record.setAttribute(OVR_CARACT_DECIMALS, 0);

		String json_data = record.getAttributeAsString(OVR_CHARACTERISTICS);
		// A null or empty string stops here, after the defaults are set.
		if (json_data == null || json_data.isEmpty())
			return;
		
		try
		{
			// Any exception from here on, including one from a value of an unexpected JSON type,
			// ends up in the catch below, which ignores it. Attributes set before that point are
			// kept.
			JSONValue jsonValue = JSONParser.parseStrict(json_data);
			if(jsonValue != null)
			{
				JSONObject json_caract = jsonValue.isObject();
				if(json_caract.containsKey("upp"))
					record.setAttribute(OVR_CARACT_UPPERCASE, json_caract.get("upp").isBoolean().booleanValue()?"1":"0");
				if(json_caract.containsKey("isReq"))
					record.setAttribute(OVR_CARACT_REQUIRED, json_caract.get("isReq").isBoolean().booleanValue()?"1":"0");
				if(json_caract.containsKey("dec"))
					record.setAttribute(OVR_CARACT_DECIMALS, (int)json_caract.get("dec").isNumber().doubleValue());
				if(json_caract.containsKey("dValue"))
					record.setAttribute(OVR_CARACT_DEFAULT, json_caract.get("dValue").isString().stringValue());
				if(json_caract.containsKey("valid"))
					record.setAttribute(OVR_CARACT_VALIDATORS, json_caract.get("valid").isString().stringValue());
				if(json_caract.containsKey("reqCond"))
					record.setAttribute(OVR_CARACT_REQUIRED_CONDITION, json_caract.get("reqCond").isString().stringValue());
				if(json_caract.containsKey("idx"))
					record.setAttribute(OVR_CARACT_INDEXES, json_caract.get("idx").isString().stringValue());
			}
		}
		catch (Exception e)
		{
			// Exception levée si problème de décodage JSON, mais non géré
		}
	}
	
	// Après la modification d'une surcharge, il faut recharger les tables associées
	@Override
    protected void doProcessResponseAfterAdd(DSRequest request, DSResponse response, Record rec)
	{
		// Only the table named by the saved record's object name is recomputed.
		reloadDataSource(rec.getAttribute(OVR_OBJECTNAME));
	}
	@Override
    protected void doProcessResponseAfterUpdate(DSRequest request, DSResponse response, Record rec)
	{
		reloadDataSource(rec.getAttribute(OVR_OBJECTNAME));
	}
	@Override
    protected void doProcessResponseAfterRemove(DSRequest request, DSResponse response, Record rec)
	{
		// A remove asks the server to recompute every table description, not just one.
		reloadAllDataSources();
	}

	/**
	 * Gestion du rechargement de la table concernée
	 */
	private void reloadDataSource(final String objectName)
	{
		// On success the new description is stored under the same object name, and that object's
		// data source is reset so its next getInstance rebuilds its fields from the new
		// description.
		getServiceAsync().afterOverrideChanged(objectName, new CxfAsyncCallback<CxuTableDescInfo>(false) 
		{
			@Override
			protected void doOnSuccess(CxuTableDescInfo result) 
			{
				CxfGwtRpcDataSource.setDbTablesDesc(objectName, result);
				IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
				// Réinitialisation de la DS associée, si une Factory existe
				if(dsFactory != null)
					dsFactory.resetDS();
			}
		});
	}
	private void reloadAllDataSources()
	{
		getServiceAsync().afterOverrideRemoved(new CxfAsyncCallback<List<CxuTableDescInfo>>(false)
		{
			@Override 
			protected void doOnSuccess(List<CxuTableDescInfo> result)
			{
				// Each description is stored and reset under its own object name, so the list may
				// cover any number of tables.
				for(CxuTableDescInfo cxuTableDescInfo : result)
				{
					CxfGwtRpcDataSource.setDbTablesDesc(cxuTableDescInfo.getObjectName(), cxuTableDescInfo);
					IDSFactory dsFactory = CxfDSUtils.getDSFactory(cxuTableDescInfo.getObjectName());
					// Réinitialisation de la DS associée, si une Factory existe
					if(dsFactory != null)
						dsFactory.resetDS();
				}
			}
		});
	}
}
