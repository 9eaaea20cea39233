/*
 * Maps between SmartGWT records and CxsUniversInfo objects for a GWT RPC data source, including
 * the nested restriction rows under cxsUni_restrictions. getInstance builds one shared instance
 * lazily, and Factory.resetDS destroys it, so the next getInstance call builds a fresh one with
 * its fields generated again. The copy methods work in both directions, record to object and
 * object to record. The detail variants first run copyTableOnly and then convert the restriction
 * rows one by one, each row being a flat record of cxsUnd_ attributes.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsUniversDetailInfo;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsUniversDS extends CxfGenericGwtRpcDataSource<CxsUniversInfo, CxsUniversServiceAsync> {

  public static final String UNI_ID = "cxsUni_id";
  public static final String UNI_NOM = "cxsUni_nom";
  public static final String UNI_RESTRICTIONS = "cxsUni_restrictions";

  public static final String UND_ID = "cxsUnd_id";
  public static final String UND_OBJECTNAME = "cxsUnd_objectName";
  public static final String UND_RESTRICTION = "cxsUnd_restriction";
  public static final String UND_CRITERIA = "cxsUnd_criteria";

  /**
   * Shared by every caller of getInstance and by the Factory; null means it has not been built yet
   * or has been reset.
   */
  private static CxsUniversDS instance = null;

  public static CxsUniversDS getInstance() {
    if (instance == null) {
      instance = new CxsUniversDS("CxsUniversDS");
    }
    return instance;
  }

  /**
   * Instantiates a new CxsUniversDS
   * 
   * @param id The ID of the new data source
   * 
   */
  protected CxsUniversDS(String id) {
    super(id);
    // Table fields come from the field map generated for cxsUnivers, the same object name that
    // getCxObjectName reports.
    setTableFields(generateAllFields());
  }

  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsUnivers");
    return new ArrayList<>(generatedFieldsMap.values());
  }

  @Override
  public void copyTableMini(Record from, CxsUniversInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    // The id is set only when the record holds a value, so a record without an id leaves the
    // object's id as it was.
    if (from.getAttributeAsString(UNI_ID) != null) {
      to.setId(from.getAttributeAsInt(UNI_ID));
    }
    to.setNom(from.getAttributeAsString(UNI_NOM));
  }

  @Override
  public void copyTableOnly(Record from, CxsUniversInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    if (from.getAttributeAsString(UNI_ID) != null) {
      to.setId(from.getAttributeAsInt(UNI_ID));
    }
    to.setNom(from.getAttributeAsString(UNI_NOM));
  }

  @Override
  public void copyTableDetail(Record from, CxsUniversInfo to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    // Scalar fields are copied first through copyTableOnly. If the cxsUni_restrictions attribute
    // is missing, the object's restrictions are left untouched.
    copyTableOnly(from, to);

    if (from.getAttribute(UNI_RESTRICTIONS) != null) {
      Record[] lignes = from.getAttributeAsRecordArray(UNI_RESTRICTIONS);
      CxsUniversDetailInfo ligne;
      for (int i = 0; i < lignes.length; i++) {

        ligne = new CxsUniversDetailInfo();
        // Each row's id is guarded like the parent id, while objectName and restriction are copied
        // even when null.
        if (lignes[i].getAttributeAsString(UND_ID) != null) {
          ligne.setId(lignes[i].getAttributeAsInt(UND_ID));
        }
        ligne.setObjectName(lignes[i].getAttributeAsString(UND_OBJECTNAME));
        ligne.setRestriction(lignes[i].getAttributeAsString(UND_RESTRICTION));

        // Rows are handed to addRestriction in array order, one new detail object per record.
        to.addRestriction(ligne);
      }
    }
  }

  @Override
  public void copyTableDetail(CxsUniversInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    copyTableOnly(from, to);

    // A null or empty list writes nothing, so a record that already had a restrictions attribute
    // keeps it.
    if (from.getRestrictions() != null && from.getRestrictions().size() > 0) {
      // Example: three restrictions give an array of length 3, filled at indexes 0, 1 and 2 as the
      // counter i advances.
      ListGridRecord[] restrictions = new ListGridRecord[from.getRestrictions().size()];
      int i = 0;
      for (CxsUniversDetailInfo ligne : from.getRestrictions()) {
        restrictions[i] = new ListGridRecord();
        restrictions[i].setAttribute(UND_ID, ligne.getId());
        restrictions[i].setAttribute(UND_OBJECTNAME, ligne.getObjectName());
        restrictions[i].setAttribute(UND_RESTRICTION, ligne.getRestriction());
        i++;
      }
      // The cast picks the setAttribute overload that takes a DataClass array, so the rows are
      // stored as nested records.
      to.setAttribute(UNI_RESTRICTIONS, (DataClass[]) restrictions);
    }
  }

  @Override
  public void copyTableMini(CxsUniversInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UNI_ID, from.getId());
    to.setAttribute(UNI_NOM, from.getNom());
  }

  @Override
  public void copyTableOnly(CxsUniversInfo from, Record to) {
    // On vérifie si les 2 instances sont bien instanciés
    if (from == null || to == null) {
      return;
    }

    to.setAttribute(UNI_ID, from.getId());
    to.setAttribute(UNI_NOM, from.getNom());
  }

  @Override
  public CxsUniversInfo getNewDataObjectInstance() {
    return new CxsUniversInfo();
  }

  @Override
  public CxsUniversServiceAsync getServiceAsync() {
    // Returns the GWT RPC proxy for CxsUniversService, which targets the .cxsUnivers relative
    // path.
    return GWT.create(CxsUniversService.class);
  }

  @Override
  public String getCxObjectName() {
    return "cxsUnivers";
  }

  @Override
  public String getCxPKAttribute() {
    return UNI_ID;
  }

  @Override
  public String getCxTitleAttribute() {
    return UNI_NOM;
  }

  @Override
  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  public static class Factory implements IDSFactory {

    @Override
    public void resetDS() {
      // If no instance was built there is nothing to destroy. Otherwise the instance is destroyed
      // and the field is cleared, so getInstance builds a new one.
      if (instance == null) {
        return;
      }
      instance.destroy();
      instance = null;
    }

    @Override
    public CxfGwtRpcDataSource getDS() {
      return CxsUniversDS.getInstance();
    }
  }
}
