/*
 * Builds native SQL for a dynamic table whose rows come from a mapping text (ID, FROM and WHERE
 * parts in tableInfo), then turns each result row into a CxuDynamicTableInfo. doCreateQueryString
 * replaces each field name with that field's SQL formula. doCreateQuery runs the string as a
 * native query, and doGetList and doGetFirst convert the Object[] rows. The mapping and the
 * name-to-formula caches are built on first use and kept for the object's lifetime. Selecting the
 * bare alias gives columns in the same id-then-fields order that convertEntityToInfo reads.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class CxuMappedTableBusiness extends CxuDynamicTableBusiness {

	protected static Logger logger = Logger.getLogger(CxuMappedTableBusiness.class);

	/**
	 * Splits the text on ";". A token that does not start with ID=, FROM= or WHERE= is appended,
	 * with its ";", to the current part, so semicolons inside an expression survive. Example:
	 * "ID=t.id;FROM=tab t;WHERE=a=1;b" gives ID "t.id", FROM "tab t" and WHERE "a=1;b".
	 */
	static class MappingDescription {
		private final String FROM = "FROM";
		private final String WHERE = "WHERE";
		private final String ID = "ID";
		final Map<String, String> values = new HashMap<String, String>();

		MappingDescription(String mappingDescription) {
			String[] mapping = mappingDescription.split(";");
			String key = null;
			String value = null;
			for (String token : mapping) {
				// Keys are matched after trimming. The value starts after the first "=" and is not
				// trimmed. Each new key first stores the part collected so far.
				if (token.trim().startsWith("ID=")) {
					put(key, value);
					key = ID;
					value = token.substring(token.indexOf("=") + 1);
				} else if (token.trim().startsWith("FROM=")) {
					put(key, value);
					key = FROM;
					value = token.substring(token.indexOf("=") + 1);
				} else if (token.trim().startsWith("WHERE=")) {
					put(key, value);
					key = WHERE;
					value = token.substring(token.indexOf("=") + 1);
				} else {
					value +=  ";" + token;
				}	
			}
			// Stores the last part, since no later key flushes it.
			put(key, value);
		}


		public String getSELECT() {return values.get(FROM);}
		public String getWHERE() {return values.get(WHERE);}
		public String getID() {return values.get(ID);}

		/**
		 * A null key is ignored, so any text before the first recognised key is dropped.
		 */
		private void put(String key, String value) {
			if (key != null) {
				values.put(key, value);
			}
		}


	}

	/**
	 * Parsed once and reused, so a later change to tableInfo's mapping text is not seen by this
	 * instance.
	 */
	private MappingDescription mappingDescription = null;
	public MappingDescription getMappingDescription() {
		if(mappingDescription == null)  {
			mappingDescription = new MappingDescription(tableInfo.getMappingDescription());
		}
		return mappingDescription;
	}


	public CxuMappedTableBusiness(CxfBusinessContext context, Integer tableId) throws CxfException {
		super(context, tableId, true);
	}

	// ##################
	// Queries

	@Override
	public String doCreateQueryString(String entityName, String orderBy, String selectColumns, String groupByColumns,
			String joinJPQL,  String joinAlias, CxfCriteriaBuilder whereFilter, String alias, boolean withParams) throws CxfException {
		// Only references written as alias plus "." are resolved through the field formulas.
		if (alias == null) {alias = "obj";}
		String aliasStartWith = alias + ".";
		StringBuilder sbQuery = new StringBuilder("SELECT ");
		// Selecting the bare alias, e.g. "obj", emits the ID expression and then every field
		// formula in tableInfo order.
		if (alias.equalsIgnoreCase(selectColumns.trim())) {
			sbQuery.append(getMappingDescription().getID());
			for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
				sbQuery.append(", ");
				sbQuery.append(fieldInfo.getFormula());
			}
		} else {
			// Each comma-separated column is rewritten separately. A "distinct " prefix and a
			// count( or sum( wrapper, with an optional inner "distinct ", are kept around the
			// formula. Example: "count(distinct obj.code)" becomes "count(distinct <formula of
			// code>)".
			String[] columns = selectColumns.split(",");
			for (int i = 0; i < columns.length; i++) {
				String colProperty = columns[i].trim();
				if (i > 0) { sbQuery.append(","); }
				if (colProperty.startsWith(aliasStartWith)) {
					sbQuery.append(getFieldsFormula().get(colProperty.substring(aliasStartWith.length())));
				} else {
					if (colProperty.startsWith("distinct ")) {
						sbQuery.append("distinct ");
						columns[i] = colProperty.substring("distinct ".length());
						columns[i] = columns[i].trim();
					}
					if((colProperty.startsWith("count(") || colProperty.startsWith("sum("))
							&& colProperty.endsWith(")")) {
						sbQuery.append(colProperty.substring(0, colProperty.indexOf("(") + 1));
						columns[i] = colProperty.substring(colProperty.indexOf("(") + 1);
						columns[i] = columns[i].substring(0, columns[i].length() - 1).trim();
						if (columns[i].startsWith("distinct ")) {
							sbQuery.append("distinct ");
							columns[i] = columns[i].substring("distinct ".length()).trim();
						}
					}
					if (columns[i].startsWith(aliasStartWith)) {
						sbQuery.append(getFieldsFormula().get(columns[i].substring(aliasStartWith.length())));
					} else {
						sbQuery.append("1");	//Cas pour [count(Objet).codeOEM] TODO vérifier si on ne peut pas faire mieux
					}
					if((colProperty.startsWith("count(") || colProperty.startsWith("sum("))
							&& colProperty.endsWith(")")){
						sbQuery.append(")");
					}
				}
			}
		}
		sbQuery.append(" FROM ").append(getMappingDescription().getSELECT());
		if(CxfJavaUtils.isValeurNonVide(getMappingDescription().getWHERE())) {
			sbQuery.append(" WHERE ").append(getMappingDescription().getWHERE());
		}
		// Criteria follow the mapping WHERE. When that clause exists, they are wrapped in "AND
		// (...)" so an OR among them cannot loosen the mapped condition.
		if (whereFilter.size() > 0) {
			if(CxfJavaUtils.isValeurVide(getMappingDescription().getWHERE())) {
				sbQuery.append(" WHERE ");
			} else {
				sbQuery.append(" AND (");
			}
			// Operator entries supply the connectors between conditions. Other entries become
			// formula, SQL operator and value, where the value is appended directly, after a
			// space, or as a positional " ?" bound in criteria order.
			for (CxfCriteriaInfo ligne : whereFilter.get()) {
				if (ligne.isOperator()) {
					sbQuery.append(" ");
					sbQuery.append(ligne.getOperator());
					sbQuery.append(" ");
				} else {
					sbQuery.append(getFieldsFormula().get(ligne.getFieldName()));
					sbQuery.append(" ");
					sbQuery.append(ligne.getSQLOperator());
					if(ligne.isFieldDependent()) {
						sbQuery.append(ligne.getSQLValue());
					} else if (ligne.isValueAnExpression()) {
						sbQuery.append(" ").append(String.valueOf(ligne.getSQLValue()));
					} else if (ligne.hasParameter()) {
						sbQuery.append(" ?");
					}
				}
			}
			if(CxfJavaUtils.isValeurNonVide(getMappingDescription().getWHERE())) {
				sbQuery.append(")");
			}
		}
		// Group-by names lose the alias prefix before lookup, so "obj.code" and "code" give the
		// same formula.
		if (CxfJavaUtils.isValeurNonVide(groupByColumns)) {
			sbQuery.append(" group by ");
			String[] groupBys = groupByColumns.split(",");
			for (int i = 0; i < groupBys.length; i++) {
				if (i > 0) { sbQuery.append(","); }
				groupBys[i] = groupBys[i].trim();
				if (groupBys[i].startsWith(aliasStartWith)) {
					groupBys[i] = groupBys[i].substring(aliasStartWith.length());
				}
				sbQuery.append(getFieldsFormula().get(groupBys[i]));
			}
		}
		// Each sort entry is split on spaces. Only an "asc" or "desc" second word is copied, so
		// "code desc" gives the code formula followed by " desc".
		if (CxfJavaUtils.isValeurNonVide(orderBy)) {
			sbQuery.append(" order by ");
			String[] tris = doGetOrderByFields(orderBy);
			for (int i = 0; i < tris.length; i++) {
				if (i > 0) { sbQuery.append(","); }
				tris[i] = tris[i].trim();
				String[] tri = tris[i].split(" ");
				sbQuery.append(getFieldsFormula().get(tri[0]));
				if (tri.length > 1 && ("asc".equalsIgnoreCase(tri[1]) || "desc".equalsIgnoreCase(tri[1]))) {sbQuery.append(" ").append(tri[1]);}
			}
		}

		return sbQuery.toString();
	}

	@Override
	public javax.persistence.Query doCreateQuery(String queryString) {
		return getEM().createNativeQuery(queryString);
	}

	@Override
	protected List<CxuDynamicTableInfo> doGetList(javax.persistence.Query nativeQuery) throws CxfException{
		if (logger.isDebugEnabled()) {logger.debug("[doGetList]");}
		try {
			List<CxuDynamicTableInfo> result = new ArrayList<CxuDynamicTableInfo>();
			List<String> fields = new ArrayList<String>();
			fields.add("id");
			for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
				fields.add(fieldInfo.getNameAPP());
			}
			// Any exception while running or converting is logged and rethrown through
			// convertToCxfException.
			List<?> rawResult = nativeQuery.getResultList();
			if (logger.isDebugEnabled()) {logger.debug(new StringBuilder("[doGetList] Return no of lines : ").append(rawResult.size()).toString());}
			for (Object row : rawResult) {
				result.add(convertEntityToInfo(row));
			}
			return result;
		} catch (Exception ex) {
			logger.error(new StringBuilder("[doGetList] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}
	}

	@Override
	protected CxuDynamicTableInfo doGetFirst(javax.persistence.Query nativeQuery) throws CxfException{
		if (logger.isDebugEnabled()) {logger.debug("[doGetFirst]");}
		try {
			// Capping at one row lets getSingleResult succeed when several rows match. An empty
			// result returns null, and other exceptions propagate.
			nativeQuery.setMaxResults(1);
			return convertEntityToInfo(nativeQuery.getSingleResult());
		} catch (NoResultException e) {
			logger.debug("[doGetFirst] Return null");
			return null;
		}
	}

	// ##################
	// Misc 
	private CxuDynamicTableInfo convertEntityToInfo(Object row) throws CxfException {
		// Reads the row by position against getFields(): index 0 is the id and index i is the i-th
		// tableInfo field. Null columns are left unset, and the id must be a Number.
		CxuDynamicTableInfo info = new CxuDynamicTableInfo();
		Object[] rec = (Object[]) row;
		for (int i = 0; i < this.getFields().size(); i++) {
			if (rec[i] != null) {
				info.set(this.getFields().get(i), rec[i], rec[i].getClass());
			}
		}
		info.setId(((Number)rec[0]).intValue());
		return info;
	}

	private List<String> cachedFields;
	/**
	 * Maps each field name, plus "id" (the mapping's ID expression), to its SQL formula.
	 */
	private Map<String, String> cachedFieldsFormula;
	private List<String> getFields() {
		if (cachedFields == null) {
			initFieldsCache();
		}
		return cachedFields;
	}

	/**
	 * Fills both caches in one pass so they agree. If two fields share a name, the list keeps both
	 * but the map keeps the later formula.
	 */
	private void initFieldsCache() {
		cachedFields = new ArrayList<String>();
		cachedFieldsFormula = new HashMap<String, String>();
		cachedFields.add("id");
		cachedFieldsFormula.put("id", getMappingDescription().getID());
		for(CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
			cachedFields.add(fieldInfo.getNameAPP());
			cachedFieldsFormula.put(fieldInfo.getNameAPP(), fieldInfo.getFormula());
		}
	}

	private Map<String, String> getFieldsFormula() {
		if(cachedFieldsFormula == null) {
			initFieldsCache();
		}
		return cachedFieldsFormula;
	}



}
