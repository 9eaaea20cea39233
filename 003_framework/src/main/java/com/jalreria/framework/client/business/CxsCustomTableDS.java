package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DataSource class for the cxsCustomTable tables. This class is used by SmartGWT
 */
public class CxsCustomTableDS
    extends CxfGenericGwtRpcDataSource<CxsCustomTableInfo, CxsCustomTableServiceAsync> {


  public static final String CUT_ID = "cxsCut_id";

  public static final String CUT_NOMAPP = "cxsCut_nomAPP";

  public static final String CUT_NOMDB = "cxsCut_nomDB";

  public static final String CUT_DESCRIPTION = "cxsCut_description";

  public static final String CUT_TITLEFIELD = "cxsCut_titleField";

  public static final String CUT_RECHFIELD = "cxsCut_rechField";

  public static final String CUT_MARKASDELETED = "cxsCut_markAsDeleted";

  public static final String CUT_VERSIONDB = "cxsCut_versionDB";

  public static final String CUT_VERSIONAPP = "cxsCut_versionAPP";

  public static final String CUT_CHILDTABLEID = "cxsCut_childTableId";

  public static final String CUT_IS_MAPPED = "cxsCut_isMapped";

  public static final String CUT_MAPPING_DESCRIPTION = "cxsCut_mappingDescription";

  public static final String CUT_CREATEDBY = "cxsCut_createdBy";

  public static final String CUT_CREATEDDATE = "cxsCut_createdDate";

  public static final String CUT_LASTUPDATEDBY = "cxsCut_lastUpdatedBy";

  public static final String CUT_LASTUPDATEDDATE = "cxsCut_lastUpdatedDate";

  public static final String CUT_FIELDS = "cxsCut_fields";

  private static CxsCustomTableDS instance;

  public static CxsCustomTableDS getInstance() {
    if (instance == null) {
      instance = new CxsCustomTableDS("cxsCustomTableDS");
    }
    return instance;
  }

  /**
   * Creates a DataSource for the "cxsCustomTable" table. <br>
   *
   * @param id generated id.
   */
  protected CxsCustomTableDS(String id) {
    super(id);
    // assigns all fields used by the data source
    setTableFields(generateAllFields());
  }

  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap =
        generateAllFieldsMap("cxsCustomTable");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableMini(Record inValue, CxsCustomTableInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    // Presence is tested as a string so an absent id does not overwrite the bean's id.
    if (inValue.getAttributeAsString(CUT_ID) != null) outValue.setId(inValue.getAttributeAsInt(CUT_ID));
  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableOnly(Record inValue, CxsCustomTableInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    if (inValue.getAttributeAsString(CUT_ID) != null) outValue.setId(inValue.getAttributeAsInt(CUT_ID));
    /*
     * Field : nomAPP Mapped to : nomAPP
     */
    outValue.setNomAPP(inValue.getAttributeAsString(CUT_NOMAPP));
    /*
     * Database name
     */
    outValue.setNomDB(inValue.getAttributeAsString(CUT_NOMDB));
    /*
     * Description
     */
    outValue.setDescription(inValue.getAttributeAsString(CUT_DESCRIPTION));
    /*
     * Title field
     */
    outValue.setTitleField(inValue.getAttributeAsString(CUT_TITLEFIELD));
    /*
     * Search field
     */
    outValue.setRechField(inValue.getAttributeAsString(CUT_RECHFIELD));
    /*
     * Is Marked as deleted
     */
    if (inValue.getAttributeAsString(CUT_MARKASDELETED) != null)
      outValue
          .setMarkAsDeleted(inValue.getAttributeAsInt(CUT_MARKASDELETED));
    /*
     * Is Mapped
     */
    if (inValue.getAttributeAsString(CUT_IS_MAPPED) != null)
      outValue.setIsMapped(inValue.getAttributeAsBoolean(CUT_IS_MAPPED) ? 1 : 0);
    /*
     * Mapping Description
     */
    outValue.setMappingDescription(inValue.getAttributeAsString(CUT_MAPPING_DESCRIPTION));
    /*
     * Database version
     */
    if (inValue.getAttributeAsString(CUT_VERSIONDB) != null)
      outValue
          .setVersionDB(inValue.getAttributeAsInt(CUT_VERSIONDB));
    /*
     * Version of the APP code
     */
    if (inValue.getAttributeAsString(CUT_VERSIONAPP) != null)
      outValue
          .setVersionAPP(inValue.getAttributeAsInt(CUT_VERSIONAPP));
    /*
     * Child table ID
     */
    if (inValue.getAttributeAsString(CUT_CHILDTABLEID) != null)
      outValue
          .setChildTableId(inValue.getAttributeAsInt(CUT_CHILDTABLEID));
    /*
     * Created by
     */
    outValue.setCreatedBy(inValue.getAttributeAsString(CUT_CREATEDBY));
    /*
     * Created date
     */
    if (inValue.getAttributeAsString(CUT_CREATEDDATE) != null)
      outValue
          .setCreatedDate(validateDateTime(inValue.getAttributeAsDate(CUT_CREATEDDATE)));
    /*
     * Last updated by
     */
    outValue.setLastUpdatedBy(inValue.getAttributeAsString(CUT_LASTUPDATEDBY));
    /*
     * Last updated date
     */
    if (inValue.getAttributeAsString(CUT_LASTUPDATEDDATE) != null)
      outValue
          .setLastUpdatedDate(validateDateTime(inValue.getAttributeAsDate(CUT_LASTUPDATEDDATE)));
  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableMini(CxsCustomTableInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    outValue.setAttribute(CUT_ID, inValue.getId());
    // The mini record carries the key and nomAPP, which is also the title attribute returned by
    // getCxTitleAttribute.
    outValue.setAttribute(CUT_NOMAPP, inValue.getNomAPP());
  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableOnly(CxsCustomTableInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    outValue.setAttribute(CUT_ID, inValue.getId());
    /*
     * Field : nomAPP Mapped to : nomAPP
     */
    outValue.setAttribute(CUT_NOMAPP, inValue.getNomAPP());
    /*
     * Database name
     */
    outValue.setAttribute(CUT_NOMDB, inValue.getNomDB());
    /*
     * Description
     */
    outValue.setAttribute(CUT_DESCRIPTION, inValue.getDescription());
    /*
     * Title field
     */
    outValue.setAttribute(CUT_TITLEFIELD, inValue.getTitleField());
    /*
     * Search field
     */
    outValue.setAttribute(CUT_RECHFIELD, inValue.getRechField());
    /*
     * Is Marked as deleted
     */
    outValue.setAttribute(CUT_MARKASDELETED, inValue.getMarkAsDeleted());
    /*
     * Is Mapped
     */
    outValue.setAttribute(CUT_IS_MAPPED, toBoolean(inValue.getIsMapped()));
    /*
     * Mapping Description
     */
    outValue.setAttribute(CUT_MAPPING_DESCRIPTION, inValue.getMappingDescription());
    /*
     * Database version
     */
    outValue.setAttribute(CUT_VERSIONDB, inValue.getVersionDB());
    /*
     * Version of the APP code
     */
    outValue.setAttribute(CUT_VERSIONAPP, inValue.getVersionAPP());
    /*
     * Child table ID
     */
    outValue.setAttribute(CUT_CHILDTABLEID, inValue.getChildTableId());
    /*
     * Created by
     */
    outValue.setAttribute(CUT_CREATEDBY, inValue.getCreatedBy());
    /*
     * Created date
     */
    outValue.setAttribute(CUT_CREATEDDATE, inValue.getCreatedDate());
    /*
     * Last updated by
     */
    outValue.setAttribute(CUT_LASTUPDATEDBY, inValue.getLastUpdatedBy());
    /*
     * Last updated date
     */
    outValue.setAttribute(CUT_LASTUPDATEDDATE, inValue.getLastUpdatedDate());
  }

  /**
   * Copies the table row and then its custom fields into a CUT_FIELDS record array; with no custom
   * fields the attribute is not set at all.
   */
  public void copyTableDetail(CxsCustomTableInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    copyTableOnly(inValue, outValue);
    if (inValue.getCustomFields() != null && inValue.getCustomFields().size() > 0) {
      // The array is sized from getFields, the same list that fills it.
      Record[] arrLignes = new Record[inValue.getFields().size()];
      int i = 0;
      for (CxsCustomFieldInfo ligne : inValue.getFields()) {
        arrLignes[i] = new ListGridRecord();
        // Each field is copied by the CxsCustomFieldDS shared instance into its own
        // ListGridRecord.
        CxsCustomFieldDS.getInstance().copyValues(ligne, arrLignes[i]);
        i++;
      }

      // The cast selects the setAttribute overload that takes a DataClass array, so the fields are
      // stored as nested records.
      outValue.setAttribute(CUT_FIELDS, (DataClass[]) arrLignes);

    }
  }

  /**
   * Reads nested field records back into beans; fields are appended with addField, so calling this
   * twice on the same bean adds them twice.
   */
  public void copyTableDetail(Record inValue, CxsCustomTableInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    copyTableOnly(inValue, outValue);
    // The literal equals CUT_FIELDS; both must change together.
    if (inValue.getAttribute("cxsCut_fields") != null) {
      Record[] arrLignes =
          inValue.getAttributeAsRecordArray("cxsCut_fields");
      for (int i = 0; i < arrLignes.length; i++) {
        CxsCustomFieldInfo ligne = new CxsCustomFieldInfo();
        // Nested fields use the plain copy, so any nested details of a field are not read.
        CxsCustomFieldDS.getInstance().copyTableOnly(arrLignes[i], ligne);
        outValue.addField(ligne);
      }
    }

  }

  public CxsCustomTableInfo getNewDataObjectInstance() {
    return new CxsCustomTableInfo();
  }

  public CxsCustomTableServiceAsync getServiceAsync() {
    return GWT.create(CxsCustomTableService.class);
  }

  public String getCxObjectName() {
    return "cxsCustomTable";
  }

  public String getCxPKAttribute() {
    return CUT_ID;
  }

  public String getCxTitleAttribute() {
    return CUT_NOMAPP;
  }

  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  public static class Factory implements IDSFactory {

    @Override
    public void resetDS() {
      // Destroys the shared DataSource and clears the cache so getDS builds a fresh one.
      if (instance == null) {
        return;
      }
      instance.destroy();
      instance = null;
    }

    @Override
    public CxfGwtRpcDataSource getDS() {

      return getInstance();
    }
  }
}
