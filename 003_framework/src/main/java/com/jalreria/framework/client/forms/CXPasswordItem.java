package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.PasswordItem;

/**
 * Champ de saisie de mot de passe.
 */
public class CXPasswordItem extends PasswordItem {

  /**
   * 
   * Constructeur
   */
  public CXPasswordItem() {
    super();
    doInit();
  }

  /**
   * Constructeur
   * 
   * @param name fieldName (ie. name)
   * @param title fieldlabel (ie. Nom)
   */
  public CXPasswordItem(String name, String title) {
    super(name, title);
    doInit();
  }

  /**
   * Constructeur
   * 
   * @param name fieldName (ie. name)
   * @param title fieldlabel (ie. Nom)
   * @param required l'attribut "required"
   */
  public CXPasswordItem(String name, String title, boolean required) {
    super(name, title);
    doInit();
    // Required is set after doInit, so it is the last value applied.
    setRequired(required);
  }

  /**
   * Constructeur
   * 
   * @param ds la source de donnees
   * @param fieldName la cle representant le champs
   */
  public CXPasswordItem(CxfGwtRpcDataSource ds, String fieldName) {
    setName(fieldName);
    setTitle(ds.getCxFieldTitle(fieldName));

    // recuperation du champs dans le datasource
    DataSourceField dsField = ds.getField(fieldName);
    // si trouve, on recupere s'il est requis ou non
    if (dsField != null) {
      setRequired(dsField.getRequired());
    } else {
      // Sinon, on statue juste, sans changer le required par defaut
      if (CxfClientLog.isLogEnabled())
        CxfClientLog.logDebug("CXPasswordItem : Field not found in datasource : " + fieldName);
    }

    // doInit runs after the field setup in this constructor, as it does in the others.
    doInit();
  }

  /**
   * Focntion d'initialisation
   */
  protected void doInit() {
    CXDynamicForm.initCommonProperties(this);
    setWidth("*");
    // The hint is not drawn inside the field, so the masked input never shows hint text.
    setShowHintInField(false);
  }

}
