package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxsCompteurDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * Detail view of a counter: object and property it applies to, prefix, suffix, digit count,
 * current value and a computed preview of the next value.
 */
public class DetailViewCxsCompteur extends CxfDetailViewObject
{
  /**
   * Constructeur redéfinit seulement pour ajouter la DataSource par defaut.
   * @param objID		Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'affichage de la vue DETAIL_VIEW_?
   * @param initHandler	Gestionnaire de fin de chargement.
   */
  public DetailViewCxsCompteur(Object objID, final int openMode, IDetailViewInit initHandler)
  {
    // Appel le constructeur avec la DS par défaut.
    this(CxsCompteurDS.getInstance(), objID, openMode, initHandler);
  }
  
  /**
   * Constructeur qui définit la DS spécifique.
   * @param ds DataSource a utiliser.
   * @param objID Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'ouverture de la vue
   * @param initHandler Gestionnaire de fin de chargement à appeler lorsque l'utilisateur à valider sa saisie.
   */
  public DetailViewCxsCompteur(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
  {
    super(ds, objID, openMode, initHandler);
    if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
  }

  /**
   * Classe d'instanciation de l'objet par réflexion.
   */
  public static class Factory implements IDetailViewFactory 
  {
    public CxfDetailViewObject getDetailView(Object objID, final int openMode, IDetailViewInit initHandler)
    {
      // Builds the view on the default counter DataSource.
      return new DetailViewCxsCompteur(objID, openMode, initHandler);
    }
    
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
    {
      return new DetailViewCxsCompteur(ds, objID, openMode, initHandler);
    }
  }
  
  @Override
  protected Canvas createForm(int mode, Record theRecord)
  {
    HLayout formLayout = new HLayout();
    SectionStack sectionStack = new CXSectionStack();

    SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
    firstSection.setResizeable(false);
    firstSection.setCanCollapse(true);

    CXComboBoxItem objectItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsCpt_objectName");
    objectItem.setTitle(CxfTraductClient.getString("all.objectName"));
    objectItem.setColSpan(3);
    // Initialise la liste des types déjà sélectionnés.
    objectItem.getOptionDataSource().addData(new ListGridRecord());
    // Supprime la valeur du champ property si someone change the field object.
    objectItem.addChangedHandler(new ChangedHandler()
    {
      public void onChanged(ChangedEvent event)
      {
        // A property chosen for one object type is meaningless for another, so changing the object
        // clears it.
        currentVm.setValue("cxsCpt_fieldName", "");
      }
    });
    
    CXTextItem propertyItem = new CXTextItem(listDS, "cxsCpt_fieldName");
    propertyItem.setColSpan(3);
    // The search icon is only offered when the view allows editing; in view mode the property is
    // display-only.
    if (!isInModeView())
    {
      PickerIcon searchPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
      {
        public void onFormItemClick(FormItemIconClickEvent event)
        {
          doSelectProperty();
        }
      });
      propertyItem.setIcons(searchPropertyIcon);
    }
    
    final CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(400);
    form1.setNumCols(4);
    // Four columns alternate title and field widths, so each colSpan 3 item fills a whole row
    // after its title.
    form1.setColWidths("*", 100, "*", 100);
    form1.setFields(
        objectItem,
        propertyItem, 
        new CXTextItem(listDS, "cxsCpt_prefix"),
        new CXTextItem(listDS, "cxsCpt_suffix"), 
        new CXSpinnerItem(listDS, "cxsCpt_digits"),
        new CXIntegerItem(listDS, "cxsCpt_compteur"),
        new CXStaticTextItem(listDS, "cxsCpt_nextValue", "3"));
    
    // The next-value preview is recomputed live only in input mode; otherwise it is computed once
    // when data loads.
    if (isInModeSaisie()) {
      // Ajoute un écouteur pour calculer et afficher la prochaine valeur.
      ChangedHandler changedHandler = new ChangedHandler()
      {
        public void onChanged(ChangedEvent event)
        {
          calculValeurProchaine();
        }
      };
      form1.getItem("cxsCpt_prefix").addChangedHandler(changedHandler);
      form1.getItem("cxsCpt_suffix").addChangedHandler(changedHandler);
      form1.getItem("cxsCpt_digits").addChangedHandler(changedHandler);
      form1.getItem("cxsCpt_compteur").addChangedHandler(changedHandler);
    }
    
    firstSection.addItem(form1);
    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }

  /**
   * Défini la zone de texte non modifiable avec sa valeur à partir d'autres valeurs.
   */
  @Override
  protected void doOnFormDataLoaded()
  {
    // Fills the read-only next-value field from the loaded prefix, digits, counter and suffix so
    // it is correct before any edit.
    calculValeurProchaine();
  }
  
  /**
   * Défini la zone de texte non modifiable avec sa valeur à partir d'autres valeurs.
   */
  protected void calculValeurProchaine()
  {
    String valeur;
    
    StringBuffer result = new StringBuffer();
    
    String digits = currentVm.getValueAsString("cxsCpt_digits");
    // Without a digits value the preview stays empty, even if a prefix or suffix is set, because
    // the empty buffer is still written below.
    if (digits != null)
    {
      // Ajoute la valeur du préfixe (si existe).
      if (currentVm.getValue("cxsCpt_prefix") != null)
      {
        result.append(currentVm.getValue("cxsCpt_prefix"));
      }
      
      // Ajoute la valeur du compteur en ajoutant des zéros si nécessaire.
      valeur = currentVm.getValueAsString("cxsCpt_compteur");
      // With no counter value yet, the preview assumes the sequence starts at 1.
      if (valeur == null)
        valeur = "1";
      // Integer.parseInt throws NumberFormatException if the digits field holds text that is not
      // an integer; only a null value is guarded above.
      int iDigits = Integer.parseInt(digits);
      // Left-pads the counter with zeros up to iDigits characters, e.g. compteur 42 with digits 5
      // gives "00042"; a counter already as long as or longer than iDigits is appended unchanged,
      // never truncated.
      for (int i = valeur.length(); i < iDigits; i++)
      {
        result.append("0");
      }
      result.append(valeur);
      
      // Ajoute la valeur du suffixe (si existe).
      if (currentVm.getValue("cxsCpt_suffix") != null)
      {
        result.append(currentVm.getValue("cxsCpt_suffix"));
      }
    }
    
    // Always written, so clearing digits also clears the previously shown next value.
    currentVm.setValue("cxsCpt_nextValue", result.toString());
  }
  
  /**
   * Ouvre la fenêtre de sélection d'une property.
   * Une fois la propriété sélectionné, elle est affichée dans le champ Ad Property.
   */
  void doSelectProperty()
  {
    // Acquière le type d'objet pour lequel on veut sélectionner une propriété.
    String objectName = currentVm.getValueAsString("cxsCpt_objectName");
    // The property picker needs an object type to list its fields, so without one the click does
    // nothing.
    if (objectName == null || objectName.trim().length() == 0) return; // Aucun objet choisis alors return.
    
    // Acquière la DataSource de l'objet type correspondant au AD_TABLE.
    CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();
    // The two option strings restrict which fields the selection window offers; their meaning is
    // defined by CxfSelectFieldsDS.
    CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "tableOnly");

    // Affiche la liste des Propriétés dans une fenêtre pour permettre de sélectionner.
    new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()) {
      @Override
      protected void doSelect()
      {
        // Assumes a row is selected when doSelect runs; getSelectedRecord returns null otherwise
        // and this line would throw.
        String selectValue = fieldsList.getSelectedRecord().getAttribute("selProperty");
        // The stored property is qualified by the object name, e.g. object "Client" and property
        // "nom" give "Client.nom".
        currentVm.setValue("cxsCpt_fieldName", objectName + "." +selectValue);
        destroy();
      }
    };
  }
}
