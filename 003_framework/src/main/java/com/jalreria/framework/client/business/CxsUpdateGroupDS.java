/*
 * Maps between SmartGWT records and CxsUpdateGroupInfo objects for a GWT RPC data source, with the
 * group's detail rows nested under cxsUpg_restrictions. The conversion of each detail row is
 * delegated to the shared CxsUpdateGroupDetailDS instance through its copyValues methods, so the
 * detail field layout is handled there. As with the other data sources in this package, one lazily
 * built instance is shared. Factory.resetDS destroys it, so the next getInstance call rebuilds it.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsUpdateGroupDS extends CxfGenericGwtRpcDataSource<CxsUpdateGroupInfo, CxsUpdateGroupServiceAsync> {

  public static final String UPG_ID = "cxsUpg_id";
  public static final String UPG_NOM = "cxsUpg_nom";
  public static final String UPG_RESTRICTIONS = "cxsUpg_restrictions";

  /**
   * Shared by getInstance and the Factory; null until first use or after a reset.
   */
  private static CxsUpdateGroupDS instance = null;

  public static CxsUpdateGroupDS getInstance() {
    if (instance == null) {
      instance = new CxsUpdateGroupDS("cxsUpdateGroupDS");
    }
    return instance;
  }

  /**
   * Instantiates a new CxsUpdateGroupDS
   * 
   * @param id The ID of the new data source
   * 
   */
  protected CxsUpdateGroupDS(String id) {
    super(id);
    setTableFields(generateAllFields());
  }

  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsUpdateGroup");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  @Override
  public void copyTableMini(Record from, CxsUpdateGroupInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    // The mini copy from a record reads only the id, while copyTableOnly reads both the id and the
    // name.
    if (from.getAttributeAsString(UPG_ID) != null) {
      to.setId(from.getAttributeAsInt(UPG_ID));
    }
  }

  @Override
  public void copyTableOnly(Record from, CxsUpdateGroupInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    if (from.getAttributeAsString(UPG_ID) != null) {
      to.setId(from.getAttributeAsInt(UPG_ID));
    }
    to.setNom(from.getAttributeAsString(UPG_NOM));
  }

  @Override
  public void copyTableMini(CxsUpdateGroupInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UPG_ID, from.getId());
    to.setAttribute(UPG_NOM, from.getNom());
  }

  @Override
  public void copyTableOnly(CxsUpdateGroupInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UPG_ID, from.getId());
    to.setAttribute(UPG_NOM, from.getNom());
  }

  @Override
  public void copyTableDetail(Record from, CxsUpdateGroupInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    copyTableOnly(from, to);

    // Without a cxsUpg_restrictions attribute, the object's restrictions are left as they were.
    if (from.getAttribute(UPG_RESTRICTIONS) != null) {
      Record[] lignes = from.getAttributeAsRecordArray(UPG_RESTRICTIONS);
      for (int i = 0; i < lignes.length; i++) {
        CxsUpdateGroupDetailInfo ligne = new CxsUpdateGroupDetailInfo();
        // The detail data source's copyValues fills the row from the record. When the row record
        // also holds cxsUpg_id, it attaches a group object carrying only that id.
        CxsUpdateGroupDetailDS.getInstance().copyValues(lignes[i], ligne);
        to.addRestriction(ligne);
      }
    }
  }

  @Override
  public void copyTableDetail(CxsUpdateGroupInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    copyTableOnly(from, to);

    // A null or empty restriction list leaves the record's restrictions attribute unchanged.
    if (from.getRestrictions() != null && from.getRestrictions().size() > 0) {
      ListGridRecord[] restrictions = new ListGridRecord[from.getRestrictions().size()];
      int i = 0;
      for (CxsUpdateGroupDetailInfo ligne : from.getRestrictions()) {
        restrictions[i] = new ListGridRecord();
        // copyValues also writes the detail's parent group id and name into the row through
        // CxsUpdateGroupDS.copyTableMini, which writes nothing when the detail has no group.
        CxsUpdateGroupDetailDS.getInstance().copyValues(ligne, restrictions[i]);
        // A row left without a value under the detail key cxsUpgd_id gets one from
        // CxfClientUtils.generateNegativeId, so every nested row record carries a key.
        if (restrictions[i].getAttribute(CxsUpdateGroupDetailDS.UPGD_ID) == null) {
          restrictions[i].setAttribute(CxsUpdateGroupDetailDS.UPGD_ID, CxfClientUtils.generateNegativeId());
        }
        i++;
      }
      // The DataClass cast selects the array overload of setAttribute.
      to.setAttribute(UPG_RESTRICTIONS, (DataClass[]) restrictions);
    }
  }

  @Override
  public CxsUpdateGroupInfo getNewDataObjectInstance() {
    return new CxsUpdateGroupInfo();
  }

  @Override
  public CxsUpdateGroupServiceAsync getServiceAsync() {
    // Returns the GWT RPC proxy for CxsUpdateGroupService, which targets the .cxsUpdateGroup path.
    return GWT.create(CxsUpdateGroupService.class);
  }

  @Override
  public String getCxObjectName() {
    return "cxsUpdateGroup";
  }

  @Override
  public String getCxPKAttribute() {
    return UPG_ID;
  }

  @Override
  public String getCxTitleAttribute() {
    return UPG_NOM;
  }

  @Override
  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  public static class Factory implements IDSFactory {
    @Override
    public void resetDS() {
      // With no instance there is nothing to destroy. Otherwise the field is cleared after
      // destroy, so the next getInstance builds a new data source.
      if (instance == null) {
        return;
      }
      instance.destroy();
      instance = null;
    }

    @Override
    public CxfGwtRpcDataSource getDS() {
      return CxsUpdateGroupDS.getInstance();
    }
  }
}
