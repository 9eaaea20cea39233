package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * DataSource class for the cxsCustomScreen tables. This class is used by SmartGWT
 */
public class CxsCustomScreenDS
    extends CxfGenericGwtRpcDataSource<CxsCustomScreenInfo, CxsCustomScreenServiceAsync> {

  /**
   * Not final, unlike the other field names, and used as the primary key attribute.
   */
  public static String CUS_ID = "cxsCus_id";

  public static final String CUS_TITLE = "cxsCus_title";

  public static final String CUS_CONTENT = "cxsCus_content";

  public static final String CUS_OBJECTNAME = "cxsCus_objectName";

  private static CxsCustomScreenDS instance;

  public static CxsCustomScreenDS getInstance() {
    if (instance == null) {
      instance = new CxsCustomScreenDS("cxsCustomScreenDS");
    }
    return instance;
  }

  /**
   * Creates a DataSource for the "cxsCustomScreen" table. <br>
   *
   * @param id generated id.
   */
  protected CxsCustomScreenDS(String id) {
    super(id);
    // assigns all fields used by the data source
    setTableFields(generateAllFields());
  }

  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomScreen");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  /**
   * Builds only the id, title and object name fields, the same set that copyTableMini copies,
   * leaving out the content.
   */
  public static List<DataSourceField> generateMinFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsCustomScreen", Arrays
        .asList(new String[] {CUS_ID, CUS_TITLE, CUS_OBJECTNAME}));
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableMini(Record inValue, CxsCustomScreenInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    // A missing id leaves the bean's id as it was rather than reading it as an int.
    if (inValue.getAttributeAsString(CUS_ID) != null) {
      outValue.setId(inValue.getAttributeAsInt(CUS_ID));
    }
    // Mini copy skips content, so a bean filled this way keeps its previous content value.
    outValue.setTitle(inValue.getAttributeAsString(CUS_TITLE));
    outValue.setObjectName(inValue.getAttributeAsString(CUS_OBJECTNAME));

  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableOnly(Record inValue, CxsCustomScreenInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    if (inValue.getAttributeAsString(CUS_ID) != null) {
      outValue.setId(inValue.getAttributeAsInt(CUS_ID));
    }
    outValue.setTitle(inValue.getAttributeAsString(CUS_TITLE));
    outValue.setContent(inValue.getAttributeAsString(CUS_CONTENT));
    outValue.setObjectName(inValue.getAttributeAsString(CUS_OBJECTNAME));

  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableMini(CxsCustomScreenInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    outValue.setAttribute(CUS_ID, inValue.getId());
    outValue.setAttribute(CUS_TITLE, inValue.getTitle());
    outValue.setAttribute(CUS_OBJECTNAME, inValue.getObjectName());

  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableOnly(CxsCustomScreenInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    outValue.setAttribute(CUS_ID, inValue.getId());
    // Content is written here but not by copyTableMini, so records built by the mini copy carry no
    // content attribute.
    outValue.setAttribute(CUS_CONTENT, inValue.getContent());
    outValue.setAttribute(CUS_TITLE, inValue.getTitle());
    outValue.setAttribute(CUS_OBJECTNAME, inValue.getObjectName());

  }

  public CxsCustomScreenInfo getNewDataObjectInstance() {
    return new CxsCustomScreenInfo();
  }

  public CxsCustomScreenServiceAsync getServiceAsync() {
    return GWT.create(CxsCustomScreenService.class);
  }

  public String getCxObjectName() {
    return "cxsCustomScreen";
  }

  public String getCxPKAttribute() {
    return CUS_ID;
  }

  public String getCxTitleAttribute() {
    // Same string as CUS_TITLE; keep the two in step.
    return "cxsCus_title";
  }

  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  public static class Factory implements IDSFactory {

    /**
     * Destroys the shared DataSource and clears the cache so getInstance recreates it on next use.
     */
    public void resetDS() {
      if (instance == null) {
        return;
      }
      instance.destroy();
      instance = null;
    }

    public CxfGwtRpcDataSource getDS() {

      return getInstance();
    }
  }
}
