/*
 * Converts custom menu entries between SmartGWT Records, keyed by the static attribute-name
 * constants, and CxsCustomMenuInfo beans for a generic GWT-RPC data source. A single lazily built
 * instance, whose fields are generated for "cxsCustomMenu", is handed out by getInstance and by
 * the nested Factory. Factory.resetDS destroys that instance and clears it, so the next request
 * builds a fresh one. The Mini copy methods move only the id, while the Only methods move every
 * column and reduce the parent entry to its id. Server calls go through the async proxy that
 * getServiceAsync returns.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DataSource class for the cxsCustomMenu tables. This class is used by SmartGWT
 */
public class CxsCustomMenuDS
    extends CxfGenericGwtRpcDataSource<CxsCustomMenuInfo, CxsCustomMenuServiceAsync> {

  /**
   * Record key for the primary key; getCxPKAttribute returns it and both copy directions read or
   * write it.
   */
  public static String CUM_ID = "cxsCum_id";

  public static final String CUM_MENU_ID = "cxsCum_menuId";

  public static final String CUM_TITLE_KEY = "cxsCum_titleKey";

  public static final String CUM_ACTION = "cxsCum_action";

  public static final String CUM_RIGHTS = "cxsCum_rights";

  public static final String CUM_ICON = "cxsCum_icon";

  public static final String CUM_PARAM = "cxsCum_param";

  public static final String CUM_FILTER = "cxsCum_filter";

  public static final String CUM_MODULE = "cxsCum_module";

  public static final String CUM_ORDER = "cxsCum_order";

  public static final String CUM_HIERARCHY_IDS = "cxsCum_hierarchyIds";

  /**
   * Holds only the parent entry's id, not the parent's other columns.
   */
  public static final String CUM_PARENT = "cxsCum_parent";

  /**
   * Shared by getInstance and Factory.resetDS; it is null before the first getInstance call and
   * after each reset.
   */
  private static CxsCustomMenuDS instance;

  /**
   * Builds the data source on the first call and returns that same object on later calls until
   * Factory.resetDS clears it.
   */
  public static CxsCustomMenuDS getInstance() {
    if (instance == null) {
      instance = new CxsCustomMenuDS("cxsCustomMenuDS");
    }
    return instance;
  }

  /**
   * Creates a DataSource for the "cxsCustomMenu" table. <br>
   *
   * @param id generated id.
   */
  protected CxsCustomMenuDS(String id) {
    super(id);
    // assigns all fields used by the data source
    setTableFields(generateAllFields());
  }

  /**
   * Copies the values of the map generated for "cxsCustomMenu" into a new list, which the
   * constructor then passes to setTableFields.
   */
  public static List<DataSourceField> generateAllFields() {
    Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomMenu");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableMini(Record inValue, CxsCustomMenuInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    // The string check guards the int read: when the record has no id, the bean keeps whatever id
    // it already had.
    if (inValue.getAttributeAsString(CUM_ID) != null) {
      outValue.setId(inValue.getAttributeAsInt(CUM_ID));
    }
  }

  /**
   * Copies values from a Record to a DataBean.
   *
   * @param inValue Source Record
   * @param outValue Output DataBean
   */
  public void copyTableOnly(Record inValue, CxsCustomMenuInfo outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    if (inValue.getAttributeAsString(CUM_ID) != null) {
      outValue.setId(inValue.getAttributeAsInt(CUM_ID));
    }
    // String columns are copied without a check, so a missing attribute sets the bean field to
    // null and overwrites any earlier value.
    outValue.setMenuId(inValue.getAttributeAsString(CUM_MENU_ID));
    outValue.setTitleKey(inValue.getAttributeAsString(CUM_TITLE_KEY));
    outValue.setAction(inValue.getAttributeAsString(CUM_ACTION));
    outValue.setRights(inValue.getAttributeAsString(CUM_RIGHTS));
    outValue.setIcon(inValue.getAttributeAsString(CUM_ICON));
    outValue.setParam(inValue.getAttributeAsString(CUM_PARAM));
    outValue.setFilter(inValue.getAttributeAsString(CUM_FILTER));
    outValue.setModule(inValue.getAttributeAsString(CUM_MODULE));
    // Like the id, order is copied only when present, so a missing order leaves the bean's order
    // unchanged.
    if (inValue.getAttributeAsString(CUM_ORDER) != null) {
      outValue.setOrder(inValue.getAttributeAsInt(CUM_ORDER));
    }
    outValue.setHierarchyIds(inValue.getAttributeAsString(CUM_HIERARCHY_IDS));
    // Rebuilds a bare parent bean that carries only the id. For example, cxsCum_parent "7" gives
    // getParent().getId() == 7 with every other parent field unset. When the attribute is absent,
    // the existing parent is left alone.
    if (inValue.getAttributeAsString(CUM_PARENT) != null) {
      outValue.setParent(new CxsCustomMenuInfo());
      outValue.getParent().setId(inValue.getAttributeAsInt(CUM_PARENT));
    }
  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableMini(CxsCustomMenuInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    // Writes the id alone, the reverse of the Record-to-bean Mini copy.
    outValue.setAttribute(CUM_ID, inValue.getId());
  }

  /**
   * Copies values from a DataBean to a Record.
   *
   * @param inValue Source DataBean
   * @param outValue Output Record
   */
  public void copyTableOnly(CxsCustomMenuInfo inValue, Record outValue) {
    if (inValue == null || outValue == null) {
      return;
    }
    outValue.setAttribute(CUM_ID, inValue.getId());
    outValue.setAttribute(CUM_MENU_ID, inValue.getMenuId());
    outValue.setAttribute(CUM_TITLE_KEY, inValue.getTitleKey());
    outValue.setAttribute(CUM_ACTION, inValue.getAction());
    outValue.setAttribute(CUM_RIGHTS, inValue.getRights());
    outValue.setAttribute(CUM_ICON, inValue.getIcon());
    outValue.setAttribute(CUM_PARAM, inValue.getParam());
    outValue.setAttribute(CUM_FILTER, inValue.getFilter());
    outValue.setAttribute(CUM_MODULE, inValue.getModule());
    outValue.setAttribute(CUM_ORDER, inValue.getOrder());
    outValue.setAttribute(CUM_HIERARCHY_IDS, inValue.getHierarchyIds());
    // Flattens the parent to its id, or to null when there is no parent, matching the bare-parent
    // rebuild in the other direction.
    outValue.setAttribute(CUM_PARENT, inValue.getParent() != null ? inValue.getParent().getId() : null);
  }

  public CxsCustomMenuInfo getNewDataObjectInstance() {
    return new CxsCustomMenuInfo();
  }

  public CxsCustomMenuServiceAsync getServiceAsync() {
    // Each call asks GWT.create for an async proxy of CxsCustomMenuService.
    return GWT.create(CxsCustomMenuService.class);
  }

  public String getCxObjectName() {
    return "cxsCustomMenu";
  }

  public String getCxPKAttribute() {
    return CUM_ID;
  }

  public String getCxTitleAttribute() {
    // Same key string as CUM_TITLE_KEY.
    return "cxsCum_titleKey";
  }

  public ListGridRecord getNewRecordInstance() {
    return new ListGridRecord();
  }

  /**
   * Gives callers access to the shared instance: getDS creates it on demand and resetDS tears it
   * down.
   */
  public static class Factory implements IDSFactory {

    public void resetDS() {
      if (instance == null) {
        return;
      }
      // Destroys the current data source before dropping the reference, so the next getInstance
      // builds a new one under the same id.
      instance.destroy();
      instance = null;
    }

    public CxfGwtRpcDataSource getDS() {

      return getInstance();
    }
  }
}
