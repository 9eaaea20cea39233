/*
 * Applies override records stored as JSON text onto the in-memory table and field descriptions
 * held by the session's database config, and then applies auto-numbering formulas to fields.
 * loadOverrides first calls loadConfig on the database config and then walks every override
 * record. Each record can change one field's flags, default value, validators and required
 * condition, or replace the whole index list of its table. It then gives each field named by an
 * auto-numbering record that record's formula as its default formula. getDbTableDesc and
 * afterOverrideRemoved both run loadOverrides before they read table descriptions, so what they
 * return reflects the stored overrides at the time of the call.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsOverridesDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.mapping.XMLTableIndex;
import com.jalreria.framework.business.dao.validators.CxfValidators;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.jalreria.framework.shared.info.CxsOverridesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class CxsOverridesBusiness extends CxfBaseBusiness<CxsOverridesInfo> implements CxsOverridesDAO {
	protected static Logger logger = Logger.getLogger(CxsOverridesBusiness.class);

	/**
	 * Load CxsOverridesInfo object business context
	 * 
	 * @see CxfBusinessContext
	 */
	public CxsOverridesBusiness(CxfBusinessContext context) {
		super(context, CxsOverridesInfo.class);
	}

	@Override
	protected void doCopyTransientProperties(CxsOverridesInfo srcObjInfo, CxsOverridesInfo destObjInfo) {
		// The characteristics string holds the JSON override text, and it is carried across here
		// because the base copy treats it as transient.
		destObjInfo.setCharacteristics(srcObjInfo.getCharacteristics());
	}

	public void loadOverrides() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[loadOverrides]");
		try {
			/*--- Tables Overrides ---*/
			getSessionContext().getSchemaContext().getDatabaseConfig().loadConfig();
			for (CxsOverridesInfo cxsOverridesInfo : getList()) {
				// Each record has its own try block, so a malformed JSON string or a wrongly typed
				// key only skips the rest of that record with a warning. Keys already applied to
				// the field stay applied.
				try {
					XMLTable xmlTable = getSessionContext().getSchemaContext().getDatabaseConfig().getTable(cxsOverridesInfo.getObjectName());
					// A record whose object name matches no table is ignored. A record whose
					// property matches no field is also ignored, and that includes its idx key.
					if (xmlTable != null) {
						JSONObject jsonObject = new JSONObject(cxsOverridesInfo.getCharacteristics());
						XMLTableField xmlTableField = xmlTable.getField(cxsOverridesInfo.getProperty());

						if (xmlTableField != null) {
							// Every key is optional, and any absent key leaves that setting of the
							// field unchanged.
							if (jsonObject.has("upp"))
								xmlTableField.setUppercase(jsonObject.getBoolean("upp"));
							if (jsonObject.has("isReq"))
								xmlTableField.setRequired(jsonObject.getBoolean("isReq"));
							if (jsonObject.has("dec"))
								xmlTableField.setDecimals(jsonObject.getInt("dec"));

							if (jsonObject.has("dValue"))
								xmlTableField.setDefaultValue(jsonObject.getString("dValue"));

							if (jsonObject.has("valid"))
								CxfValidators.loadFromJSON(jsonObject.getString("valid"), xmlTableField);

							if (jsonObject.has("reqCond"))
								xmlTableField.setRequiredCondition(jsonObject.getString("reqCond"));
							// The idx key replaces the index list of the entire table, not just
							// one field's. Its value is itself a JSON array string, for example
							// [{"n":"IDX_A","f":"a,b"}]. If an entry lacks n or f, the exception
							// leaves the table with only the indexes added before that entry.
							if (jsonObject.has("idx")) {
								xmlTable.getIndexes().clear();
								JSONArray jsonIndexes = new JSONArray(jsonObject.getString("idx"));
								for (int i = 0; i < jsonIndexes.length(); i++) {
									JSONObject jsonIndex = jsonIndexes.getJSONObject(i);
									XMLTableIndex xmlIndex = new XMLTableIndex();
									xmlIndex.setName(jsonIndex.getString("n"));
									xmlIndex.setFields(jsonIndex.getString("f"));
									if (jsonIndex.has("nn"))
										xmlIndex.setNotNullFields(jsonIndex.getString("nn"));
									xmlTable.getIndexes().add(xmlIndex);
								}
							}
						}
					}
				} catch (Exception e) {
					logger.warn("[loadOverrides] " + e.getMessage());
				}
			}

			/*--- Numerotation auto Overrides ---*/
			List<CxsNumerotationAutoInfo> overridesNumAuto = new CxsNumerotationAutoBusiness(this.getBusinessContext()).getList();
			for (CxsNumerotationAutoInfo numerotationAutoInfo : overridesNumAuto) {
				// The field name is split at its first dot, so "Order.number" gives the table
				// "Order" and the property "number". A name with no dot makes substring throw, and
				// the outer catch then fails the whole call.
				String objectName = numerotationAutoInfo.getFieldName().substring(0, numerotationAutoInfo.getFieldName().indexOf('.'));
				String property = numerotationAutoInfo.getFieldName().substring(objectName.length() + 1);
				XMLTableField fieldDesc = getSessionContext().getSchemaContext().getDatabaseConfig().getField(objectName, property);
				if (fieldDesc != null)
					fieldDesc.setDefaultFormula(numerotationAutoInfo.getFormula());
			}

		} catch (Exception ex) {
			logger.error("[loadOverrides] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public CxuTableDescInfo getDbTableDesc(String objectName) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[getDbTableDesc]");
		try {
			/*--- Load Overrides ---*/
			this.loadOverrides();

			// An unknown object name makes getTable return null, and the resulting exception is
			// converted into a CxfException.
			return getSessionContext().getSchemaContext().getDatabaseConfig().getTable(objectName).getAsClientDesc();
		} catch (Exception ex) {
			logger.error("[getDbTableDesc] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public List<CxuTableDescInfo> afterOverrideRemoved() throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[afterOverrideRemoved]");
		try {
			// Overrides are reapplied first, and then a client description is built for every
			// table in the config.
			loadOverrides();
			List<CxuTableDescInfo> result = new ArrayList<>();
			for (XMLTable aXmlTable : getSessionContext().getSchemaContext().getDatabaseConfig().getTables())
				result.add(aXmlTable.getAsClientDesc());
			return result;
		} catch (Exception ex) {
			logger.error("[afterOverrideRemoved] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

}
