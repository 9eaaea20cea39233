package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CXRadioGroup affiche un choix multiple de boutons radio.
 * 
 */
public class CXRadioGroupItem extends RadioGroupItem {

  /**
   * Constructeur
   */
  public CXRadioGroupItem() {
    super();
    doInit();
  }

  /**
   * Constructeur
   * 
   * @param name Nom de la variable pour la DataSource
   */
  public CXRadioGroupItem(String name) {
    this(name, null, false, null);
  }

  /**
   * Constructeur
   * 
   * @param name Nom de la variable pour la DataSource
   * @param title Valeur du champ Title
   */
  public CXRadioGroupItem(String name, String title) {
    this(name, title, false, null);
  }

  /**
   * Constructeur
   * 
   * @param name Nom de la variable pour la DataSource
   * @param title Valeur du champ Title
   * @param required Champ requis ? true ou false
   */
  public CXRadioGroupItem(String name, String title, boolean required) {
    this(name, title, required, null);
  }

  /**
   * Constructeur
   * 
   * @param name Nom de la variable pour la DataSource
   * @param title Valeur du champ Title
   * @param colSpan colSpan dans le formulaire
   */
  public CXRadioGroupItem(String name, String title, String colSpan) {
    this(name, title, false, colSpan);
  }

  /**
   * Constructeur
   * 
   * @param name Nom de la variable pour la DataSource
   * @param title Valeur du champ Title
   * @param required Champ requis ? true ou false
   * @param colSpan colSpan dans le formulaire
   */
  public CXRadioGroupItem(String name, String title, boolean required, String colSpan) {
    super(name, title);
    doInit();
    // Required is set after doInit, so initCommonProperties cannot reset it.
    setRequired(required);

    if (colSpan != null) {
      setColSpan(colSpan);
    }
  }

  /**
   * Constructeur
   * 
   * @param ds Data Source
   * @param fieldName Nom du champ
   */
  public CXRadioGroupItem(CxfGwtRpcDataSource ds, String fieldName) {
    this(ds, fieldName, null);
  }

  /**
   * Constructeur
   * 
   * @param ds Data Source
   * @param fieldName Nom du champ
   * @param width Longueur du champ dans le formulaire
   */
  public CXRadioGroupItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
    this(ds, fieldName, null);
    setWidth(width);
  }

  /**
   * Constructeur
   * 
   * @param ds Data Source
   * @param fieldName Nom du champ
   * @param colSpan colSpan dans le formulaire
   */
  public CXRadioGroupItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
    // recuperation du champs dans le datasource
    DataSourceField dsField = ds.getField(fieldName);

    // With a data source field, the name comes from that field. Without one, the name and title
    // come from the dictionary.
    if (dsField != null) {
      setName(dsField.getName());
      setTitle(ds.getCxFieldTitle(fieldName));
      setRequired(dsField.getRequired());

      try {
        // Mise a jour de la valueMap si possible
        if (dsField.getValueMap() != null) {
          @SuppressWarnings("unchecked")
          Map<String, String> valueMap = dsField.getValueMap();
          // The value map is copied into a LinkedHashMap so the radio buttons keep the map's
          // order.
          LinkedHashMap<String, String> newValueMap = new LinkedHashMap<String, String>();
          newValueMap.putAll(valueMap);
          setValueMap(newValueMap);
          setShowIcons(false);
        }
      } catch (Exception e) {
      }

    } else {
      // Nom du champ
      setName(fieldName);

      // Titre et valeurs depuis le dictionnaire (partie du nom apres le premier '_')
      String key =
          ds.getCxObjectName() + "."
              + fieldName.substring(fieldName.indexOf('_') + 1);
      setTitle(CxfTraductClient.getString(key));
      setValueMap(CxfTraductClient.getValueMap(key));
    }

    if (colSpan != null && colSpan.length() > 0) {
      setColSpan(colSpan);
    }

    setWrap(false);

    // doInit runs last, so its width of 1 and its horizontal layout override the earlier settings.
    doInit();
  }

  /**
   * initialisation de l'objet
   */
  protected void doInit() {
    CXDynamicForm.initCommonProperties(this);
    // A width of 1 lets the group size itself to its buttons.
    setWidth(1);
    setVertical(false);
    setAttribute("cellPadding", 0);
  }

  /**
   * Permet de fixer la propriete showTitle de l'item a false.
   * 
   * @return cet objet
   */
  public CXRadioGroupItem cxHideTitle() {
    this.setShowTitle(false);
    return this;
  }

  /**
   * Methode permettant de mettre en place une traduction automatique du titre a travers un
   * dictionnaire
   * 
   * @param titleKey la cle du dictionnaire
   * @return cet objet
   */
  public CXRadioGroupItem cxSetTitleKey(String titleKey) {
    this.setTitle(CxfTraductClient.getString(titleKey));
    return this;
  }

  /**
   * Methode permettant d'ajouter un hint a un composant
   * 
   * @param hint le texte fournit
   * @return cet objet
   */
  public CXRadioGroupItem cxSetHint(String hint) {
    this.setHint(hint);
    return this;
  }

  /**
   * Methode permettant de mettre en place une traduction automatique du valueMap a travers un
   * dictionnaire
   * 
   * @param valueMapKey la cle du dictionnaire
   * @return cet objet
   */
  public CXRadioGroupItem cxSetValueMapKey(String valueMapKey) {
    this.setValueMap(CxfTraductClient.getValueMap(valueMapKey));
    return this;
  }

  /**
   * Methode permettant de modifier la valeur par defaut.
   * 
   * @param defaultValue la valeur par defaut
   * @return cet objet
   */
  public CXRadioGroupItem cxSetDefaultValue(Integer defaultValue) {
    this.setDefaultValue(defaultValue);
    return this;
  }

  /**
   * Methode qui permet de modifier le ColSpan du composant.
   * 
   * @param colSpan colSpan dans le formulaire
   * @return cet objet
   */
  public CXRadioGroupItem cxSetColSpan(int colSpan) {
    this.setColSpan(colSpan);
    return this;
  }

  /**
   * Methode qui permet de fixer l'alignement vertical du titre a Top.
   * 
   * @return cet objet
   */
  public CXRadioGroupItem cxSetTitleVAlignTop() {
    this.setTitleVAlign(VerticalAlignment.TOP);
    return this;
  }

}
