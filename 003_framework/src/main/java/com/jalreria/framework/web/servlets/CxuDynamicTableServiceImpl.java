/*
 * Serves the client's dynamic-table RPC calls by resolving which table description a request
 * targets and handing the work to a CxuDynamicTableBusiness built for that table. Most methods
 * take the table id from the "tableId" request parameter, from the info object's getTableDescId,
 * or from an object name through CxfCustomTableUtils.getTableId, then parse it with
 * Integer.parseInt. The getDynamicBusiness overloads create the business and, when given, merge
 * request parameters and a conversation status into its business context before the call is
 * delegated. Writes (add, update, remove) set the conversation status before mutating, and add and
 * update return the stored row as re-read by find.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.CxuDynamicTableBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.client.business.CxuDynamicTableService;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.PortletCrossTabData;
import com.jalreria.framework.shared.info.PortletCrossTabInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.jalreria.framework.shared.info.PortletTimeCrossTabData;
import com.jalreria.framework.shared.info.PortletTimeCrossTabInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cette classe est la couche RPC qui offre l'ensemble des services du contrôleur.
 */
public class CxuDynamicTableServiceImpl extends CxfBaseServletInfo<CxuDynamicTableInfo> implements CxuDynamicTableService {
  protected static Logger logger = Logger.getLogger(CxuDynamicTableServiceImpl.class);

  /**
   * The generic single-business hook of the base servlet cannot serve a servlet whose table varies
   * per request, so it fails fast and callers must use getDynamicBusiness with a table id.
   */
  @Override
  protected CxfBaseDAO<CxuDynamicTableInfo> getBusiness() {
    throw new RuntimeException("DEV ERROR: Servlet.getBusiness not aplicable in dynamic");
  }

  /**
   * Synchronized on the servlet instance, so concurrent requests create their business objects one
   * at a time; the returned business is then used outside the lock.
   */
  protected synchronized CxuDynamicTableBusiness getDynamicBusiness(Integer tableId) throws CxfException {
    return CxuDynamicTableBusiness.getInstance(this.getNewBusinessContext(), tableId);
  }

  /**
   * A null params map leaves the business context as created; otherwise every entry is copied in,
   * overwriting keys already present.
   */
  protected synchronized CxuDynamicTableBusiness getDynamicBusiness(Integer tableId, Map<String, String> params) throws CxfException {
    CxuDynamicTableBusiness business = getDynamicBusiness(tableId);
    if (params != null)
      business.getBusinessContext().putAll(params);
    return business;
  }

  /**
   * Same as the params overload, plus the conversation status; a null status leaves the context's
   * status untouched, unlike add, remove and update, which set it even when null.
   */
  protected synchronized CxuDynamicTableBusiness getDynamicBusiness(Integer tableId, Map<String, String> params, CxfConversationStatus conversationStatus)
      throws CxfException {
    CxuDynamicTableBusiness business = getDynamicBusiness(tableId);
    if (params != null)
      business.getBusinessContext().putAll(params);

    if (conversationStatus != null)
      business.getBusinessContext().setConversationStatus(conversationStatus);

    return business;
  }

  @Override
  protected java.util.List<CxuDynamicTableInfo> doFetch(Map<String, String> params, java.util.List<CxfCriteriaInfo> filter) throws CxfException {
    logger.debug("[doFetch]");

    // With no "tableId" parameter the fetch returns null rather than an empty list.
    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    String sortBy = params.get("sortBy");

    // The trace branch wins over everything else: only the exact lowercase string "true" matches,
    // and it ignores sortBy, aggregation and detail flags.
    if (Boolean.TRUE.toString().equals(params.get("executeOnTrace")))
      // [TRACE]
      return getDynamicBusiness(tableDescId).getTrace(filter);

    // [DoFetch]
    if (params != null && (params.get("cx.req.agregate") != null)) {
      // When "cx.req.agregate" is present its value is passed as the aggregation spec, and the
      // plain list fetch below is skipped.
      List<CxuDynamicTableInfo> result = getDynamicBusiness(tableDescId).getAggregateValuesAsListInfo(filter, params.get("cx.req.agregate"),
          sortBy);
      if (logger.isDebugEnabled())
        logger.debug(new StringBuilder("[doFetch] ").append(result == null ? 0 : result.size()).append(" lines").toString());

      return result;
    }

    // Only the presence of the "cx.req.detail" key matters, not its value; for example
    // {"tableId":"12","cx.req.detail":""} ends in getList(null, filter, true) because sortBy is
    // absent.
    boolean fetchDetail = (params != null && params.containsKey("cx.req.detail"));
    List<CxuDynamicTableInfo> result = getDynamicBusiness(tableDescId).getList(sortBy, filter, fetchDetail);

    logger.debug(new StringBuilder("[doFetch] return ").append(result == null ? 0 : result.size()).append(" lines").toString());
    return result;
  };

  @Override
  public Integer count(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[count]");

    // Unlike doFetch there is no guard here: "tableId" must be present and numeric, otherwise
    // Integer.parseInt throws NumberFormatException.
    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    return getDynamicBusiness(tableDescId).count(filter);
  }

  @Override
  public void addToPanier(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[addToPanier]");

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    // Request parameters are merged into the context, so the business sees them while adding the
    // rows matched by filter.
    getDynamicBusiness(tableDescId, params).addToPanier(filter);
  }

  @Override
  public void canUpdate(CxuDynamicTableInfo objInfo, Map<String, String> params) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[canUpdate]");

    // Only the table id carried by objInfo selects the business; params are not merged into its
    // context.
    getDynamicBusiness(objInfo.getTableDescId()).canUpdate(objInfo);
  }

  @Override
  public CxuDynamicTableInfo add(CxuDynamicTableInfo data, Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[add]");

    // The conversation status is set before add so the business context carries it during the
    // insert.
    CxuDynamicTableBusiness business = getDynamicBusiness(data.getTableDescId(), params);
    business.getBusinessContext().setConversationStatus(conversationStatus);
    business.add(data);
    // The result is the row read back by find and converted for the detail view, not the submitted
    // data object.
    return doConvertForDetail(business.find(data, true));
  }

  @Override
  public CxuDynamicTableInfo getInitValues(CxuDynamicTableInfo initFrom, Boolean duplicate, Map<String, String> params) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getInitValues]");

    // duplicate is passed through unchanged; initFrom supplies both the table id and the source
    // values.
    return getDynamicBusiness(initFrom.getTableDescId(), params).getInitValues(initFrom, duplicate);
  }

  @Override
  public void remove(CxuDynamicTableInfo data, Map<String, String> params, CxfConversationStatus conversationStatus) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[remove]");

    // Status is set before remove for the same reason as in add.
    CxuDynamicTableBusiness business = getDynamicBusiness(data.getTableDescId(), params);
    business.getBusinessContext().setConversationStatus(conversationStatus);
    business.remove(data);
  }

  @Override
  public CxuDynamicTableInfo update(CxuDynamicTableInfo data, Map<String, String> params, CxfConversationStatus conversationStatus, List<String> changedFields)
      throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[update]");

    CxuDynamicTableBusiness business = getDynamicBusiness(data.getTableDescId(), params);
    business.getBusinessContext().setConversationStatus(conversationStatus);
    // changedFields tells the business which fields of data were edited; the reply is again
    // re-read with find(data, true).
    business.update(data, changedFields);
    return doConvertForDetail(business.find(data, true));
  }

  @Override
  public void updateLOT(List<String> selIDs, CxuDynamicTableInfo valuesInfo, List<String> changedFields) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[updateLOT]");

    // Every id in selIDs receives the values of valuesInfo for the listed changedFields; the table
    // comes from valuesInfo.
    getDynamicBusiness(valuesInfo.getTableDescId()).updateLOT(selIDs, valuesInfo, changedFields);
  }

  @Override
  public CxuDynamicTableInfo importData(CxuDynamicTableInfo data) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[importData]");

    CxuDynamicTableBusiness business = getDynamicBusiness(data.getTableDescId());
    // importData is given null as its second argument, and the read-back uses find with false
    // instead of true as in add and update.
    business.importData(data, null);
    return doConvertForDetail(business.find(data, false));
  }

  @Override
  public CxuImportResultInfo importFile(String tempFileName, CxsImportInfo importInfo, CxuDynamicTableInfo initialValues) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[importFile]");

    // The table is taken from initialValues, which also seeds the imported rows.
    return getDynamicBusiness(initialValues.getTableDescId()).importFile(tempFileName, importInfo, initialValues);
  }

  @Override
  public CxuImportResultInfo importJSON(String tempFileName, Map<String, String> params) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[importJSON]");

    // A missing "tableId" yields null instead of an import result.
    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    return getDynamicBusiness(tableDescId, params).importJSON(tempFileName);
  }

  @Override
  public Map<String, CxuDynamicValue> recalculateFormulas(CxuDynamicTableInfo tableInfo, String fieldName) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[recalculateFormulas]");

    // The returned map is keyed by field name, as produced by the business for the row in
    // tableInfo after fieldName changed.
    return getDynamicBusiness(tableInfo.getTableDescId()).recalculateFormulas(tableInfo, fieldName);
  }

  @Override
  public String exportList(String format, List<String> exportFields, Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[exportList]");

    // The same null-on-missing-tableId rule applies to all three export methods.
    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    return getDynamicBusiness(tableDescId, params).exportList(format, exportFields, filter, sortBy);
  }

  @Override
  public String exportToFile(Integer exportId, Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[exportToFile]");

    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    return getDynamicBusiness(tableDescId, params).exportToFile(exportId, filter, sortBy);
  };

  @Override
  public String exportToJSON(Map<String, String> params, List<CxfCriteriaInfo> filter, String sortBy) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[exportToJSON]");

    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    return getDynamicBusiness(tableDescId, params).exportToJSON(filter, sortBy);
  };

  @Override
  public CxuDynamicTableInfo getInitValuesForUpdateLOT(String objectName, List<String> selIDs) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getInitValuesForUpdateLOT]");

    // Here the table id comes from the object name via CxfCustomTableUtils, not from request
    // parameters.
    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    return getDynamicBusiness(tableDescId).getInitValuesForUpdateLOT(selIDs);
  }

  @Override
  public Collection<String> getUpdateLOTFields(String objectName) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getUpdateLOTFields]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    XMLTable tableDesc = getDynamicBusiness(tableDescId).getTableDesc();

    // A missing description and an empty update-LOT property list are both reported with the same
    // translated message.
    if ((tableDesc == null) || (tableDesc.getUpdateLOTProperties().size() == 0))
      // Table without a update lot fields, should not enter here...
      throw new CxfException(getTraduct().getString("tableDesc.noUpdateLOTFields"));

    return tableDesc.getUpdateLOTProperties();
  }

  @Override
  public Map<String, String> getLinkedFields(String objectName) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getLinkedFields]");
    // No lookup is made; any object name yields null.
    return null;
  }

  @Override
  public Map<String, String> getProperties(String property) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getProperties]");

    if (property == null)
      return null;

    String objectName = property;
    // Splits at the first dot: for "order.customer.address" objectName becomes "order" and
    // property "customer.address"; without a dot property becomes empty and the root table's
    // fields are listed.
    if (property.indexOf('.') != -1) {
      objectName = property.substring(0, property.indexOf('.'));
      property = property.substring((property.indexOf('.') + 1));
    } else
      property = "";

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    CxuDynamicTableBusiness dynamicBusiness = getDynamicBusiness(tableDescId);
    XMLTable tableDesc = dynamicBusiness.getTableDesc();
    // This check runs on the root table only; a missing or field-less description yields null.
    if ((tableDesc == null) || (tableDesc.getFields().size() == 0))
      return null; // Error

    if (property.length() > 0) {
      // Each segment before the last dot is treated as a foreign key and the business is switched
      // to the referenced table; in the example, "customer" is resolved on order's business and
      // property becomes "address".
      while (property.indexOf('.') != -1) {
        // parse get table for next level
        String foreignKey = property.substring(0, property.indexOf('.'));
        property = property.substring((property.indexOf('.') + 1));
        Integer foreignTableId = dynamicBusiness.getForeignObject(foreignKey);
        if (foreignTableId == null || foreignTableId.intValue() == 0)
          return null;
        dynamicBusiness = getDynamicBusiness(foreignTableId);
      }
      // The last segment is also resolved as a foreign key, so the fields returned belong to the
      // table it references, not to the segment itself; an id of null or 0 at any hop ends with
      // null.
      Integer foreignTableId = dynamicBusiness.getForeignObject(property);
      if (foreignTableId == null || foreignTableId.intValue() == 0)
        return null;
      dynamicBusiness = getDynamicBusiness(foreignTableId);
      tableDesc = dynamicBusiness.getTableDesc();
    }

    Map<String, String> result = new HashMap<String, String>();
    // Maps each field name to its translated title, looked up under the key objName.fieldName of
    // the final table.
    for (XMLTableField field : tableDesc.getFields()) {
      StringBuilder title = new StringBuilder();
      title.append(getTraduct().getString(tableDesc.getObjName() + "." + field.getName()));

      result.put(field.getName(), title.toString());
    }
    return result;
  }

  @Override
  public Boolean canDuplicateRafale(String objectName) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[canDuplicateRafale]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    XMLTable tableDesc = getDynamicBusiness(tableDescId).getTableDesc();
    // Unlike getUpdateLOTFields, a missing description raises an untranslated developer message
    // that contains the object name.
    if (tableDesc == null)
      throw new CxfException("DEV ERROR : [getTableDescCanDuplicateRafale] NO TABLE DEFINITION FOR " + objectName);
    return tableDesc.isCanDuplicateRafale();
  }

  @Override
  public Map<String, String> evaluateCustomFormulas(CxuDynamicTableInfo objInfo, Map<String, String> formulas) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[evaluateCustomFormulas]");

    return getDynamicBusiness(objInfo.getTableDescId()).evaluateCustomFormulas(objInfo, formulas);
  }

  @Override
  public CxuDynamicTableInfo evaluateChildFormulasWithParent(CxuDynamicTableInfo objInfo) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[evaluateChildFormulasWithParent]");

    // The business evaluates in place, so the caller receives the same objInfo instance with
    // whatever values were written into it.
    getDynamicBusiness(objInfo.getTableDescId()).evaluateChildFormulasWithParent(objInfo);
    return objInfo;
  }

  @Override
  public String fusionPublipostage(String objectName, String reportFileName, String reportOutput, List<Integer> listIds) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[fusionPublipostage]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    // The business of the named table is handed with the selected ids to fusionPublipostageExec,
    // which produces the returned string.
    return fusionPublipostageExec(objectName, reportFileName, reportOutput, getDynamicBusiness(tableDescId), listIds);
  }

  @Override
  public Map<String, Integer> getStatAsMap(PortletPieInfo pieInfo, Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getStatAsMap]");

    // For the statistics calls the table is the portlet's count object, not a "tableId" parameter;
    // params are still merged into the context.
    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(pieInfo.getCountObjectName()));
    return getDynamicBusiness(tableDescId, params).getStatAsMap(pieInfo, filter);
  }

  @Override
  public PortletTimeCrossTabData getStatForTimeCrossTab(PortletTimeCrossTabInfo crossTabProperties, Map<String, String> params, List<CxfCriteriaInfo> filter)
      throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getStatForTimeCrossTab]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(crossTabProperties.getCountObjectName()));
    return getDynamicBusiness(tableDescId, params).getStatForTimeCrossTab(crossTabProperties, filter);
  }

  @Override
  public PortletCrossTabData getStatForCrossTab(PortletCrossTabInfo crossTabProperties, Map<String, String> params, List<CxfCriteriaInfo> mainFilter,
      List<CxfCriteriaInfo> linkFilter) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[getStatForCrossTab]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(crossTabProperties.getCountObjectName()));
    return getDynamicBusiness(tableDescId, params).getStatForCrossTab(crossTabProperties, mainFilter, linkFilter);
  }

  @Override
  public void executeAlertGenerator(String objectName, Integer alertGeneratorId, List<Integer> listIds) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[executeAlertGenerator]");

    Integer tableDescId = Integer.parseInt(CxfCustomTableUtils.getTableId(objectName));
    CxuDynamicTableBusiness dynamicBusiness = getDynamicBusiness(tableDescId);
    // The alert generator business is obtained for the current session, and the run uses the
    // table's business and the selected ids.
    CxfBusinessFacade.getCxsAlertGeneratorBusiness(this.getSession()).executeAlertGenerator(alertGeneratorId, dynamicBusiness, listIds);
  }

  @Override
  public Map<String, Integer> createLOT(String foreignFieldName, CxuDynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter, Map<String, String> params)
      throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[createLOT]");

    // Both createLOT variants return null when "tableId" is missing; removeLOT below has no such
    // guard.
    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    // The returned map is whatever the business reports for the rows created from initialValues
    // for each foreign record matched by foreignFilter.
    return getDynamicBusiness(tableDescId, params).createLOT(foreignFieldName, initialValues, foreignFilter);
  }

  @Override
  public void removeLOT(Map<String, String> params, List<CxfCriteriaInfo> filter) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[removeLOT]");

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    getDynamicBusiness(tableDescId, params).removeLOT(filter);
  }

  @Override
  public List<CxuDynamicTableInfo> createLOTForClient(String foreignFieldName, CxuDynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter,
      Map<String, String> params) throws CxfException {
    if (logger.isDebugEnabled())
      logger.debug("[createLOTForClient]");

    if (params.get("tableId") == null)
      return null;

    Integer tableDescId = Integer.parseInt(params.get("tableId"));
    // Same inputs as createLOT, but the business returns the created rows as a list of infos
    // instead of a map.
    return getDynamicBusiness(tableDescId, params).createLOTForClient(foreignFieldName, initialValues, foreignFilter);
  }

}
