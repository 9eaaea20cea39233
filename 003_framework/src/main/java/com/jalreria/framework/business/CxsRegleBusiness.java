package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsRegleDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfDateUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.jalreria.framework.shared.info.CxsRegleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.quartz.CronExpression;

public class CxsRegleBusiness extends CxfBaseBusiness<CxsRegleInfo> implements CxsRegleDAO {

	/** Logger */
	protected static Logger logger = Logger.getLogger(CxsRegleBusiness.class);

	public CxsRegleBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsRegleInfo.class);
	}

	//--------------------------------------------------------------------------------------------------------------
	// Store evaluated rules
	//--------------------------------------------------------------------------------------------------------------
	
	private static Map<Integer, List<CacheEvaluatedRule>> cacheRules = new HashMap<Integer, List<CacheEvaluatedRule>>();
	
	private static class CacheEvaluatedRule{
		public int id;
		public String condition;
		public Map<String, String> actions;
	}
	
	/** A detail of the rule changed on database so the cache of its rule must be cleaned */
	static void clearCacheRules(CxsRegleDetailInfo detail) {
		cacheRules.remove(detail.getCxsRegle().getId());
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Execute rules when object is detected
	//--------------------------------------------------------------------------------------------------------------
	
	// When no rules exist, performance of executing rules doesn't need to be tested for every call
	// This map is filled lazily by a query, and updated when a rule is created, deleted or updated for an object
	private static class ObjectHasRegle {
		
		private static Map<String, Boolean> mapWhen = new HashMap<String, Boolean>();
		
		static void setHasRegles(String objName, int when) {
			String key = new StringBuilder(objName).append(".").append(when).toString();
			mapWhen.put(key, true);
		}
		
		static void resetHasRegles(String objName, int when) {
			String key = new StringBuilder(objName).append(".").append(when).toString();
			if(mapWhen.containsKey(key)) {
				mapWhen.remove(key);
			}
		}
		
		static boolean hasRegles(String objName, int when, CxfBusinessContext businessContext) throws CxfException {
			String key = new StringBuilder(objName).append(".").append(when).toString();
			if(!mapWhen.containsKey(key)) {
				CxsRegleBusiness regleBusiness = (CxsRegleBusiness)businessContext.getCachedBusinessObject("cxsRegle");
				mapWhen.put(key, regleBusiness.countForObject(objName, when) > 0);
			}
			return mapWhen.get(key);
		}
	}
	
	/**
	 * Execute rules when objects is changed or added to database
	 * Rules are executed only when objInfo object needs rules to be checked
	 * @param objInfo Object to be checked detect if rule condition is verified 
	 * @param objBusiness Business instance of object to be checked
	 * @return true if at least one rule was executed or false if no rules was executed
	 */
	public static boolean executeReglesIfRegistered(int when, Object objInfo, CxfBaseBusiness<?> objBusiness) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[executeReglesIfRegistered]");}
		
		// Make decision on rule registered
		if(!ObjectHasRegle.hasRegles(objBusiness.getObjectName(), when, objBusiness.getBusinessContext())) {
			return false;
		}

		CxsRegleBusiness regleBusiness = (CxsRegleBusiness)objBusiness.getCachedBusinessObject("cxsRegle");
		return regleBusiness.executeRegles(when, objInfo, objBusiness);
	}

	/**
	 * Count rules for the specified When condition for a object 
	 */
	public int countForObject(String objName, int when) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[countForObject]");}
		
		// Search rules for the current object and condition (0 = on create, 1 = on update, 2 = scheduled)
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder("objectName", objName);
		if(when == 0) {
			filter.and().equal("executeOnCreate", 1);
		} else if(when == 1) {
			filter.and().equal("executeOnUpdate", 1);
		} else if(when == 2) {
			filter.and().equal("executeScheduled", 1);
		} else {
			return 0;
		}
		return count(filter);
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Check objects
	//--------------------------------------------------------------------------------------------------------------
	
	/**
	 * Copy regles when duplicating objects
	 * On regles object the regles of ligne duplicated too
	 */
	@Override
	protected void doDuplicateValues(CxsRegleInfo fromObj, CxsRegleInfo newObj) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[doDuplicateValues]");}

		// Go across ligneInfo sub objects of regles objects, to create duplicated items
		CxsRegleDetailBusiness ligneBusiness = new CxsRegleDetailBusiness(getBusinessContext());
		for(CxsRegleDetailInfo fromLigne : fromObj.getRegles()) {
			// Populate object with queried information
			CxsRegleDetailInfo newLigneInfo = ligneBusiness.getInitValues(fromLigne, true);
			// Add to parent object
			newObj.addRegle(newLigneInfo);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Check object before create or update in database
	//--------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[doValidate]");}
		CxsRegleInfo objInfo = (CxsRegleInfo)parObjInfo;
		
		// Check syntax of SchedulerCron
		if(CxfJavaUtils.isValeurNonVide(objInfo.getSchedulerCron())) {
			try {
				new CronExpression(objInfo.getSchedulerCron());
			} catch (Exception ex) {
				addErrorKeyField("schedulerCron", "numerotationAuto.invalidFormula", errors);
			}
		}
		
	}
	
	@Override
	protected void doAfterCreate(CxsRegleInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[doAfterCreate]");}
		// Register that there are rules for this object so search for rules when object is changed in database
		if(objInfo.getExecuteOnCreate().intValue() == 1) {
			ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 0); 
		}
		if(objInfo.getExecuteOnUpdate().intValue() == 1) {
			ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 1); 
		}
		if(objInfo.getExecuteScheduled().intValue() == 1) {
			ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 2);
		}
	}

	@Override
	protected void doAfterUpdate(CxsRegleInfo objInfo, List<String> changedFields) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[doAfterUpdate]");}
		// Rules changed on database so the cache of rules must be cleaned 
		cacheRules.remove(objInfo.getId().intValue());
		// Changed rules type so search on ObjectHasRegle
		if(changedFields.contains("executeOnCreate")) {
			if(objInfo.getExecuteOnCreate().intValue() == 1) {
				ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 0); 
			} else {
				ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 0);
			}
		}
		if(changedFields.contains("executeOnUpdate")) {
			if(objInfo.getExecuteOnUpdate().intValue() == 1) {
				ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 1); 
			} else {
				ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 1);
			}
		}
		if(changedFields.contains("executeScheduled")) {
			if(objInfo.getExecuteScheduled().intValue() == 1) {
				ObjectHasRegle.setHasRegles(objInfo.getObjectName(), 2); 
			} else {
				ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 2);
			}
		}
	}
	
	@Override
	protected void doAfterDelete(CxsRegleInfo objInfo) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[doAfterDelete]");}
		// Rules deleted from database so the cache of rules must be cleaned 
		cacheRules.remove(objInfo.getId().intValue());
		// Updated ObjectHasRegle registration 
		ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 0);
		ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 1);
		ObjectHasRegle.resetHasRegles(objInfo.getObjectName(), 2);
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Prepare filters for execute rules - compile rules filters for improving speed on execute rules 
	//--------------------------------------------------------------------------------------------------------------
	
	/** Given a rules object id returns the list of compiled filters for rules */
	protected synchronized List<CacheEvaluatedRule> getEvaluatedRules(Integer regleId) throws CxfException {
		
		// Filter rules already compiled in cache
		if(cacheRules.containsKey(regleId)) {
			return cacheRules.get(regleId);
		}
		
		// Prepare list to contain compiled filters 
		List<CacheEvaluatedRule> newRules = new ArrayList<CacheEvaluatedRule>();
		
		try {
			// Read regles object
			CxsRegleInfo reglesInfo = findById(regleId, true);
			
			// Go across list of ligne objects to get serialized conditions and actions to evaluate
			for(CxsRegleDetailInfo regleDetailInfo : reglesInfo.getRegles()) {
				
				CacheEvaluatedRule newRule = new CacheEvaluatedRule();
				newRule.id = regleDetailInfo.getId();
				
				// Compile condition
				String jsonFilter = regleDetailInfo.getCondition();
				StringBuilder sbExpression = new StringBuilder();
				JSONArray jsonArray = new JSONArray(jsonFilter);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonCriteria = jsonArray.getJSONObject(i);
					
					String fieldName = jsonCriteria.getString("fieldName");
					String operator = jsonCriteria.getString("operator");
					int type = jsonCriteria.getInt("type");
					
					if(jsonCriteria.has("value")) {
						
						if(jsonCriteria.isNull("value")) {
							if("notNull".equals(operator)) {
								sbExpression.append("'${P:").append(fieldName).append("}'").append("!=''");
							} else {
								sbExpression.append("'${P:").append(fieldName).append("}'").append("==''");
							}
							
						} else if(CxfSharedUtils.DataType.STRING.equals(type)) {
							
							// Jeval reads a string up to the next quote, so each apostrophe of the value is doubled
							String value = jsonCriteria.getString("value").replace("'", "''");
							boolean ignoreCase = "iStartsWith".equals(operator) || "iNotStartsWith".equals(operator) || "iEndsWith".equals(operator) || "iNotEndsWith".equals(operator) || "iContains".equals(operator) || "iNotContains".equals(operator);
							String cmpField = ignoreCase ? "toLowerCase('${P:" + fieldName + "}')" : "'${P:" + fieldName + "}'";
							String cmpValue = ignoreCase ? value.toLowerCase() : value;
							if("equals".equals(operator) || "isNull".equals(operator)) {
								sbExpression.append("equals(").append("'${P:").append(fieldName).append("}'").append(",'").append(value).append("')");
							} else if("notNull".equals(operator) || "notEqual".equals(operator)) {
								sbExpression.append("!equals(").append("'${P:").append(fieldName).append("}'").append(",'").append(value).append("')");
							} else if("iEquals".equals(operator) || "iNotEqual".equals(operator)) {
								if("iNotEqual".equals(operator)) {
									sbExpression.append("!");
								}
								sbExpression.append("equalsIgnoreCase(").append("'${P:").append(fieldName).append("}'").append(",'").append(value).append("')");
								
							} else if("startsWith".equals(operator) || "iStartsWith".equals(operator) || "notStartsWith".equals(operator) || "iNotStartsWith".equals(operator)) {
								if("notStartsWith".equals(operator) || "iNotStartsWith".equals(operator)) {
									sbExpression.append("!");
								}
								sbExpression.append("startsWith(").append(cmpField).append(",'").append(cmpValue).append("', 0)");
								
							} else if("endsWith".equals(operator) || "iEndsWith".equals(operator) || "notEndsWith".equals(operator) || "iNotEndsWith".equals(operator)) {
								if("notEndsWith".equals(operator) || "iNotEndsWith".equals(operator)) {
									sbExpression.append("!");
								}
								sbExpression.append("endsWith(").append(cmpField).append(",'").append(cmpValue).append("')");
								
							} else if("contains".equals(operator) || "iContains".equals(operator) || "notContains".equals(operator) || "iNotContains".equals(operator)) {
								sbExpression.append("indexOf(").append(cmpField).append(",'").append(cmpValue).append("', 0)");
								if("notContains".equals(operator) || "iNotContains".equals(operator)) {
									sbExpression.append("==-1");
								} else {
									sbExpression.append("!=-1");
								}
								
							} else {
								sbExpression.append("'${P:").append(fieldName).append("}'");
								sbExpression.append(operator).append("'").append(value).append("'");
							}
							
						} else if(CxfSharedUtils.DataType.INTEGER.equals(type)) {
							
							int value = jsonCriteria.getInt("value");
							sbExpression.append("${P:").append(fieldName).append("}");
							if("equals".equals(operator) || "iEquals".equals(operator)) {
								sbExpression.append("==");
							} else if("notEqual".equals(operator) || "iNotEqual".equals(operator)){
								sbExpression.append("!=");
							} else if("greaterThan".equals(operator)){
								sbExpression.append(">");
							} else if("greaterOrEqual".equals(operator)){
								sbExpression.append(">=");
							} else if("lessThan".equals(operator)){
								sbExpression.append("<");
							} else if("lessOrEqual".equals(operator)){
								sbExpression.append("<=");
							} else {
								sbExpression.append(operator);
							}
							sbExpression.append(value);
							
						} else if(CxfSharedUtils.DataType.DATE.equals(type)) {
							
							long time = jsonCriteria.getLong("value");
							double hours = ((double)time)/((double)CxfDateUtils.milisecondsOfAnHour);
							sbExpression.append("${P:").append(fieldName).append("}");
							if("equals".equals(operator) || "iEquals".equals(operator)) {
								sbExpression.append("==");
							} else if("notEqual".equals(operator) || "iNotEqual".equals(operator)){
								sbExpression.append("!=");
							} else if("greaterThan".equals(operator)){
								sbExpression.append(">");
							} else if("greaterOrEqual".equals(operator)){
								sbExpression.append(">=");
							} else if("lessThan".equals(operator)){
								sbExpression.append("<");
							} else if("lessOrEqual".equals(operator)){
								sbExpression.append("<=");
							} else {
								sbExpression.append(operator);
							}
							sbExpression.append(hours);
							
						} else if(CxfSharedUtils.DataType.DOUBLE.equals(type)) {
							
							double value = jsonCriteria.getDouble("value");
							sbExpression.append("${P:").append(fieldName).append("}");
							if("equals".equals(operator) || "iEquals".equals(operator)) {
								sbExpression.append("==");
							} else if("notEqual".equals(operator) || "iNotEqual".equals(operator)){
								sbExpression.append("!=");
							} else if("greaterThan".equals(operator)){
								sbExpression.append(">");
							} else if("greaterOrEqual".equals(operator)){
								sbExpression.append(">=");
							} else if("lessThan".equals(operator)){
								sbExpression.append("<");
							} else if("lessOrEqual".equals(operator)){
								sbExpression.append("<=");
							} else {
								sbExpression.append(operator);
							}
							sbExpression.append(value);
						}
						
					} else if("_".equals(fieldName) && "(".equals(operator)) {
						sbExpression.append(" ( ");
					} else if("_".equals(fieldName) && ")".equals(operator)) {
						sbExpression.append(" ) ");
					} else if("_".equals(fieldName) && "and".equals(operator)) {
						sbExpression.append(" && ");
					} else if("_".equals(fieldName) && "or".equals(operator)) {
						sbExpression.append(" || ");
					} else {
						// Doesn't apply
						sbExpression.append("'${P:").append(fieldName).append("}'").append("==''");
					}
				}
				
				newRule.condition = sbExpression.toString();
				newRule.actions = new HashMap<String, String>();
				
				// Compile main actions
				if(CxfJavaUtils.isValeurNonVide(reglesInfo.getMainActions())) {
					String[] actions = reglesInfo.getMainActions().split("\n");
					for(String action : actions) {
						if(CxfJavaUtils.isValeurNonVide(action) && action.indexOf("=") > 0) {
							String property = action.substring(0, action.indexOf("="));
							if(property.startsWith("${P:") && property.endsWith("}")) {
								property = property.substring("${P:".length(), property.length()-1);
							}
							String value = action.substring(action.indexOf("=")+1);
							if(value.indexOf("${") != -1) {
								// Evaluate formula
								value = getEvaluator().evaluateFormula(null, null, value);
							}
							newRule.actions.put(property, value);
						}
					}
				}
					
				// Compile sub-rules actions
				if(CxfJavaUtils.isValeurNonVide(regleDetailInfo.getAction())) {
					String[] actions = regleDetailInfo.getAction().split("\n");
					for(String action : actions) {
						if(CxfJavaUtils.isValeurNonVide(action) && action.indexOf("=") > 0) {
							String property = action.substring(0, action.indexOf("="));
							if(property.startsWith("${P:") && property.endsWith("}")) {
								property = property.substring("${P:".length(), property.length()-1);
							}
							String value = action.substring(action.indexOf("=")+1);
							newRule.actions.put(property, value);	
						}
					}
				}
				
				// Add evaluated rule to the list
				newRules.add(newRule);
			}
			
		} catch(Exception ex) {
			logger.error(new StringBuilder("[getEvaluatedRules] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}
		
		// Store in cache
		cacheRules.put(regleId, newRules);
		
		return newRules;
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Execute rules
	//--------------------------------------------------------------------------------------------------------------
	
	/**
	 * Execute rules given an object
	 * @param objInfo Object detected for rules execution
	 * @param objBusiness Object detected for rules execution (provide access to get-set) 
	 * @return true if at least one rule was executed or false if no rules was executed
	 */
	private boolean executeRegles(int when, Object objInfo, CxfBaseBusiness<?> objBusiness) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[executeRegles]");}
		boolean reglesExecuted = false;
		
		// Search rules for the current object and condition
		CxfCriteriaBuilder filter = new CxfCriteriaBuilder("objectName", objBusiness.getObjectName());
		if(when == 0) {
			filter.and().equal("executeOnCreate", 1);
		} else if(when == 1) {
			filter.and().equal("executeOnUpdate", 1);
		} else if(when == 2) {
			filter.and().equal("executeScheduled", 1);
		} else {
			return reglesExecuted;
		}
		
		try {
			// Read active rules for the specified object
			List<CxsRegleInfo> listRegles = getList(filter);
			
			// For each rule for the concerned object 
			regleScan: for(CxsRegleInfo reglesInfo : listRegles) {
				
				// Read compiled filter for the rule
				List<CacheEvaluatedRule> evaluatedRules = getEvaluatedRules(reglesInfo.getId());
				
				// Go across rules to already compiled conditions and actions
				for(CacheEvaluatedRule evaluatedRule : evaluatedRules) {
					
					// Evaluate condition expression
					if(objBusiness.getEvaluator().evaluateAsCondition(objInfo, evaluatedRule.condition)) {
						
						// Execute main actions (actions affecting fields on the main object)
						for(String property : evaluatedRule.actions.keySet()) {
							String value = evaluatedRule.actions.get(property);
							if(CxfJavaUtils.isValeurNonVide(value)) {
								
								if(value.indexOf("${") != -1) {
									// Evaluate formula
									value = getEvaluator().evaluateFormula(objInfo, null, value);
								}
								
								// If change a property of a sub object
								if(property.indexOf(".") != -1) {
									String foreignProperty = property.substring(0, property.indexOf("."));
									Class<?> foreignPropClass = CxfJavaUtils.getBeanPropertyClass(objInfo, foreignProperty);
									Object foreignInfo = getEM().find(foreignPropClass, Integer.parseInt(value));
									CxfJavaUtils.setBeanPropertyValue(objInfo, foreignProperty, foreignPropClass, foreignInfo);
								} else {
									// Change method property
									objBusiness.doSetValue(objInfo, property, value);
								}
								
								reglesExecuted = true;
							}
						}
						
						// Only the first matching rule detail is executed for a given rule
						continue regleScan;
					}
				}
			}
			
		} catch(Exception ex) {
			logger.error(new StringBuilder("[executeRegles] ").append(ex.getMessage()).toString());
			throw convertToCxfException(ex);
		}
		
		return reglesExecuted;
	}
	
	
	public List<CxsRegleInfo> getListToScheduleWhenStart() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[getListToScheduleWhenStart]");}
		return getList(new CxfCriteriaBuilder("executeScheduled", 1).and().isNotNull("schedulerCron"));
	}
	
	//--------------------------------------------------------------------------------------------------------------
	// Methods execute from rule details web screen
	//--------------------------------------------------------------------------------------------------------------
	
	/**
	 * Apply on a regle object to get the count of objects would be affected
	 */
	@Override
	public Integer countRegle(Integer regleId) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[countRegle]");}

		CxsRegleInfo regleInfo = findById(regleId, true);
		if(regleInfo == null) {
			// If rule was not found then there is no object affected
			return 0;
		}
		
		int counter = 0;
		@SuppressWarnings("unchecked")
		CxfBaseBusiness<Object> objBusiness = (CxfBaseBusiness<Object>)getCachedBusinessObject(regleInfo.getObjectName());
			
		// Go across list of ligne objects to get serialized conditions and actions to evaluate
		for(CxsRegleDetailInfo ligneInfo : regleInfo.getRegles()) {
			if(CxfJavaUtils.isValeurNonVide(ligneInfo.getCondition())) {
				// Recover condition and convert it in to query criteria filter
				String serializedFilter = ligneInfo.getCondition();
				CxfCriteriaBuilder filter = CxfCriteriaBuilder.loadFromJSON(serializedFilter);
				
				// Add filter to query
				if(!filter.isEmpty()) {
					counter += objBusiness.count(filter);
				}
			}
		}
		
		return counter;
	}
	
	/**
	 * Apply on a regle object to get the changes on detected objects.
	 * Changes are applied in database inside a transaction
	 */
	@Override
	public void executeRegle(Integer regleId) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[executeRegle]");}

		String progressID = "executeRegle";
		setWorkProgress(progressID, 0);

		CxsRegleInfo regleInfo = findById(regleId, true);
		if(regleInfo == null) {
			clearWorkProgress(progressID);
			throw new CxfException(new StringBuilder(String.valueOf(getTraduct().getString("cxsRegle"))).append(" ").append(getTraduct().getString("validationError.recordNotFound")).toString());
		}

		int i = 0;
		@SuppressWarnings("unchecked")
		CxfBaseBusiness<Object> objBusiness = (CxfBaseBusiness<Object>)getCachedBusinessObject(regleInfo.getObjectName());
		List<CacheEvaluatedRule> evaluatedRules = getEvaluatedRules(regleInfo.getId());

		try {
			beginTransaction();
			
			// For each rule detail inside the rule execute on database all rules evaluating the condition
			for(CxsRegleDetailInfo ligneInfo : regleInfo.getRegles()) {
				if(CxfJavaUtils.isValeurNonVide(ligneInfo.getCondition())) {
					// Recover condition and convert it in to query criteria filter
					String serializedFilter = ligneInfo.getCondition();
					CxfCriteriaBuilder filter = CxfCriteriaBuilder.loadFromJSON(serializedFilter);
					
					// Add filter to query and get objects from database
					if(!filter.isEmpty()) {
						List<?> listObjs = objBusiness.getList(filter);
						
						// Is necessary apply changes?
						if(!listObjs.isEmpty()) {
							
							// Find evaluated rule already in cache
							CacheEvaluatedRule evaluatedRule = null;
							for(CacheEvaluatedRule eRule : evaluatedRules) {
								if(eRule.id == ligneInfo.getId()) {
									evaluatedRule = eRule;
									break;
								}
							}
							
							if(evaluatedRule != null) {
								// For each object of the list execute changes
								for(Object objInfo : listObjs) {
									
									setWorkProgress(progressID, i++);
									
									// Execute main actions (actions changing fields on the main object)
									for(String property : evaluatedRule.actions.keySet()) {
										
										String value = evaluatedRule.actions.get(property);
										if(CxfJavaUtils.isValeurNonVide(value)) {
											
											if(value.indexOf("${") != -1) {
												// Evaluate formula
												value = getEvaluator().evaluateFormula(objInfo, null, value);
											}
											
											// If change a property of a sub object
											if(property.indexOf(".") != -1) {
												String foreignProperty = property.substring(0, property.indexOf("."));
												Class<?> foreignPropClass = CxfJavaUtils.getBeanPropertyClass(objInfo, foreignProperty);
												Object foreignInfo = getEM().find(foreignPropClass, Integer.parseInt(value));
												CxfJavaUtils.setBeanPropertyValue(objInfo, foreignProperty, foreignPropClass, foreignInfo);
											} else {
												// Change method property
												objBusiness.doSetValue(objInfo, property, value);
											}
										}
									}
									
									// Update object in database with all properties affected
									objBusiness.updateObject(objInfo, new ArrayList<String>(evaluatedRule.actions.keySet()));
								}
							}
						}
					}
				}
			}

			// Commit changes in database
			commitTransaction();

		} catch(Exception ex) {
			logger.error(new StringBuilder("[executeRegle] ").append(ex.getMessage()).toString());
			rollbackTransaction();
			throw convertToCxfException(ex);
		} finally {
			clearWorkProgress(progressID);
		}
	}
}
