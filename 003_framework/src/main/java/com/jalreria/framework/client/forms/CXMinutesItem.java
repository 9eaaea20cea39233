package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;

/**
 * Objet permettant d'avoir une edition suivant le modele des heures Exemple : 90 => 1:30
 * 
 */
public class CXMinutesItem extends TextItem implements ICXItem {
  /**
   * 
   * Constructeur de CXMinutesItem
   * 
   * @param ds DataSource
   * @param fieldName Nom du champ
   */
  public CXMinutesItem(CxfGwtRpcDataSource ds, String fieldName) {

    // Definition du nom des champs en fonction du datasource
    setName(fieldName);
    // ds must not be null. The title comes from the data source even when the field is not found
    // there.
    setTitle(ds.getCxFieldTitle(fieldName));

    // recuperation du champs dans le datasource
    DataSourceField dsField = ds.getField(fieldName);
    // si trouve, on recupere s'il est requis ou non
    if (dsField != null) {
      setRequired(dsField.getRequired());
    } else {
      // Sinon, on statue juste, sans changer le required par defaut
      if (CxfClientLog.isLogEnabled())
        CxfClientLog.logDebug("CXMinutesItem : Field not found in datasource : "
            + fieldName);
    }

    // Autres parametres
    CXDynamicForm.initCommonProperties(this);
    setTextAlign(Alignment.RIGHT);
    setWidth(120); // Changeable par l'utilisateur
    setSelectOnFocus(true);
    // With this setting the text switches between the "h:mm" form and the editor form as focus
    // changes.
    setFormatOnFocusChange(true);

    // format de la sortie
    FormItemValueFormatter valueFormatter = new FormItemValueFormatter() {
      public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
        // si null, on retourne null
        if (value == null)
          return null;

        try {
          String javaValue = value.toString();
          // On enleve les espaces
          javaValue = javaValue.replaceAll("[\\s\\u00A0]+", ""); // Prend espace et espace
          // insecable
          return CxfClientDateUtils.getMinutesAsHM(Integer.parseInt(javaValue));
        } catch (Exception e) {
          // quelque chose n'a pas fonctionné, on laisse comme c'était
          return value.toString();
        }
      }
    };
    setEditorValueFormatter(valueFormatter);

    // format pour la sauvegarde
    setEditorValueParser(new FormItemValueParser() {
      public Object parseValue(String value, DynamicForm form, FormItem item) {
        if (value == null)
          return null;

        String javaValue = value.toString();
        // On enleve les espaces
        javaValue = javaValue.replaceAll("[\\s\\u00A0]+", ""); // Prenant espace et espace
        // insecable
        try {
          // Plain digits are read as minutes. For example, "90" gives 90.
          return Integer.valueOf(javaValue);
        } catch (Exception e) {
          // saisie au format heures:minutes
          try {
            // This handles the h:mm form, for example "1:30" gives 1*60+30 = 90. Input without a
            // colon makes indexOf return -1, which throws and is caught.
            String hours = javaValue.substring(0, javaValue.indexOf(":"));
            String minutes = javaValue.substring(javaValue.indexOf(":") + 1);

            return (Integer.valueOf(hours).intValue() * 60) + Integer.valueOf(minutes).intValue();
          } catch (Exception e2) {
            // format non reconnu
          }

        }

        // quelque chose n'a pas fonctionné, on laisse comme c'était
        return value;
      }
    });
  }

  /**
   * Constructeur de CXMinutesItem
   * 
   * @param ds DataSource
   * @param fieldName Nom du champ
   * @param width Longueur du champ dans le formulaire
   */
  public CXMinutesItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
    this(ds, fieldName);
    setWidth(width);
  }

  @Override
  public void setInViewMode() {
    setTextBoxStyle("cxTextItemInspect");
    setCanEdit(false);
  }

  @Override
  public void setInEditMode() {
    setTextBoxStyle("textItem");
    setCanEdit(true);
  }

  @Override
  public Boolean validate() {
    // A read-only item in view mode always passes validation.
    if (!getCanEdit()) {
      return true;
    }

    return super.validate();
  }

}
