package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.client.customScreen.CScrBaseComponentInfo;
import com.jalreria.framework.client.customScreen.CScrFormInfo;
import com.jalreria.framework.client.customScreen.CScrListInfo;
import com.jalreria.framework.client.customScreen.CScrRowInfo;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.utils.CxfServerScreenUtils;
import com.jalreria.framework.server.utils.LiquibaseUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CxfCustomTableUtils. This enum tool is used to manage custom
 * tables.
 *
 */
public enum CxfCustomTableUtils {
	/** The chronolist custom table platform. */
	CHRONOLIST("CDE_"),
	/** The framework custom table platform. */
	FRAMEWORK("CXD_");

	/**
	 * The Constant logger.
	 */
	protected static Logger logger = Logger.getLogger(CxfCustomTableUtils.class);

	/**
	 * This constant is used to determine the trace suffix name of tables.
	 */
	private final static String TRACE_SUFFIX = "_TRACE";
	/**
	 * the tablePrefix
	 */
	private String tablePrefix;

	/**
	 * Instantiates a new cxs cds table utils.
	 *
	 * @param tablePrefix
	 *            the table prefix according to the integrated table platform
	 *            (CDE, CXD).
	 */
	CxfCustomTableUtils(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	/***
	 * Perform the upgrade on the tables.
	 * 
	 * @param changedTables
	 *            the changed tables to upgrade.
	 * @param tableBusiness
	 *            the table business.
	 * @param fieldBusiness
	 *            the field business.
	 * @param dBChangesBusiness
	 *            the D b changes business.
	 * @return the ids of the tables removed during the upgrade because they
	 *         were marked as deleted.
	 * @throws CxfException
	 *             the cxs exception thrown if we can't upgrade.
	 */
	public List<Integer> upgrade(Collection<ICustomTableInfo> changedTables, CxfBaseBusiness tableBusiness,
			CxfBaseBusiness fieldBusiness, CxfBaseBusiness dBChangesBusiness) throws CxfException {
		// Rebuilds every table that is not mapped and collects one Liquibase change log.
		// Table/field metadata is persisted in one transaction, and the schema change is applied
		// only after that transaction commits.
		logger.info("[upgrade]");
		tableBusiness.getBusinessContext().setUpdateLinkedFields(tableBusiness.getObjectName());
		List<Integer> removedIds = new ArrayList<Integer>();
		boolean doLiquibaseUpgrade = false;
		List<ICustomTableInfo> deletedCustomTables = new ArrayList<ICustomTableInfo>();
		StringBuilder sbTables = new StringBuilder();
		try {
			tableBusiness.beginTransaction();
			List<String> changedFields = Arrays.asList("versionDB", "nomDB", "fields");
			for (ICustomTableInfo cdsTableInfo : changedTables) {
				Integer isMapped = cdsTableInfo.getIsMapped();
				// Mapped tables (isMapped == 1) are skipped entirely: they get no script, no
				// metadata update and no removal.
				if (isMapped != null && isMapped.intValue() == 1) {
					continue;
				}
				tableBusiness.doAfterFirst(cdsTableInfo, true);
				// The generators run in a fixed order: create, rename, add columns, drop columns,
				// alter columns, drop table, trace table. Later steps other than the drop address the
				// table by its APP name, so any rename has to come before them.
				sbTables.append(upgCreateTableIfReq(cdsTableInfo));
				sbTables.append(upgRenameTableIfReq(cdsTableInfo));
				sbTables.append(upgAddNewFieldsIfAny(cdsTableInfo, tableBusiness.getSchemaContext()));
				sbTables.append(upgDropDeprecatedFieldsIfAny(cdsTableInfo, tableBusiness.getBusinessContext()));
				sbTables.append(upgUpdateExistingFieldsIfAny(cdsTableInfo, tableBusiness.getBusinessContext(),
						tableBusiness.getSchemaContext()));
				sbTables.append(upgDropTableIfMarkedAsDelete(cdsTableInfo, tableBusiness.getBusinessContext()));
				sbTables.append(upgTraceIt(cdsTableInfo, tableBusiness.getSchemaContext()));
				// Only surviving tables get their DB state aligned to the APP state. Tables marked
				// as deleted are removed after the loop, once every table has produced its script.
				if (cdsTableInfo.getMarkAsDeleted() == 0) {

					upgradeDBToAPP(cdsTableInfo);
					// NomDB is set after upgradeDBToAPP because that method syncs the version and
					// fields but not the table name.
					cdsTableInfo.setNomDB(cdsTableInfo.getNomAPP());
					List<ICustomFieldInfo> toInfo = new ArrayList<ICustomFieldInfo>();
					for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
						if (cdsTableFieldsInfo.getMarkAsDeleted() != 0) {
							toInfo.add(cdsTableFieldsInfo);
						}
					}
					// Deleted fields are removed from the info only after the loop over
					// getCustomFields. Removing them inside that loop could disturb the iteration.
					if (toInfo.size() > 0) {
						for (ICustomFieldInfo cdsTableFieldsInfo : toInfo) {
							cdsTableInfo.removeField(cdsTableFieldsInfo.getNameAPP());
						}
					}
					tableBusiness.update(cdsTableInfo, changedFields);
				} else {
					deletedCustomTables.add(cdsTableInfo);
				}
			}

			if (deletedCustomTables.size() > 0) {
				for (ICustomTableInfo deletedCustomTable : deletedCustomTables) {
					// Two passes are used. The first clears every childTableId and FILE
					// foreignObject reference to a deleted table, and the second removes the
					// tables. Doing it this way keeps a removal from tripping over a reference
					// that is still held by another table in the same batch.
					if (deletedCustomTable.getChildTableId() != null) {
						deletedCustomTable.setChildTableId(null);
						tableBusiness.update(deletedCustomTable, Arrays.asList("childTableId"));
					}
					for (ICustomFieldInfo customFieldInfo : deletedCustomTable.getCustomFields()) {
						if (DataType.FILE.equals(customFieldInfo.getDataTypeAPP())) {
							customFieldInfo.setForeignObject(null);
							fieldBusiness.update(customFieldInfo, Arrays.asList("foreignObject"));
						}
					}
				}
				for (ICustomTableInfo deletedCustomTable : deletedCustomTables) {
					tableBusiness.remove(deletedCustomTable);
					removedIds.add(deletedCustomTable.getId());
				}
			}
			// An empty script means there is nothing to apply. This throws a translated "no
			// changes" error, which goes through the catch and rolls back.
			if (sbTables.length() == 0) {
				throw new CxfException(tableBusiness.getTraduct().getString("cdsTable.noChanges"));
			} else {
				// The history row is of the info class of the business given (the application's
				// or the framework's change history).
				Object dbChanges = dBChangesBusiness.getInfoClass().getDeclaredConstructor().newInstance();
				dBChangesBusiness.doSetValue(dbChanges, "changeLog", sbTables.toString());
				dBChangesBusiness.add(dbChanges);
				tableBusiness.commitTransaction();
				doLiquibaseUpgrade = true;
			}
		} catch (Exception ex) {
			logger.error("[upgrade] " + ex.getMessage());
			tableBusiness.rollbackTransaction();
			throw tableBusiness.convertToCxfException(ex);
		}
		// The Liquibase step runs outside the metadata transaction, so if it fails the metadata
		// already shows the new DB state.
		if (doLiquibaseUpgrade) {
			if (tableBusiness.getEM().getTransaction() != null) {
				if (tableBusiness.getEM().getTransaction().isActive()) {
					// The JPA context is closed before the schema change. Closing it with an open
					// transaction would lose work, so that case fails fast.
					throw new CxfException("DEV ERROR : Can not reinit context when a transaction is active");
				}
			}
			tableBusiness.getJPA().close();
			LiquibaseUtils.doUpgrade(tableBusiness.getSessionContext().getSchemaContext(), tableBusiness.getAppConfig(),
					sbTables.toString());
			// A fresh transaction is opened after the JPA context is reinitialized, so the
			// extension hook and the caller can continue to use the business.
			tableBusiness.startNewTransaction();
			if (CxfBusinessExtensionFactory.exist(IBusinessExtensionCxsApplicationVersion.class)) {
				IBusinessExtensionCxsApplicationVersion bt = CxfBusinessExtensionFactory
						.get(IBusinessExtensionCxsApplicationVersion.class);
				bt.doAfterUpgrade(tableBusiness.getBusinessContext());
			}
		}
		return removedIds;
	}

	/***
	 * Upgrade the log tables.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @param schemaContext
	 *            the schema context
	 * @return the StringBuilder representing the liquibase upgrade script.
	 * @throws CxfException
	 *             the CXF exception
	 */
	private StringBuilder upgTraceIt(ICustomTableInfo cdsTableInfo, CxfSchemaContext schemaContext)
			throws CxfException {
		StringBuilder sb = new StringBuilder();
		// The trace table is dropped if tracing was switched off in APP while DB still has traced
		// fields, or if the table itself is deleted. The old DB name is used because no rename is
		// applied to a table that is being dropped.
		if (!CxfSharedUtils.isTraceItInAPP(cdsTableInfo) && isTraceItInDB(cdsTableInfo)
				|| cdsTableInfo.getMarkAsDeleted() == 1 && isTraceItInDB(cdsTableInfo)) {
			sb.append("\n\t\t<dropTable tableName=\"" + getTableTraceName(cdsTableInfo.getNomDB()) + "\"/>");
		} else {
			// A new trace table starts with only the audit columns. The traced field columns are
			// added by the per-field loop below in the same script.
			if (CxfSharedUtils.isTraceItInAPP(cdsTableInfo) && !isTraceItInDB(cdsTableInfo)) {
				sb.append("\n");
				sb.append("\t\t<createTable tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\">\n");
				sb.append("\t\t\t<column name=\"ID\" type=\"integer\">\n");
				sb.append("\t\t\t\t<constraints primaryKey=\"true\" nullable=\"false\"/>\n");
				sb.append("\t\t\t</column>\n");
				sb.append("\t\t\t<column name=\"F_PARENT_ID\" type=\"integer\"></column>\n");
				sb.append("\t\t\t<column name=\"F_CREATED_BY\" type=\"varchar(60)\"></column>\n");
				sb.append("\t\t\t<column name=\"F_CREATED_BY_ID\" type=\"integer\"></column>\n");
				sb.append("\t\t\t<column name=\"F_CREATED_DATE\" type=\"datetime\"></column>\n");
				sb.append("\t\t</createTable>\n");
			} else if (CxfSharedUtils.isTraceItInAPP(cdsTableInfo) && isTraceItInDB(cdsTableInfo)
					&& !cdsTableInfo.getNomAPP().equals(cdsTableInfo.getNomDB())) {
				// A trace table that already exists follows a rename of its main table. It is
				// renamed first so that the field changes below can address it by the APP name.
				sb.append("\t\t<renameTable oldTableName=\"" + getTableTraceName(cdsTableInfo.getNomDB())
						+ "\" newTableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\" />");
			}

			// Each traced field owns two trace columns: the value column F_<name> and an INTEGER
			// companion column, named through getNameTraceAPP and getNameTraceDB, e.g. F_AMOUNT
			// and F_AMOUNTTCH. Both are always added, dropped or renamed together.
			for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
				if (isModifiedInApp(cdsTableFieldsInfo)) {
					if (cdsTableFieldsInfo.getTraceItDB() != 0
							&& (cdsTableFieldsInfo.getTraceItAPP() == 0 || cdsTableFieldsInfo.getMarkAsDeleted() != 0)) {
						sb.append("\n\t\t<dropColumn tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\" "
								+ "columnName=\"" + "F_" + cdsTableFieldsInfo.getNameDB()
								+ "\"></dropColumn>");
						sb.append("\n\t\t<dropColumn tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\" "
								+ "columnName=\"" + "F_" + getNameTraceDB(cdsTableFieldsInfo)
								+ "\"></dropColumn>");
					} else if (cdsTableFieldsInfo.getTraceItAPP() != 0 && cdsTableFieldsInfo.getTraceItDB() == 0) {
						sb.append("\n\t\t<addColumn tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\">");
						sb.append("\n\t\t\t<column name=\"" + "F_"
								+ cdsTableFieldsInfo.getNameAPP() + "\" " + "type=\""
								+ getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType())
								+ "\"></column>");
						sb.append("\n\t\t\t<column name=\"" + "F_"
								+ getNameTraceAPP(cdsTableFieldsInfo) + "\" " + "type=\""
								+ getDataTypeAsSQL(DataType.INTEGER.asInt(), 0, schemaContext.getPoolConfig().getDbType())
								+ "\"></column>");
						sb.append("\n\t\t</addColumn>");
					} else if (cdsTableFieldsInfo.getTraceItAPP() != 0 && isModifiedInApp(cdsTableFieldsInfo)) {
						if (cdsTableFieldsInfo.getNameAPP().equals(cdsTableFieldsInfo.getNameDB())) {
							sb.append("\n\t\t<modifyDataType tableName=\"");
							sb.append(getTableTraceName(cdsTableInfo.getNomAPP()));
							sb.append("\" columnName=\"");
							sb.append("F_");
							sb.append(cdsTableFieldsInfo.getNameAPP());
							sb.append("\" newDataType=\"");
							sb.append(getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType()));
							sb.append("\"/>");
						} else {
							sb.append("\n\t\t<renameColumn tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\" "
									+ "oldColumnName=\"" + "F_" + cdsTableFieldsInfo.getNameDB()
									+ "\" " + "newColumnName=\"" + "F_" + cdsTableFieldsInfo.getNameAPP()
									+ "\" " + "columnDataType=\""
									+ getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType())
									+ "\"/>");
							sb.append("\n\t\t<renameColumn tableName=\"" + getTableTraceName(cdsTableInfo.getNomAPP()) + "\" "
									+ "oldColumnName=\"" + "F_" + getNameTraceDB(cdsTableFieldsInfo)
									+ "\" " + "newColumnName=\"" + "F_"
									+ getNameTraceAPP(cdsTableFieldsInfo) + "\" " + "columnDataType=\""
									+ getDataTypeAsSQL(DataType.INTEGER.asInt(), 0, schemaContext.getPoolConfig().getDbType())
									+ "\"/>");
						}
					}
				}
			}
		}
		return sb;
	}

	/***
	 * Remove tables marked as deleted
	 * 
	 * @param cdsTableInfo
	 *            the cds table info.
	 * @param businessContext
	 *            the business context.
	 * @return the StringBuilder.
	 * @throws CxfException
	 *             the CXF Exception.
	 */
	private StringBuilder upgDropTableIfMarkedAsDelete(ICustomTableInfo cdsTableInfo, CxfBusinessContext businessContext)
			throws CxfException {
		StringBuilder sb = new StringBuilder();
		// The versionDB as to be different than zero <=> the table exists in
		// DB.
		if (cdsTableInfo.getMarkAsDeleted() == 1 && cdsTableInfo.getVersionDB() != 0) {
			sb.append("<dropTable tableName=\"" + getTableName(cdsTableInfo.getNomDB()) + "\"/>");
			// On FRAMEWORK the screens bound to the table are also deleted, along with its menu
			// entries. An entry matches on action equal to the table action id or starting with
			// "<id>.".
			if (this == FRAMEWORK) {
				String id = CxfSharedUtils.getAction(cdsTableInfo.getId());
				new CxsCustomScreenBusiness(businessContext).removeLOT(new CxfCriteriaBuilder("objectName", id).get());
				new CxsCustomMenuBusiness(businessContext).removeLOT(new CxfCriteriaBuilder().openBracket()
						.equal("action", id).or().startsWith("action", id + ".")
						.closeBracket().get());
			}
		}
		return sb;
	}

	/***
	 * Update the field name or field data type.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info.
	 * @param businessContext
	 *            the business context.
	 * @param schemaContext
	 *            the schema context
	 * @return the StringBuilder representing the liquibase upgrade script.
	 * @throws CxfException
	 *             the cxf exception
	 * @throws JSONException
	 *             the JSON exception
	 */
	private Object upgUpdateExistingFieldsIfAny(ICustomTableInfo cdsTableInfo, CxfBusinessContext businessContext,
			CxfSchemaContext schemaContext) throws CxfException, JSONException {
		StringBuilder sb = new StringBuilder();
		if (cdsTableInfo.getMarkAsDeleted() != 1) {
			Map<String, String> oldAndNewId = new HashMap<String, String>();
			for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
				// New fields are skipped because upgAddNewFieldsIfAny already emits their columns,
				// and deleted ones because upgDropDeprecatedFieldsIfAny drops them.
				if (!isNewlyCreated(cdsTableFieldsInfo) && isModifiedDataTypeOrNameInApp(cdsTableFieldsInfo)
						&& cdsTableFieldsInfo.getMarkAsDeleted() == 0) {
					// If the name is unchanged, only the type or length differs, so modifyDataType
					// is enough. A rename also carries the new data type in columnDataType.
					if (cdsTableFieldsInfo.getNameAPP().equals(cdsTableFieldsInfo.getNameDB())) {
						sb.append("\n\t\t<modifyDataType tableName=\"");
						sb.append(getTableName(cdsTableInfo.getNomAPP()));
						sb.append("\" columnName=\"");
						sb.append("F_");
						sb.append(cdsTableFieldsInfo.getNameAPP());
						sb.append("\" newDataType=\"");
						sb.append(getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType()));
						sb.append("\"/>");
					} else {
						sb.append("\n\t\t<renameColumn tableName=\"");
						sb.append(getTableName(cdsTableInfo.getNomAPP()));
						sb.append("\" oldColumnName=\"");
						sb.append("F_");
						sb.append(cdsTableFieldsInfo.getNameDB());
						sb.append("\" newColumnName=\"");
						sb.append("F_");
						sb.append(cdsTableFieldsInfo.getNameAPP());
						sb.append("\" columnDataType=\"");
						sb.append(getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType()));
						sb.append("\"/>");
						if (this == FRAMEWORK) {
							String screenAction = CxfSharedUtils.getAction(cdsTableInfo.getId());
							// Screen component ids follow the pattern "<table action>_<field
							// name>". Renaming a column therefore needs the matching ids remapped
							// on every screen of the table.
							oldAndNewId.put(screenAction + "_" + cdsTableFieldsInfo.getNameDB(),
									screenAction + "_" + cdsTableFieldsInfo.getNameAPP());
						}
					}
				}
			}
			if (!oldAndNewId.isEmpty() && this == FRAMEWORK) {
				CxsCustomScreenBusiness screenBusiness = new CxsCustomScreenBusiness(businessContext);
				List<CxsCustomScreenInfo> screenInfos = screenBusiness
						.getList(new CxfCriteriaInfo("objectName", CxfSharedUtils.getAction(cdsTableInfo.getId())));
				for (CxsCustomScreenInfo screenInfo : screenInfos) {
					CScrScreenInfo scrScreenInfo = CxfServerScreenUtils.getScreen(new JSONObject(screenInfo.getContent()));
					boolean modified = false;
					for (CScrSectionInfo section : scrScreenInfo.getSections()) {
						for (CScrFormInfo form : section.getForms()) {
							for (CScrRowInfo row : form.getRows()) {
								// The components are copied before the loop because it works from
								// the list as it was when iteration began.
								List<CScrBaseComponentInfo> controlInfos = new ArrayList<CScrBaseComponentInfo>(
										row.getComponents());
								for (CScrBaseComponentInfo controlInfo : controlInfos) {
									if (oldAndNewId.containsKey(controlInfo.getId())) {
										modified = true;
										String sNewId = oldAndNewId.get(controlInfo.getId());
										controlInfo.setId(sNewId);
									}
								}
							}
						}
					}
					if (modified) {
						screenInfo.setContent(CxfServerScreenUtils.getJSONScreen(scrScreenInfo).toString());
						screenBusiness.update(screenInfo, Arrays.asList("content"));
					}
				}
			}
		}
		return sb;
	}

	/***
	 * Add the new fields
	 * 
	 * @param cdsTableInfo
	 *            the cds table info.
	 * @param schemaContext
	 * @return the StringBuilder representing the liquibase upgrade script.
	 * @throws CxfException
	 *             the cxf exception
	 */
	private StringBuilder upgAddNewFieldsIfAny(ICustomTableInfo cdsTableInfo, CxfSchemaContext schemaContext)
			throws CxfException {
		StringBuilder sb = new StringBuilder();
		// Every new column goes into a single addColumn wrapper. The wrapper is prepended
		// afterwards, and only when at least one column was written, so a table with no new fields
		// produces an empty script.
		if (cdsTableInfo.getMarkAsDeleted() != 1) {
			for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
				if (isNewlyCreated(cdsTableFieldsInfo)) {
					sb.append("\n\t\t\t<column name=\"" + "F_"
							+ cdsTableFieldsInfo.getNameAPP() + "\" " + "type=\""
							+ getDataTypeAppAsSQL(cdsTableFieldsInfo, schemaContext.getPoolConfig().getDbType())
							+ "\"></column>");
				}
			}
			if (sb.length() != 0) {
				sb.insert(0, "\n\t\t<addColumn tableName=\"" + getTableName(cdsTableInfo.getNomAPP()) + "\">");
				sb.append("\n\t\t</addColumn>");
			}
			for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
				// New numeric columns are set to 0 for existing rows, so those rows do not end up
				// with NULL in the added INTEGER/DOUBLE columns.
				if (isNewlyCreated(cdsTableFieldsInfo)
						&& (DataType.INTEGER.equals(cdsTableFieldsInfo.getDataTypeAPP())
								|| DataType.DOUBLE.equals(cdsTableFieldsInfo.getDataTypeAPP()))) {
					sb.append("\n\t\t<sql>" + "Update " + getTableName(cdsTableInfo.getNomAPP()) + " set "
							+ "F_" + cdsTableFieldsInfo.getNameAPP() + "=0</sql>");
				}
			}
		}
		return sb;
	}

	/**
	 * Drop the columns marked as deleted
	 * 
	 * @param cdsTableInfo
	 *            the cds table info.
	 * @param businessContext
	 *            the business context.
	 * @return the StringBuilder representing the liquibase upgrade script.
	 * @throws CxfException
	 *             the CXF Exception.
	 * @throws JSONException
	 */
	private StringBuilder upgDropDeprecatedFieldsIfAny(ICustomTableInfo cdsTableInfo, CxfBusinessContext businessContext)
			throws CxfException, JSONException {
		StringBuilder sb = new StringBuilder();
		if (cdsTableInfo.getMarkAsDeleted() != 1) {
			Set<String> oldIds = new HashSet<String>();
			for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
				if (cdsTableFieldsInfo.getMarkAsDeleted() != 0) {
					sb.append("\n\t\t<dropColumn tableName=\"" + getTableName(cdsTableInfo.getNomAPP()) + "\" "
							+ "columnName=\"" + "F_" + cdsTableFieldsInfo.getNameDB()
							+ "\"></dropColumn>");
					if (this == FRAMEWORK) {
						String screenAction = CxfSharedUtils.getAction(cdsTableInfo.getId());
						oldIds.add(screenAction + "_" + cdsTableFieldsInfo.getNameDB());
					}
				}
			}
			if (!oldIds.isEmpty() && this == FRAMEWORK) {
				CxsCustomScreenBusiness screenBusiness = new CxsCustomScreenBusiness(businessContext);
				List<CxsCustomScreenInfo> screenInfos = screenBusiness
						.getList(new CxfCriteriaInfo("objectName", CxfSharedUtils.getAction(cdsTableInfo.getId())));
				for (CxsCustomScreenInfo screenInfo : screenInfos) {
					CScrScreenInfo scrScreenInfo = CxfServerScreenUtils.getScreen(new JSONObject(screenInfo.getContent()));
					boolean modified = false;
					// Sections, forms and rows are copied before the loops because components,
					// rows and forms are removed from the live lists during iteration. A row that
					// becomes empty is removed, and a form left with no rows is removed as well.
					List<CScrSectionInfo> cScrSectionInfos = new ArrayList<CScrSectionInfo>(scrScreenInfo.getSections());
					for (CScrSectionInfo section : cScrSectionInfos) {
						List<CScrFormInfo> cScrFormInfos = new ArrayList<CScrFormInfo>(section.getForms());
						for (CScrFormInfo form : cScrFormInfos) {
							List<CScrRowInfo> cScrRowInfos = new ArrayList<CScrRowInfo>(form.getRows());
							for (CScrRowInfo row : cScrRowInfos) {

								List<CScrBaseComponentInfo> controlInfos = new ArrayList<CScrBaseComponentInfo>(
										row.getComponents());
								for (CScrBaseComponentInfo controlInfo : controlInfos) {
									if (oldIds.contains(controlInfo.getId())) {
										modified = true;
										row.getComponents().remove(controlInfo);
										if (row.getComponents().isEmpty()) {
											form.getRows().remove(row);
											if (form.getRows().isEmpty()) {
												section.getForms().remove(form);
											}
										}
									}
								}
							}
						}
					}
					if (modified) {
						screenInfo.setContent(CxfServerScreenUtils.getJSONScreen(scrScreenInfo).toString());
						screenBusiness.update(screenInfo, Arrays.asList("content"));
					}
				}
			}
		}
		return sb;
	}

	/***
	 * upgrade the create table for the liquibase update.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @return the upgrade create table
	 */
	private StringBuilder upgCreateTableIfReq(ICustomTableInfo cdsTableInfo) {
		StringBuilder sb = new StringBuilder();
		// Create table
		// The versionDB is equal to 0 <=> new table
		if (cdsTableInfo.getVersionDB() == 0 && cdsTableInfo.getMarkAsDeleted() != 1) {
			sb.append("\n");
			sb.append("\t\t<createTable tableName=\"" + getTableName(cdsTableInfo.getNomAPP()) + "\">\n");
			sb.append("\t\t\t<column name=\"ID\" type=\"int\">\n");
			sb.append("\t\t\t\t<constraints primaryKey=\"true\" nullable=\"false\"/>\n");
			sb.append("\t\t\t</column>\n");
			sb.append("\t\t</createTable>\n");
		}
		return sb;
	}

	/***
	 * Rename the tables in DB if they have changed in APP.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @return the StringBuilder representing the liquibase upgrade script.
	 */
	private StringBuilder upgRenameTableIfReq(ICustomTableInfo cdsTableInfo) {
		StringBuilder sb = new StringBuilder();
		// No DB name means no physical table exists yet, so there is nothing to rename.
		if (cdsTableInfo.getNomDB() == null || cdsTableInfo.getNomDB().isEmpty()) {
			return sb;
		}
		if (cdsTableInfo.getMarkAsDeleted() == 1) {
			return sb;
		}
		if (!cdsTableInfo.getNomDB().equals(cdsTableInfo.getNomAPP())) {
			sb.append("\n");
			String oldTableName = getTableName(cdsTableInfo.getNomDB());
			String oldNewName = getTableName(cdsTableInfo.getNomAPP());
			sb.append("\t\t<renameTable oldTableName=\"" + oldTableName + "\" newTableName=\"" + oldNewName + "\" />");
		}
		return sb;
	}

	/***
	 * after the upgrade the State DB is the same as the State APP from the
	 * table info.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 */
	public static void upgradeDBToAPP(ICustomTableInfo cdsTableInfo) {
		// After a successful upgrade the DB layer mirrors APP. This includes fields marked as
		// deleted, which the caller removes afterwards.
		cdsTableInfo.setVersionDB(cdsTableInfo.getVersionAPP());
		for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
			cdsTableFieldsInfo.setNameDB(cdsTableFieldsInfo.getNameAPP());
			cdsTableFieldsInfo.setDataTypeDB(cdsTableFieldsInfo.getDataTypeAPP());
			cdsTableFieldsInfo.setDataLengthDB(cdsTableFieldsInfo.getDataLengthAPP());
			cdsTableFieldsInfo.setTraceItDB(cdsTableFieldsInfo.getTraceItAPP());
		}
	}

	/***
	 * Returns the table name with its custom platform prefix.
	 * 
	 * @param nom
	 *            the name of the table.
	 * @return the table name like (CDE_TABLENAME).
	 */
	public String getTableName(String nom) {
		// The name is upper-cased and prefixed, e.g. FRAMEWORK and "orders" give "CXD_ORDERS".
		return tablePrefix + nom.toUpperCase();
	}

	/***
	 * Returns the custom table trace name with its custom platform prefix and
	 * trace suffix.
	 * 
	 * @param nom
	 *            the name of the table.
	 * @return the table name like (CDE_TABLENAME_TRACE).
	 */
	public String getTableTraceName(String nom) {
		return getTableName(nom) + TRACE_SUFFIX;
	}

	/***
	 * Raise the version App to match the version DB (increment the version if
	 * the table changed).
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @throws CxfException
	 *             the cxs exception
	 */
	public static void recalculateAppVersion(ICustomTableInfo cdsTableInfo) throws CxfException {
		// Any pending change, whether a new table, a rename or a changed field, bumps APP to DB +
		// 1, e.g. DB 4, APP 4 -> 5. The version is bumped only once: if APP is already 5 it stays
		// 5. With no changes, APP falls back to the DB version.
		boolean tableChanged = cdsTableInfo.getVersionDB() == 0
				|| !cdsTableInfo.getNomAPP().equals(cdsTableInfo.getNomDB());
		for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
			if (isModifiedInApp(cdsTableFieldsInfo)) {
				tableChanged = true;
			}
		}
		if (tableChanged) {
			cdsTableInfo.setVersionAPP(cdsTableInfo.getVersionAPP().intValue() == cdsTableInfo.getVersionDB().intValue()
					? (cdsTableInfo.getVersionDB() + 1) : cdsTableInfo.getVersionAPP());
		} else {
			cdsTableInfo.setVersionAPP(
					cdsTableInfo.getVersionAPP().intValue() != cdsTableInfo.getVersionDB().intValue()
							? cdsTableInfo.getVersionDB() : cdsTableInfo.getVersionAPP());
		}
	}

	/***
	 * Based on the data type and the data length of the Application return the
	 * corresponding column type in the data base (tableName) for the liquibase
	 * script.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @param dbType
	 *            the db type
	 * @return the type for the database
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static String getDataTypeAppAsSQL(ICustomFieldInfo cdsTableFieldsInfo, int dbType) throws CxfException {
		return getDataTypeAsSQL(cdsTableFieldsInfo.getDataTypeAPP(), cdsTableFieldsInfo.getDataLengthAPP(), dbType);
	}

	/***
	 * Gets the data type as SQL.
	 * 
	 * @param dataType
	 *            the data type
	 * @param dataLength
	 *            the data length
	 * @param dbType
	 *            the db type
	 * @return the data type as SQL
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static String getDataTypeAsSQL(int dataType, int dataLength, int dbType) throws CxfException {
		if (DataType.STRING.equals(dataType)) {
			// Only STRING uses the length, e.g. length 80 gives "VARCHAR(80)". For every other
			// type the length is ignored.
			return "VARCHAR(" + dataLength + ")";
		} else if (DataType.INTEGER.equals(dataType)) {
			return "INTEGER";
		} else if (DataType.DOUBLE.equals(dataType)) {
			// only db type 3 gets the plain DOUBLE column type
			return (3 == dbType ? "DOUBLE" : "java.sql.Types.DOUBLE");
		} else if (DataType.DATE.equals(dataType)) {
			return "DATE";
		} else if (DataType.DATETIME.equals(dataType)) {
			return "TIMESTAMP NULL";
		} else if (DataType.FILE.equals(dataType)) {
			return "INTEGER";
		} else if (DataType.IMAGE.equals(dataType)) {
			return "VARCHAR(50)";
		}
		// Data type codes that are not listed here are rejected rather than mapped to a default.
		throw new CxfException();
	}

	/***
	 * Based on the data Type of the application layer return the corresponding
	 * column type for the xml definition of the table.
	 * 
	 * @param dataType
	 *            the data type
	 * @return type as XML
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static String getDataTypeAsXML(int dataType) throws CxfException {
		if (DataType.STRING.equals(dataType)) {
			return "text";
		} else if (DataType.INTEGER.equals(dataType)) {
			return "integer";
		} else if (DataType.DOUBLE.equals(dataType)) {
			return "double";
		} else if (DataType.DATE.equals(dataType)) {
			return "date";
		} else if (DataType.DATETIME.equals(dataType)) {
			return "datetime";
		} else if (DataType.FILE.equals(dataType)) {
			return "integer";
		} else if (DataType.IMAGE.equals(dataType)) {
			return "text";
		}
		throw new CxfException();
	}

	/***
	 * Returns the trace field name corresponding to the data field entered in
	 * argument of APP layer.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return the name trace APP
	 */
	public static String getNameTraceAPP(ICustomFieldInfo cdsTableFieldsInfo) {
		return CxfSharedUtils.getNameTraceAPP(cdsTableFieldsInfo);
	}

	/***
	 * Returns the trace field name corresponding to the data field entered in
	 * argument of DB layer.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return the name trace DB
	 */
	public static String getNameTraceDB(ICustomFieldInfo cdsTableFieldsInfo) {
		// The DB-side companion trace column name is the DB field name with "TCH" appended, e.g.
		// "AMOUNT" -> "AMOUNTTCH".
		return cdsTableFieldsInfo.getNameDB() + "TCH";
	}

	/***
	 * Checks if the field is newly created (it has no name in DB yet).
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return true, if the field is newly created
	 */
	public static boolean isNewlyCreated(ICustomFieldInfo cdsTableFieldsInfo) {
		// A null or blank DB name marks a field that has never been created as a column.
		return cdsTableFieldsInfo.getNameDB() == null || cdsTableFieldsInfo.getNameDB().trim().length() == 0;

	}

	/***
	 * Return true if the fields changed between the DB layer and the APP layer.
	 * Take into account : Name, Data Length, Data Type, Trace it, Mark as
	 * deleted.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return if we modify any field
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static boolean isModifiedInApp(ICustomFieldInfo cdsTableFieldsInfo) throws CxfException {
		return isModifiedDataTypeOrNameInApp(cdsTableFieldsInfo)
				|| cdsTableFieldsInfo.getTraceItAPP().intValue() != cdsTableFieldsInfo.getTraceItDB().intValue()
				|| cdsTableFieldsInfo.getMarkAsDeleted() != 0;
	}

	/***
	 * Checks if is modified data type or name in app.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return true, if is modified data type or name in app
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static boolean isModifiedDataTypeOrNameInApp(ICustomFieldInfo cdsTableFieldsInfo) throws CxfException {
		if (!cdsTableFieldsInfo.getNameAPP().equals(cdsTableFieldsInfo.getNameDB())
				|| cdsTableFieldsInfo.getDataTypeAPP().intValue() != cdsTableFieldsInfo.getDataTypeDB().intValue()) {
			return true;
		} else {
			// Length only counts for STRING fields. For other types a change in length alone is
			// not treated as a modification.
			if (DataType.STRING.equals(cdsTableFieldsInfo.getDataTypeAPP())) {
				if (cdsTableFieldsInfo.getDataLengthAPP().intValue() != cdsTableFieldsInfo.getDataLengthDB().intValue()) {
					return true;
				}
			}

		}
		return false;
	}

	/***
	 * Returns true if at least one of the field is traced in the DB layer of
	 * the table.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @return true, if this table has at least one traced field in DB layer.
	 */
	public static boolean isTraceItInDB(ICustomTableInfo cdsTableInfo) {
		for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
			if (cdsTableFieldsInfo.getTraceItDB() != 0) {
				return true;
			}
		}
		return false;
	}

	/***
	 * Gets the field by its name in DB layer.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @param dBFieldName
	 *            the d b field name
	 * @return the field by db name
	 */
	public static ICustomFieldInfo getFieldByNameDB(ICustomTableInfo cdsTableInfo, String dBFieldName) {
		for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
			if (dBFieldName.equals(cdsTableFieldsInfo.getNameDB())) {
				return cdsTableFieldsInfo;
			}
		}
		return null;
	}

	/***
	 * Returns the key built from the APP table name and the APP field name.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return the key
	 */
	public static String getKey(ICustomFieldInfo cdsTableFieldsInfo) {
		return new StringBuilder().append(cdsTableFieldsInfo.getCustomTable().getNomAPP()).append(".")
				.append(cdsTableFieldsInfo.getNameAPP()).toString();
	}

	/***
	 * Returns the key built from the DB table name and the DB field name.
	 * 
	 * @param cdsTableFieldsInfo
	 *            the cds table fields info
	 * @return the key DB
	 */
	public static String getKeyDB(ICustomFieldInfo cdsTableFieldsInfo) {
		return new StringBuilder().append(cdsTableFieldsInfo.getCustomTable().getNomDB()).append(".")
				.append(cdsTableFieldsInfo.getNameDB()).toString();
	}

	/***
	 * Get the id used by custom menu/screens.
	 * 
	 * @param action
	 *            the action of the object AKA the objectName.
	 * @return the id corresponding to the table.
	 */
	public static String getTableId(String action) {
		String sDyn = "dyn";
		// The leading "dyn" is stripped, e.g. "dyn12" -> "12". The action must be at least 3
		// characters long, or substring throws.
		return action.substring(sDyn.length());
	}

	/***
	 * Method used to access to a field by name.
	 * 
	 * @param cdsTableInfo
	 *            the cds table info
	 * @param propertyName
	 *            the property name
	 * @return the field
	 */
	public static ICustomFieldInfo getField(ICustomTableInfo cdsTableInfo, String propertyName) {
		for (ICustomFieldInfo cdsTableFieldsInfo : cdsTableInfo.getCustomFields()) {
			if (propertyName.equals(cdsTableFieldsInfo.getNameAPP())) {
				return cdsTableFieldsInfo;
			}
		}
		return null;
	}

	/***
	 * Update list from screen.
	 * 
	 * @param businessContext
	 *            the business context
	 * @param propertyName
	 *            the property name
	 * @param newPropertyName
	 *            the new property name
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static void updateListFromScreen(CxfBusinessContext businessContext, String propertyName,
			String newPropertyName) throws CxfException {
		try {
			CxsCustomScreenBusiness screenBusiness = new CxsCustomScreenBusiness(businessContext);
			List<CxsCustomScreenInfo> screenInfos = screenBusiness.getList();
			for (CxsCustomScreenInfo screenInfo : screenInfos) {
				boolean modified = false;
				CScrScreenInfo scrScreenInfo = CxfServerScreenUtils.getScreen(new JSONObject(screenInfo.getContent()));
				List<CScrSectionInfo> cScrSectionInfos = new ArrayList<CScrSectionInfo>(scrScreenInfo.getSections());
				for (CScrSectionInfo screenSectionInfo : cScrSectionInfos) {
					// Once a row contains a component that is not a list, the rest of that section
					// is skipped. Only sections whose rows hold list components are searched.
					boolean jump = false;
					List<CScrFormInfo> cScrFormInfos = new ArrayList<CScrFormInfo>(screenSectionInfo.getForms());
					for (CScrFormInfo screenFormInfo : cScrFormInfos) {
						if (jump) {
							break;
						}
						List<CScrRowInfo> cScrRowInfos = new ArrayList<CScrRowInfo>(screenFormInfo.getRows());
						for (CScrRowInfo screenRowInfo : cScrRowInfos) {
							if (jump) {
								break;
							}
							List<CScrBaseComponentInfo> controlInfos = new ArrayList<CScrBaseComponentInfo>(
									screenRowInfo.getComponents());
							for (CScrBaseComponentInfo screenControlInfo : controlInfos) {
								if (screenControlInfo instanceof CScrListInfo) {
									CScrListInfo listInfo = (CScrListInfo) screenControlInfo;
									if (listInfo.getId().endsWith("." + propertyName)) {
										// replaceAll takes a regex. "[.]" matches a literal dot,
										// but propertyName itself is still read as a pattern.
										listInfo.setId(listInfo.getId().replaceAll("[.]" + propertyName,
												"." + newPropertyName));
										modified = true;
									}
								} else {
									jump = true;
									break;
								}
							}
						}
					}
				}
				if (modified) {
					screenInfo.setContent(CxfServerScreenUtils.getJSONScreen(scrScreenInfo).toString());
					screenBusiness.update(screenInfo, Arrays.asList("content"));
				}
			}
		} catch (JSONException e) {
			throw new CxfException(e.getMessage());
		}
	}

	/**
	 * Delete list from screen.
	 * 
	 * @param businessContext
	 *            the business context
	 * @param propertyName
	 *            the property name
	 * @throws CxfException
	 *             the cxf exception
	 */
	public static void deleteListFromScreen(CxfBusinessContext businessContext, String propertyName)
			throws CxfException {
		try {
			CxsCustomScreenBusiness screenBusiness = new CxsCustomScreenBusiness(businessContext);
			List<CxsCustomScreenInfo> screenInfos = screenBusiness.getList();
			for (CxsCustomScreenInfo screenInfo : screenInfos) {
				boolean modified = false;
				CScrScreenInfo scrScreenInfo = CxfServerScreenUtils.getScreen(new JSONObject(screenInfo.getContent()));
				List<CScrSectionInfo> cScrSectionInfos = new ArrayList<CScrSectionInfo>(scrScreenInfo.getSections());
				for (CScrSectionInfo screenSectionInfo : cScrSectionInfos) {
					boolean jump = false;
					List<CScrFormInfo> cScrFormInfos = new ArrayList<CScrFormInfo>(screenSectionInfo.getForms());
					for (CScrFormInfo screenFormInfo : cScrFormInfos) {
						if (jump) {
							break;
						}
						List<CScrRowInfo> cScrRowInfos = new ArrayList<CScrRowInfo>(screenFormInfo.getRows());
						for (CScrRowInfo screenRowInfo : cScrRowInfos) {
							if (jump) {
								break;
							}
							List<CScrBaseComponentInfo> controlInfos = new ArrayList<CScrBaseComponentInfo>(
									screenRowInfo.getComponents());
							for (CScrBaseComponentInfo screenControlInfo : controlInfos) {
								if (screenControlInfo instanceof CScrListInfo) {
									CScrListInfo listInfo = (CScrListInfo) screenControlInfo;
									if (listInfo.getId().endsWith("." + propertyName)) {
										// A row left empty is removed, but an empty form is kept,
										// unlike in upgDropDeprecatedFieldsIfAny.
										screenRowInfo.getComponents().remove(listInfo);
										if (screenRowInfo.getComponents().isEmpty()) {
											screenFormInfo.getRows().remove(screenRowInfo);
										}
										modified = true;
									}
								} else {
									jump = true;
									break;
								}
							}
						}
					}
				}
				if (modified) {
					screenInfo.setContent(CxfServerScreenUtils.getJSONScreen(scrScreenInfo).toString());
					screenBusiness.update(screenInfo, Arrays.asList("content"));
				}
			}
		} catch (JSONException e) {
			throw new CxfException(e.getMessage());
		}
	}
}
