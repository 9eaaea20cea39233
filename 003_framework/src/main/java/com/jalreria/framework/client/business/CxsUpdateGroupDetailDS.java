/*
 * Maps between SmartGWT records and CxsUpdateGroupDetailInfo objects for a GWT RPC data source,
 * where each row holds an object name, a condition, an integer action and an optional parent
 * update group. Besides its own fields, it adds the update group's generated fields, and
 * copyValues handles the parent link on the same record. Reading a record attaches a group holding
 * the cxsUpg_id value, and writing a record adds the group's id and name through
 * CxsUpdateGroupDS.copyTableMini. CxsUpdateGroupDS calls these copyValues methods for each row it
 * nests, so the two shared instances are used together.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsUpdateGroupDetailDS
    extends CxfGenericGwtRpcDataSource<CxsUpdateGroupDetailInfo, CxsUpdateGroupDetailServiceAsync> {

  public static final String UPGD_ID = "cxsUpgd_id";
  public static final String UPGD_OBJECT_NAME = "cxsUpgd_objectName";
  public static final String UPGD_ACTION = "cxsUpgd_action";
  public static final String UPGD_CONDITION = "cxsUpgd_condition";

  /**
   * Shared by getInstance and the Factory; null until first use or after a reset.
   */
  private static CxsUpdateGroupDetailDS instance = null;

  public static CxsUpdateGroupDetailDS getInstance() {
    if (instance == null) {
      instance = new CxsUpdateGroupDetailDS("cxsUpdateGroupDetailDS");
    }
    return instance;
  }

  /**
   * Instantiates a new CxsUpdateGroupDetailDS
   *
   * @param id The ID of the new data source
   *
   */
  protected CxsUpdateGroupDetailDS(String id) {
    super(id);
    setTableFields(generateAllFields());
    // The update group's field list is added under the link name cxsUpdateGroup, and copyValues
    // reads and writes the cxsUpg_ attributes on the same record.
    addCXFields(CxsUpdateGroupDS.generateAllFields(), 2, "cxsUpdateGroup");
  }

  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsUpdateGroupDetail");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  @Override
  public void copyTableMini(Record from, CxsUpdateGroupDetailInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    if (from.getAttributeAsString(UPGD_ID) != null) {
      to.setId(from.getAttributeAsInt(UPGD_ID));
    }
    to.setObjectName(from.getAttributeAsString(UPGD_OBJECT_NAME));
  }

  @Override
  public void copyTableOnly(Record from, CxsUpdateGroupDetailInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    if (from.getAttributeAsString(UPGD_ID) != null) {
      to.setId(from.getAttributeAsInt(UPGD_ID));
    }
    to.setObjectName(from.getAttributeAsString(UPGD_OBJECT_NAME));

    to.setCondition(from.getAttributeAsString(UPGD_CONDITION));

    // The action is read as an integer and only when present, so a record without it leaves the
    // object's action unchanged.
    if (from.getAttributeAsString(UPGD_ACTION) != null) {
      to.setAction(from.getAttributeAsInt(UPGD_ACTION));
    }
  }

  @Override
  public void copyTableMini(CxsUpdateGroupDetailInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UPGD_ID, from.getId());
    to.setAttribute(UPGD_OBJECT_NAME, from.getObjectName());
  }


  @Override
  public void copyTableOnly(CxsUpdateGroupDetailInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UPGD_ID, from.getId());
    to.setAttribute(UPGD_OBJECT_NAME, from.getObjectName());
    to.setAttribute(UPGD_CONDITION, from.getCondition());
    to.setAttribute(UPGD_ACTION, from.getAction());
  }

  @Override
  public void copyValues(Record from, CxsUpdateGroupDetailInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    // The row's own fields are copied through copyTableDetail before the parent link is handled.
    copyTableDetail(from, to);

    // A parent group is attached only when the record holds cxsUpg_id. It is a new
    // CxsUpdateGroupInfo carrying just that id, since the group's mini copy from a record reads
    // nothing else, and without the id any existing group on the object is kept.
    if (from.getAttributeAsString(CxsUpdateGroupDS.UPG_ID) != null) {
      to.setCxsUpdateGroup(new CxsUpdateGroupInfo());
      CxsUpdateGroupDS.getInstance().copyTableMini(from, to.getCxsUpdateGroup());
    }
  }

  @Override
  public void copyValues(CxsUpdateGroupDetailInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    copyTableDetail(from, to);

    // A null group makes copyTableMini return at once, so no cxsUpg_ attributes are written for a
    // detail without a parent.
    CxsUpdateGroupDS.getInstance().copyTableMini(from.getCxsUpdateGroup(), to);
  }

  @Override
  public CxsUpdateGroupDetailInfo getNewDataObjectInstance() {
    return new CxsUpdateGroupDetailInfo();
  }

  @Override
  public CxsUpdateGroupDetailServiceAsync getServiceAsync() {
    // Returns the GWT RPC proxy for CxsUpdateGroupDetailService at the .cxsUpdateGroupDetail path.
    return GWT.create(CxsUpdateGroupDetailService.class);
  }

  @Override
  public String getCxObjectName() {
    return "cxsUpdateGroupDetail";
  }

  @Override
  public String getCxPKAttribute() {
    return UPGD_ID;
  }

  @Override
  public String getCxTitleAttribute() {
    return UPGD_OBJECT_NAME;
  }

  @Override
  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  public static class Factory implements IDSFactory {
    @Override
    public void resetDS() {
      // With no instance there is nothing to destroy. Otherwise the field is cleared so the next
      // getInstance rebuilds the data source.
      if (instance == null) {
        return;
      }
      instance.destroy();
      instance = null;
    }

    @Override
    public CxfGwtRpcDataSource getDS() {
      return CxsUpdateGroupDetailDS.getInstance();
    }
  }
}
