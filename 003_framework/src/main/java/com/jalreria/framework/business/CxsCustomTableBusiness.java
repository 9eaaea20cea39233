package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomTableDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.dao.validators.CxfValidators;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CxsCustomTableBusiness extends CxfBaseBusiness<CxsCustomTableInfo> implements CxsCustomTableDAO {
	// FIELDS===================================================================================================================
	private static final String PROPERTY = "PROPERTY";	//$NON-NLS-1$
	protected static Logger logger = Logger.getLogger(CxsCustomTableBusiness.class);
	
	// CONSTRUCTORS=============================================================================================================
	public CxsCustomTableBusiness(CxfBusinessContext businessContext) {
		super(businessContext, CxsCustomTableInfo.class);
	}
	
	@Override
	protected void doValidate(Object parObjInfo, boolean newObject, Map<String, String> parFieldsTraduction) throws CxfException {
		CxsCustomTableInfo objInfo = (CxsCustomTableInfo) parObjInfo;
		if (logger.isDebugEnabled())	logger.debug("[doValidate]");	//$NON-NLS-1$
		// 1) table title has to be a valid field object
		if (CxfSharedUtils.getField(objInfo, objInfo.getTitleField()) == null)
			addErrorKeyField("titleField", "cxsCustomTable.invalidTitleField", parFieldsTraduction);	//$NON-NLS-1$ //$NON-NLS-2$
		// 2) search fields have to be valid field objects 
		if (!CxfJavaUtils.isValeurVide(objInfo.getRechField())) {
			// Search fields are comma-separated names without trimming, so "a, b" fails on " b".
			// The first invalid name adds a single error and stops the loop.
			String[] listRechField = objInfo.getRechField().split(",");	//$NON-NLS-1$
			for (String rechField : listRechField) {
				if (CxfSharedUtils.getField(objInfo, rechField) == null) {
					addErrorKeyField("rechField", "cxsCustomTable.invalidRechField", parFieldsTraduction);	//$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
			}
		}
		else {
			addErrorKeyField("rechField", "cxsCustomTable.invalidRechField", parFieldsTraduction);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		for (CxsCustomFieldInfo objField : objInfo.getFields()) {
			// Negative ids are cleared so the field is persisted as new. Negative values appear to
			// serve as temporary client-side ids.
			if (objField.getId() != null && objField.getId() < 0) objField.setId(null);
			// The back-reference is set before validation continues, because later steps such as
			// dependency reporting read the field's table.
			objField.setCxsCustomTable(objInfo);
			
			// 3) add error key about invalid field name
			if ("id".equalsIgnoreCase(objField.getNameAPP()))	//$NON-NLS-1$
				addErrorKeyGeneral("cxsCustomField.fieldNameCannotBeId", parFieldsTraduction);	//$NON-NLS-1$
			
			if (CxfSharedUtils.DataType.STRING.equals(objField.getDataTypeAPP()) && 
					objField.getDataLengthAPP() <= 0)
				// 4) add error key about invalid data len for string
				addErrorKeyGeneral("cxsCustomField.stringDataLengthEmpty", parFieldsTraduction);	//$NON-NLS-1$
			
			if (CxfSharedUtils.DataType.DOUBLE.equals(objField.getDataTypeAPP()) && 
					objField.getDefaultValue() != null) {
				// 5) change comma to point for default value
				String newDefaultValue = CxfJavaUtils.replace(objField.getDefaultValue(), ",", ".");	//$NON-NLS-1$ //$NON-NLS-2$
				objField.setDefaultValue(newDefaultValue);
			}
			
			if (CxfSharedUtils.DataType.FILE.equals(objField.getDataTypeAPP()) && 
					objField.getForeignObject() == null)
				// 6) add error key about invalid foreign object for file data type objects
				addErrorKeyGeneral("cxsCustomField.noTableSelected", parFieldsTraduction);	//$NON-NLS-1$
			
			// 7) check radiogroup or select for invalid valid list
			String vcomp = objField.getVisualComponent();
			// Radiogroup, select and combo components must have a value list at validator index 3,
			// or validation fails.
			boolean checkValueList = ("radiogroup".equals(vcomp) || "select".equals(vcomp) || "combo".equals(vcomp));	//$NON-NLS-1$
			
			if (checkValueList && 
					(objField.getValidator() == null || CxfValidators.getValue(objField.getValidator(), 3) == null))
				addErrorKeyGeneral("cxsCustomAttribute.checkValueListForRadioAndSelect", parFieldsTraduction);	//$NON-NLS-1$
		}
		
		// The application version is recalculated after all field normalisation, so it reflects
		// the corrected field data.
		CxfCustomTableUtils.recalculateAppVersion(objInfo);
	}

	@Override
	protected void doBeforeUpdate(CxsCustomTableInfo objInfo, List<String> fieldnames) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate]");	//$NON-NLS-1$
		// 1) we could define only a single image based field
		int countImageFields = 0;
		for (CxsCustomFieldInfo objField : objInfo.getFields())
			countImageFields += CxfSharedUtils.DataType.IMAGE.equals(objField.getDataTypeAPP()) ? 1 : 0;
		if (countImageFields > 1)
			throw new CxfMessageKeyException("cxsCustomTable.onlyOneImageFieldAllowed");	//$NON-NLS-1$
	}
	
	@Override
	protected void doBeforeDelete(CxsCustomTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforeDelete]");	//$NON-NLS-1$
		// 1) it's not allowed to delete a table if there is a table based field
		List<CxsCustomFieldInfo> objFieldList = getTableFieldForeignObjectFor(objInfo.getId());
		if (objFieldList != null && objFieldList.size() > 0)
			throw new CxfMessageKeyException("cxsCustomTable.cannotDeleteForeignObject", 	//$NON-NLS-1$
					objFieldList.get(0).getCxsCustomTable().getNomAPP() + "." + objFieldList.get(0).getNameAPP());	//$NON-NLS-1$
		// 2) it's not allowed to delete a table if it is a child table
		CxsCustomTableInfo objTableList = getFirst(new CxfCriteriaInfo("childTableId", objInfo.getId()));	//$NON-NLS-1$
		if (objTableList != null)
			throw new CxfMessageKeyException("cxsCustomTable.cannotDeleteParentTable", objTableList.getNomAPP());	//$NON-NLS-1$
	}
	
	@Override
	protected void doAfterDelete(CxsCustomTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterDelete]");	//$NON-NLS-1$
		CxsInternationalizationBusiness businesTraduction = new CxsInternationalizationBusiness(getBusinessContext());
		// 1) delete translations for custom table name
		businesTraduction.deleteKeyAllTranslations(objInfo.getNomAPP());
		// 2) delete translations for custom table fields
		businesTraduction.deleteKeyPrefixAllTranslations(objInfo.getNomAPP() + ".");	//$NON-NLS-1$
	}

	@Override
	protected void doInitValues(CxsCustomTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doInitValues]");	//$NON-NLS-1$
		// 1) a new table starts without a child table
		newObj.setChildTableId(null);
	}

	@Override
	protected void doDuplicateValues(CxsCustomTableInfo fromObj, CxsCustomTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doDuplicateValues]");	//$NON-NLS-1$
		// 1) for duplicated value, we do not copy the child table!
		newObj.setChildTableId(null);
	}
	
	@Override
	protected void doAfterCreate(CxsCustomTableInfo tableObjInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterCreate]");	//$NON-NLS-1$
		CxsInternationalizationBusiness businessTranslation = 
				(CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");	//$NON-NLS-1$
		// 1) save or update internationalization data
		businessTranslation.saveKey(tableObjInfo.getNomAPP(), tableObjInfo.getNomAPP());
		// 2) save or update internationalization data for table fields
		if (tableObjInfo.getFields().size() > 0) {
			CxsCustomFieldBusiness businessTableField = (CxsCustomFieldBusiness) getCachedBusinessObject("cxsCustomField");	//$NON-NLS-1$
			for (CxsCustomFieldInfo fieldObjInfo : tableObjInfo.getFields())
				businessTableField.saveTranslations(fieldObjInfo);
		}
	}

	@Override
	protected void doAfterFirst(CxsCustomTableInfo objInfo, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterFirst]");	//$NON-NLS-1$
		if (loadDetails) {
			// get lazy loading fields for table fields
			CxsCustomFieldBusiness businessTableField = (CxsCustomFieldBusiness) getCachedBusinessObject("cxsCustomField");	//$NON-NLS-1$
			businessTableField.loadTranslations(objInfo.getFields());
		}
	}

	@Override
	// list the filtered items (startRow-endRow parameters)
	protected void doAfterList(Collection<CxsCustomTableInfo> listObjs, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterList]");	//$NON-NLS-1$
		if (loadDetails) {
			// get lazy loading fields for table fields
			String strStartRow = getBusinessContext().get(objectName + ".startRow");	//$NON-NLS-1$
			String strEndRow = getBusinessContext().get(objectName + ".endRow");	//$NON-NLS-1$
			
			int startRow =  strStartRow == null ? 0 : Integer.parseInt(strStartRow);
			int endRow = strEndRow == null ? listObjs.size() : Integer.parseInt(strEndRow);
			int currentPos = 0;
			
			CxsCustomFieldBusiness businessTableField = (CxsCustomFieldBusiness) getCachedBusinessObject("cxsCustomField");	//$NON-NLS-1$
			for (CxsCustomTableInfo tableInfo : listObjs) {
				if (startRow <= currentPos &&
						currentPos <= endRow)
					businessTableField.loadTranslations(tableInfo.getFields());
				currentPos++;
			}
		}
	}
	
	@Override
	protected void doBeforePrepareForUpdate(CxsCustomTableInfo objInfo, List<String> fieldnames) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforePrepareForUpdate]");	//$NON-NLS-1$
		CxsCustomTableInfo oldObjInfo = findIgnoreCache(objInfo, true);
		CxsInternationalizationBusiness businesTraduction = (CxsInternationalizationBusiness) getCachedBusinessObject("cxsInternationalization");	//$NON-NLS-1$
		
		// If the table is renamed, its field translation keys, which are prefixed by the table
		// name, become stale and are all dropped. Otherwise only the keys of removed or renamed
		// fields are cleared.
		if (oldObjInfo.getNomAPP().equals(objInfo.getNomAPP())) {
			// 1) if a field was removed or renamed, then clear its translations!
			for (CxsCustomFieldInfo oldObjField : oldObjInfo.getFields()) {
				CxsCustomFieldInfo newObjField = CxfJavaUtils.arrayFindObject(objInfo.getFields(), 
						"id", oldObjField.getId().toString());	//$NON-NLS-1$
				if (newObjField == null || !newObjField.getNameAPP().equals(oldObjField.getNameAPP())) {
					businesTraduction.deleteKeyAllTranslations(CxsCustomFieldBusiness.getKey(oldObjField));
				}
			}
		}
		else {
			// 2) if the table name changed, then rename its translations and clear its field translations!
			businesTraduction.renameKeyAllTranslations(oldObjInfo.getNomAPP(), objInfo.getNomAPP());
			businesTraduction.deleteKeyPrefixAllTranslations(oldObjInfo.getNomAPP() + ".");	//$NON-NLS-1$
		}
		// Dependency checks run before the update. They may rewrite formulas in other tables or
		// throw to block the change.
		dependenciesUpdate(objInfo);
	}

	@Override
	protected void doAfterUpdate(CxsCustomTableInfo tableObjInfo, List<String> fieldnames) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate]");	//$NON-NLS-1$
		// 1) save or update internationalization data for table fields
		if (tableObjInfo.getFields().size() > 0) {
			CxsCustomFieldBusiness businessTableField = (CxsCustomFieldBusiness) getCachedBusinessObject("cxsCustomField");	//$NON-NLS-1$
			for (CxsCustomFieldInfo fieldObjInfo : tableObjInfo.getFields())
				businessTableField.saveTranslations(fieldObjInfo);
		}
	}

	@Override
	protected void doCopyTransientProperties(CxsCustomTableInfo fromObjInfo, CxsCustomTableInfo toObjInfo) {
		if (logger.isDebugEnabled()) logger.debug("[doCopyTransientProperties]");	//$NON-NLS-1$
		// 1) copy translations for internal and db changes logic
		for (CxsCustomFieldInfo toObjField : toObjInfo.getFields()) {
			for (CxsCustomFieldInfo fromObjField : fromObjInfo.getFields()) {
				// Fields with no id are matched by name. This lets freshly duplicated fields keep
				// their translations through an update.
				if (fromObjField.getId() != null && fromObjField.getId().equals(toObjField.getId())) {
					toObjField.setTranslations(fromObjField.getTranslations());
				}
				else if (fromObjField.getId() == null && fromObjField.getNameAPP().equals(toObjField.getNameAPP())) {
					// this is a required code to deal with duplication process at update
					toObjField.setTranslations(fromObjField.getTranslations());
				}
			}
		}
	}
	
	/**
	 * Upgrades all custom tables.
	 */
	@Override
	public List<Integer> upgrade() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[upgrade]");	//$NON-NLS-1$
		return upgrade(getList());
	}
	
	public List<Integer> upgrade(Collection<CxsCustomTableInfo> listObj) throws CxfException {
		logger.info("[upgrade]");	//$NON-NLS-1$
		List<Integer> onThisList = CxfCustomTableUtils.FRAMEWORK.upgrade(
				new ArrayList<>(listObj), this,
				new CxsCustomFieldBusiness(getBusinessContext()),
				new CxsCustomDBChangesBusiness(getBusinessContext()));
		// register the dynamic tables again after the upgrade
		initDynamicTables();
		return onThisList;
	}
	
	// This maps a table or field name to the sorted, de-duplicated set of "table.field" entries
	// that refer to it. The entries are rendered as nested HTML lists for the error message.
	class DependenciesTreeMap extends TreeMap<String, Set<String>> {
		private static final long serialVersionUID = 1L;
		private final TraductServer traductServer;
		
		public DependenciesTreeMap(TraductServer traductServer) {
			this.traductServer = traductServer;
		}
		
		/**
		 * The set for a key is created lazily. TreeSet drops repeated references and keeps them
		 * sorted.
		 */
		void addReference(String key, String value) {
			if (!this.containsKey(key)) {
				this.put(key, new TreeSet<String>());
			}
			get(key).add(value);
		}
		
		public String toString(CxsCustomTableInfo tableChange) 
				throws CxfException {
			StringBuilder result = new StringBuilder();
			//report the references to deleted fields, or to the table itself when it is deleted
			if (tableChange.getMarkAsDeleted().intValue() != 1) {
				for (CxsCustomFieldInfo aField : tableChange.getFields()) {
					if (aField.getMarkAsDeleted().intValue() == 0) {
						//only deleted fields are reported
						continue;
					}
					String fieldName = aField.getNameAPP();
					if (get(fieldName) != null) {
						StringBuilder fieldDependencies = new StringBuilder();
						for (String referenceStr : get(fieldName)) {
							fieldDependencies.append("<li>");	//$NON-NLS-1$
							fieldDependencies.append(referenceStr);
							fieldDependencies.append("</li>");	//$NON-NLS-1$
						}
						if (fieldDependencies.length() > 0) {
							result.append("<li>");	//$NON-NLS-1$
							result.append(traductServer.getString("cxsCustomTable.fieldRefference",
								fieldName, 
								new StringBuilder("<ol>").append(fieldDependencies.toString()).append("</ol>").toString()));		//$NON-NLS-1$ //$NON-NLS-2$
							result.append("</li>");	//$NON-NLS-1$
						}
					}
				}
			} else {
				String tableName = tableChange.getNomAPP();
				if (get(tableName) != null) {
					StringBuilder fieldDependencies = new StringBuilder();
					for (String referenceStr : get(tableName)) {
						fieldDependencies.append("<li>");	//$NON-NLS-1$
						fieldDependencies.append(referenceStr);
						fieldDependencies.append("</li>");	//$NON-NLS-1$
					}
					if (fieldDependencies.length() > 0) {
						result.append("<li>");	//$NON-NLS-1$
						result.append(traductServer.getString("cxsCustomTable.fieldRefference",
								tableName, 
								new StringBuilder("<ol>").append(fieldDependencies.toString()).append("</ol>").toString()));		//$NON-NLS-1$ //$NON-NLS-2$
						result.append("</li>");	//$NON-NLS-1$
					}
				}
			}
			
			// The <ul> wrapper is added only when there is content, so an empty string means no
			// blocking dependencies.
			if (result.length() > 0) {
				result.insert(0, "<ul>");	//$NON-NLS-1$
				result.append("</ul>");	//$NON-NLS-1$
			}
			
			return result.toString();
		}
		
		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			for (String fieldName : keySet()) {
				StringBuilder fieldDependencies = new StringBuilder();
				for (String referenceStr : get(fieldName)) {
					fieldDependencies.append("<li>");	//$NON-NLS-1$
					fieldDependencies.append(referenceStr);
					fieldDependencies.append("</li>");	//$NON-NLS-1$
				}
				if (fieldDependencies.length() > 0) {
					result.append("<li>");	//$NON-NLS-1$
					result.append(traductServer.getString("cxsCustomTable.fieldRefference",
							fieldName, 
							new StringBuilder("<ol>").append(fieldDependencies.toString()).append("</ol>").toString()));		//$NON-NLS-1$ //$NON-NLS-2$
					result.append("</li>");	//$NON-NLS-1$
				}
			}
			
			if (result.length() > 0) {
				result.insert(0, "<ul>");	//$NON-NLS-1$
				result.append("</ul>");	//$NON-NLS-1$
			}
			
			return result.toString();
		}
	}
	
	private void dependenciesUpdate(CxsCustomTableInfo changedTable) 
			throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[dependenciesUpdate]");	//$NON-NLS-1$
		// The name tableDbDiffApp reads inverted: true means nothing relevant changed. It stays
		// true only while each existing field keeps its deleted flag, its name, and, for FILE
		// fields, its foreign object.
		boolean tableDbDiffApp = true;
		
		CxsCustomTableInfo old = findIgnoreCache(changedTable, true);
		
		for (CxsCustomFieldInfo aChangedField : changedTable.getFields()) {
			// A field with no DB name has never been created in the database, so nothing can refer
			// to it yet.
			if (aChangedField.getNameDB() == null) {
				//newly added fields cannot have any dependencies
				continue;
			}
			
			ICustomFieldInfo aChangedFieldOldVersion = 
					CxfCustomTableUtils.getFieldByNameDB(old, aChangedField.getNameDB());
			
			if (aChangedFieldOldVersion != null) {
				// Integer flags are compared with ==, so this equality depends on boxed identity
				// rather than numeric value.
				tableDbDiffApp &= aChangedField.getMarkAsDeleted() == aChangedFieldOldVersion.getMarkAsDeleted();
				tableDbDiffApp &= aChangedField.getNameAPP().equals(aChangedFieldOldVersion.getNameAPP());
				if (CxfSharedUtils.DataType.FILE.equals(aChangedFieldOldVersion.getDataTypeAPP())) {
					tableDbDiffApp &= aChangedFieldOldVersion.getForeignObject().equals(aChangedField.getForeignObject());
				}
			}
		}
		// Dependency work runs when a field-level change was found, or when the table itself has a
		// nonzero deleted flag.
		if (!tableDbDiffApp || changedTable.getMarkAsDeleted().intValue() != 0) {
			DependenciesTreeMap dependencies = new DependenciesTreeMap(getTraduct());
			//a changed needs happen. we first identify all the dependencies of table and update then (formulas)
			if (changedTable.getMarkAsDeleted().intValue() != 1) {
				for (CxsCustomFieldInfo aChangedField : changedTable.getFields()) {
					if (aChangedField.getNameDB() == null) {
						//newly added fields cannot have any dependencies
						continue;
					}
					
					ICustomFieldInfo aChangedFieldOldVersion = 
							CxfCustomTableUtils.getFieldByNameDB(old, aChangedField.getNameDB());
					
					String newFieldName = aChangedField.getNameAPP();
					// This relies on every field with a DB name having an old version. If one does
					// not, the lookup returns null and this line throws.
					String oldFieldName = aChangedFieldOldVersion.getNameAPP();
					if (aChangedField.getMarkAsDeleted().intValue() != 0 ||
							(!newFieldName.equals(oldFieldName) ||
							(CxfSharedUtils.DataType.FILE.equals(aChangedFieldOldVersion.getDataTypeAPP()) && 
									!aChangedFieldOldVersion.getForeignObject().equals(aChangedField.getForeignObject())
									))) {
						
						if (CxfSharedUtils.DataType.FILE.equals(aChangedFieldOldVersion.getDataTypeAPP())) {
							// The screen list is renamed only when both the name and the foreign
							// object differ. Any other change to a FILE field drops the list from
							// the screen.
							if (!oldFieldName.equals(newFieldName) && 
									!aChangedFieldOldVersion.getForeignObject().equals(aChangedField.getForeignObject())) {
								//the screen lists are renamed only when both the name and the foreign object changed
								CxfCustomTableUtils.updateListFromScreen(getBusinessContext(), 
										oldFieldName, 
										newFieldName);
							}
							else {
								CxfCustomTableUtils.deleteListFromScreen(getBusinessContext(), 
										oldFieldName);
							}
						}
						//formulas referencing the changed field needs to be adjusted
						for (CxsCustomFieldInfo aField : changedTable.getFields()) {
							if (aField.getFormula() == null || 
									aField.getMarkAsDeleted().intValue() != 0) {
								//not all fields has formulas and we are not dealing with deleted fields
								continue;
							}
							
							// Formula references to a field take the form ":name}" for a plain
							// reference or ":name." for a path through a FILE field. A deleted
							// field is never rewritten; it is only recorded so the update fails
							// with a list of what still depends on it.
							if (aField.getFormula().contains(":" + oldFieldName + "}")) {	//$NON-NLS-1$ //$NON-NLS-2$
								if (aChangedField.getMarkAsDeleted().intValue() == 0) {
									// The name is put into a regex unescaped, so any regex
									// metacharacter in a field name changes what matches. The
									// brackets around ':' and '}' keep a name that is only a
									// prefix of another from matching. For example, ":qty}" does
									// not match ":qtyMax}".
									aField.setFormula(aField.getFormula().replaceAll(
											"[:]" + oldFieldName + "[}]", ":" + newFieldName + "}"));	//$NON-NLS-1$	//$NON-NLS-2$
								}
								else {
									dependencies.addReference(newFieldName, aField.getCxsCustomTable().getNomAPP() + "." + aField.getNameAPP());	//$NON-NLS-1$
								}
							}
							
							if (aField.getFormula().contains(":" + oldFieldName + ".")) {	//$NON-NLS-1$ //$NON-NLS-2$
								if (aChangedField.getMarkAsDeleted().intValue() == 0) {
									aField.setFormula(aField.getFormula().replaceAll(
											"[:]" + oldFieldName + "[.]", ":" + newFieldName + ".")); //$NON-NLS-1$	//$NON-NLS-2$
								}
								else {
									dependencies.addReference(newFieldName, aField.getCxsCustomTable().getNomAPP() + "." + aField.getNameAPP());	//$NON-NLS-1$
								}
							}
						}	
					}
					
				}
			}
			
			//references from table list fields or from parent tables
			for (CxsCustomTableInfo aTable : getList()) {
				for (CxsCustomFieldInfo aField : aTable.getFields()) {
					// A table depends on the changed table if it has a FILE field whose foreign
					// object is that table, or if it names the changed table as its child table.
					// In the child-table case, every field of the parent is treated as a
					// reference.
					if ((Objects.equals(aField.getForeignObject(), changedTable.getId()) && 
							CxfSharedUtils.DataType.FILE.equals(aField.getDataTypeAPP())) ||
							(Objects.equals(aTable.getChildTableId(), changedTable.getId()))) {
						if (changedTable.getMarkAsDeleted().intValue() == 0) {
							dependencyUpdateFormulas(aTable, aField.getNameAPP(), old, changedTable, dependencies);					
						}
						else {
							dependencies.addReference(changedTable.getNomAPP(), aTable.getNomAPP() + "." + aField.getNameAPP());	//$NON-NLS-1$
						}
					}
				}
				// This check runs inside the per-table loop. The first table that has added a
				// reference aborts the whole update, and the other tables are never visited.
				String dependenciesStr = dependencies.toString(changedTable);
				if (dependenciesStr.length() > 0) {
					throw new CxfMessageKeyException("cxsCustomTable.attentionRemDependencyBeforeDelete", 
							dependenciesStr);
				}
			}
		}
	}
	
	private void dependencyUpdateFormulas(CxsCustomTableInfo aTable, String fieldName, 
			CxsCustomTableInfo oldTable, CxsCustomTableInfo newTable, 
			DependenciesTreeMap dependencies) 
			throws CxfException {
		boolean weMadeChanges = false;
		// Two kinds of reference need different handling. A FILE field pointing at the changed
		// table uses paths like ":fileField.childField}". A parent whose child table is the
		// changed table uses "${CHILD_...}" formulas that name child fields directly.
		if (!Objects.equals(aTable.getChildTableId(), oldTable.getId())) {
			Map<String, List<CxsCustomFieldInfo>> references = 
					new HashMap<String, List<CxsCustomFieldInfo>>();
			for (CxsCustomFieldInfo oldChildField : oldTable.getFields()) {
				//verify aTable (parent) to update formulas of all internal calculated field or test for dependencies
				if (oldChildField.getNameDB() == null)
					continue;
				//we must alert user and not remove automaticaly the data.
				//alert user of the list of all tables or forms that uses this calculated fields at the parent table
				ICustomFieldInfo newChildField = CxfCustomTableUtils.getFieldByNameDB(newTable, oldChildField.getNameDB());
				// Child fields whose deleted flag and name both stay the same cannot break a
				// formula, so they are skipped. The getMarkAsDeleted values are compared with ==,
				// which compares references rather than numeric values.
				if (oldChildField.getMarkAsDeleted() == newChildField.getMarkAsDeleted() && 
						oldChildField.getNameAPP().equals(newChildField.getNameAPP()))
					continue;
				
				references.put(oldChildField.getNameAPP(), dependencyGetFieldsContainingFieldFormula(
						aTable, fieldName + "." + oldChildField.getNameAPP()));	//$NON-NLS-1$
			}
			
			for (String changedFieldName : references.keySet()) {
				for (CxsCustomFieldInfo dependentField : references.get(changedFieldName)) {
					for (CxsCustomFieldInfo newChildField : newTable.getFields()) {
						if (newChildField.getNameDB() == null)
							continue;
						// The old name is looked up by the DB column name. This lookup assumes
						// every field with a DB name in the new table already existed in the old one.
						String oldFieldName = 
								CxfCustomTableUtils.getFieldByNameDB(oldTable, newChildField.getNameDB()).getNameAPP();
						if (newChildField.getMarkAsDeleted().intValue() == 0) {
							String newFieldName = newChildField.getNameAPP();
							//we have a NOT deleted child field
							if (!newFieldName.equals(oldFieldName)) {
								//rename old field name to new field name
								dependentField.setFormula(dependentField.getFormula().replaceAll(
										"[:]" + fieldName + "[.]" + oldFieldName + "[}]", ":" + fieldName + "." + newFieldName + "}"));	//$NON-NLS-1$
								weMadeChanges = true;
							}
						}
						else {
							//we have a deleted child field. just add deleted child field name to the dependencies object 
							dependencies.addReference(changedFieldName, 
									aTable.getNomAPP() + "." + dependentField.getNameAPP()); //$NON-NLS-1$
						}
					}
				}
			}
		}
		else {
			//field referencing the child table. 
			//we update all the child references, or look for detele depedencies
			ICustomFieldInfo changedField = 
					CxfSharedUtils.getField(aTable, fieldName);
			if (dependencyIsContainingChildFormula(changedField.getFormula(), oldTable)) {
				for (CxsCustomFieldInfo newChildField : newTable.getFields()) {
					if (newChildField.getNameDB() == null)
						continue;
					String oldFieldName = 
							CxfCustomTableUtils.getFieldByNameDB(oldTable, newChildField.getNameDB()).getNameAPP();
					if (newChildField.getMarkAsDeleted().intValue() == 0) {
						String newFieldName = newChildField.getNameAPP();
						//we have a NOT deleted child field
						if (!newFieldName.equals(oldFieldName)) {
							//rename old field name to new field name
							if (changedField.getFormula().contains(":" + oldFieldName + "}")) {	//$NON-NLS-1$ //$NON-NLS-2$
								changedField.setFormula(changedField.getFormula().replaceAll(
										"[:]" + oldFieldName + "[}]", ":" + newFieldName + "}"));	//$NON-NLS-1$	//$NON-NLS-2$
								weMadeChanges = true;
							}
							else if (changedField.getFormula().contains(":" + oldFieldName + ":")) {	//$NON-NLS-1$ //$NON-NLS-2$
								changedField.setFormula(changedField.getFormula().replaceAll(
										"[:]" + oldFieldName + "[:]", ":" + newFieldName + ":")); //$NON-NLS-1$	//$NON-NLS-2$
								weMadeChanges = true;
							}
							else if (changedField.getFormula().contains(":" + oldFieldName + "=")) {	//$NON-NLS-1$ //$NON-NLS-2$
								changedField.setFormula(changedField.getFormula().replaceAll(
										"[:]" + oldFieldName + "[=]", ":" + newFieldName + "=")); //$NON-NLS-1$	//$NON-NLS-2$
								weMadeChanges = true;
							}
						}
					}
					else {
						//we have a deleted child field. just add deleted child field name to the dependencies object 
						if (changedField.getFormula().contains(":" + oldFieldName + "}") //$NON-NLS-1$	//$NON-NLS-2$
								|| changedField.getFormula().contains(":" + oldFieldName + ":") //$NON-NLS-1$	//$NON-NLS-2$
								|| changedField.getFormula().contains(":" + oldFieldName + "=")) {//$NON-NLS-1$	//$NON-NLS-2$
							dependencies.addReference(oldFieldName, 
									aTable.getNomAPP() + "." + changedField.getNameAPP());	//$NON-NLS-1$
						}
					}
				}
			}
		}
			
		// Formula rewrites are saved through a full update of the referencing table.
		// Update-linked-fields mode is switched on for this call and then cleared only if it was
		// not already set, so an outer caller's setting is kept.
		if (weMadeChanges) {
			//Update formula is a must save process
			doAfterFirst(aTable, true);
			boolean bHasUpdateLinksMap = getBusinessContext().getUpdateLinkedFields(objectName);
			getBusinessContext().setUpdateLinkedFields(objectName);
			update(aTable, null);
			if (!bHasUpdateLinksMap) {
				getBusinessContext().removeUpdateLinkedFields(objectName);
			}
		}
	}
	
	private static List<CxsCustomFieldInfo> dependencyGetFieldsContainingFieldFormula(
			CxsCustomTableInfo aTable, String foreignPath) {
		List<CxsCustomFieldInfo> result = new ArrayList<CxsCustomFieldInfo>();
		for (CxsCustomFieldInfo aField : aTable.getFields()) {
			if (aField.getFormula() != null && aField.getFormula().contains(":" + foreignPath + "}")) {	//$NON-NLS-1$ //$NON-NLS-2$
				//this field formula is containing field from a changed table
				result.add(aField);
			}
		}
		return result;
	}	
	
	private static boolean dependencyIsContainingChildFormula(String aField,
			CxsCustomTableInfo oldTable) {
		if (CxfJavaUtils.isValeurVide(aField)) {
			return false;
		}
		// Only formulas starting with "${CHILD_" count as child-table formulas. After that, any
		// old child field referenced as ":name}", ":name:" or ":name=" qualifies.
		if (!aField.startsWith("${CHILD_")) {	//$NON-NLS-1$
			return false;
		}
		for (CxsCustomFieldInfo oldChildField : oldTable.getFields()) {
			if (aField.contains(":" + oldChildField.getNameAPP() + "}")) {	//$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			else if (aField.contains(":" + oldChildField.getNameAPP() + ":")) { //$NON-NLS-1$	//$NON-NLS-2$
				return true;
			}
			else if (aField.contains(":" + oldChildField.getNameAPP() + "=")) { //$NON-NLS-1$	//$NON-NLS-2$
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void markAsDeleted(Integer tableID) 
			throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[markAsDeleted]");	//$NON-NLS-1$
		try {
			beginTransaction();
			CxsCustomTableInfo tableInfo = findById(tableID, false);
			//act as if it is deleted
			if (tableInfo != null && 
					tableInfo.getVersionDB() > 0 && 
					tableInfo.getMarkAsDeleted().intValue() == 0) {
				tableInfo.setMarkAsDeleted(1);
				if (tableInfo.getVersionDB().equals(tableInfo.getVersionAPP())) {
					tableInfo.setVersionAPP(tableInfo.getVersionDB() + 1);
				}
				getEM().merge(tableInfo);
			}
			
			// This runs even when the table was not marked or was not found. A null tableInfo
			// would make the call throw and roll back the transaction.
			dependenciesUpdate(tableInfo);			
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[markAsDeleted] " + ex.getMessage());	//$NON-NLS-1$
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	@Override
	public boolean mustUpgrade() 
			throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[mustUpgrade]");	//$NON-NLS-1$
		boolean mustUpgrade = false;
		// look for tables whose application version differs from the database version
		if (count(new CxfCriteriaBuilder(
				CxfCriteriaInfo.createNotEqual("versionAPP", "(" + "XXX.versionDB" + ")"))) > 0) {	//$NON-NLS-1$
			mustUpgrade = true;
		}
		return mustUpgrade;
	}
	
	public CxsCustomTableInfo getParentTableFor(Integer childTableId) throws CxfException {
		return getFirst(new CxfCriteriaInfo("childTableId", childTableId));	//$NON-NLS-1$
	}
	
	private List<CxsCustomFieldInfo> getTableFieldForeignObjectFor(Integer tableId) throws CxfException {
		return new CxsCustomFieldBusiness(getBusinessContext()).getList(
				new CxfCriteriaInfo("foreignObject", tableId));	//$NON-NLS-1$
	}

	@Override
	public String execExport() 
			throws CxfException {
		logger.info("[execExport]");	//$NON-NLS-1$
		throw new CxfException();
	}

	@Override
	public void execImport(String parFileName) 
			throws CxfException {
		logger.info("[execImport]");	//$NON-NLS-1$
		throw new CxfException();
	}
	
	public Map<String, CxuTableDescInfo> getAsMap() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getAsMap]");	//$NON-NLS-1$
		Map<String, CxuTableDescInfo> customTableMap = new HashMap<String, CxuTableDescInfo>();
		try {
			beginTransaction();
			//list all custom tables
			Collection<CxsCustomTableInfo> customTableList = getList();
			//list all custom table descriptions
			for (CxsCustomTableInfo customTable : customTableList) {	
				//add table description to the table
				CxuTableDescInfo tableDesc = customTable.getAsClientDesc();
				for (CxsCustomFieldInfo customField : customTable.getFields()) {
					if (CxfJavaUtils.isValeurNonVide(customField.getValidator())) {
						// This assumes every field returned by getFields has a matching entry in
						// the client description.
						tableDesc.getField(customField.getNameAPP()).setValidators(
								CxfValidators.loadFromJSON(customField.getValidator()));
					}
				}
				customTableMap.put(CxfSharedUtils.getAction(customTable.getId()), tableDesc);
			}
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[getAsMap] " + ex.getMessage());	//$NON-NLS-1$
			rollbackTransaction();
			throw convertToCxfException(ex);
		}	
		return customTableMap;
	}
	
	
	@Override
	public void raz() 
			throws CxfException {
	}
	
	public void initDynamicTables() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[initDynamicTables]");	//$NON-NLS-1$
		try {
			List<CxsCustomTableInfo> usedTableList = getList();
			if (usedTableList != null) {
				for (CxsCustomTableInfo usedTable : usedTableList) {
					String usedTableAction = CxfSharedUtils.getAction(usedTable);
					
					// Each dynamic table's action name is registered as its own prefix.
					CxfSharedUtils.addPrefixToObjectName(usedTableAction, usedTableAction);
					
					try {
						// register the dynamic table business
						CxuDynamicTableBusiness.getInstance(getBusinessContext(), usedTable.getId());
					}
					catch (Exception ex) {
						logger.warn("[initDynamicTables] Register error " + ex.getMessage());	//$NON-NLS-1$
					}
				}
			}
		}
		catch (Exception ex) {
			logger.warn("[initDynamicTables] "+ ex.getMessage());	//$NON-NLS-1$
		}
	}
	
	@Override
	public void recalculateField(Integer customFieldId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[recalculateField]");	//$NON-NLS-1$
		String progressId = "cxsCustomTable.recalculateField";	//$NON-NLS-1$
		setWorkProgress(progressId, 0);
		int progressCount = 1;
		
		try {
			beginTransaction();
			CxsCustomFieldInfo objTableField = getEM().find(CxsCustomFieldInfo.class, customFieldId);
			if (objTableField == null)
				throw new CxfException(getTraduct().getString("all.canNotFound", 	//$NON-NLS-1$
						getTraduct().getString("cxsCustomField") + " " + customFieldId));	//$NON-NLS-1$ //$NON-NLS-2$
			if (CxfJavaUtils.isValeurVide(objTableField.getFormula()))
				throw new CxfException(getTraduct().getString("all.fieldRequired") + " : " + getTraduct().getString("all.formula"));	//$NON-NLS-1$ //$NON-NLS-2$
			
			if (objTableField.getCxsCustomTable() == null)
				throw new CxfException(getTraduct().getString("all.canNotFound", 	//$NON-NLS-1$
						getTraduct().getString("cxsCustomTable") + " " + customFieldId));	//$NON-NLS-1$ //$NON-NLS-2$
			// Recalculation is refused until the table's database structure matches the
			// application version.
			if (objTableField.getCxsCustomTable().getVersionDB().intValue() != objTableField.getCxsCustomTable().getVersionAPP().intValue())
				throw new CxfException(getTraduct().getString("cxsCustomTable.tableMustUpgrade"));	//$NON-NLS-1$
			
			List<String> fieldsFormula = Arrays.asList(objTableField.getNameAPP());
			CxuDynamicTableBusiness businessTable = 
					CxuDynamicTableBusiness.getInstance(getBusinessContext(), objTableField.getCxsCustomTable().getId());
			List<CxuDynamicTableInfo> listData = businessTable.getList();
			setMaxProgress(progressId, listData.size());
			for (CxuDynamicTableInfo dynamicInfo : listData) {
				setWorkProgress(progressId, progressCount++);
				// Each row is reloaded before evaluation, because the listed rows are not used
				// as-is. Only the fields the evaluation reports as changed are written back.
				dynamicInfo = businessTable.find(dynamicInfo, true);
				Map<String, Object> evaluationChanges = businessTable.evaluateFormulasAndDependencies(dynamicInfo, fieldsFormula);
				businessTable.update(dynamicInfo, new ArrayList<String>(evaluationChanges.keySet()));
			}
			commitTransaction();
		}
		catch (Exception ex) {
			logger.error("[recalculateField] " + ex.getMessage());	//$NON-NLS-1$
			rollbackTransaction();
			throw convertToCxfException(ex);
		}	
		finally {
			// Progress is cleared on success and on failure.
			clearWorkProgress(progressId);
		}
	}
	
	public void loadConfig(){}
}
