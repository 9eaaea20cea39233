package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCustomDBChangesDS;
import com.jalreria.framework.client.forms.CXDateTimeItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

/**
 * Read-only detail view of custom database changes: the change log and who created or last updated
 * it, and when.
 */
public class DetailViewCxsCustomDBChanges extends CxfDetailViewObject 
{
  /**
   * Constructeur redéfinit seulement pour ajouter la DataSource par defaut.
   * @param objID		Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'affichage de la vue DETAIL_VIEW_?
   * @param initHandler	Gestionnaire de fin de chargement.
   */
  public DetailViewCxsCustomDBChanges(Object objID, final int openMode, IDetailViewInit initHandler)
  {
    // Appel le constructeur avec la DS par défaut.
    this(CxsCustomDBChangesDS.getInstance(), objID, openMode, initHandler);
  }
  
  /**
   * Constructeur qui définit la DS spécifique.
   * @param ds DataSource a utiliser.
   * @param objID Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'ouverture de la vue
   * @param initHandler Gestionnaire de fin de chargement à appeler lorsque l'utilisateur à valider sa saisie.
   */
  public DetailViewCxsCustomDBChanges(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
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
      return new DetailViewCxsCustomDBChanges(objID, openMode, initHandler);
    }
    
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
    {
      return new DetailViewCxsCustomDBChanges(ds, objID, openMode, initHandler);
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

    final CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(500);
    form1.setNumCols(2);
    form1.setFields(
        new CXTextAreaItem(listDS, "cxsCudb_changeLog", null, 1, 150),
        new CXTextItem(listDS, "cxsCudb_createdBy"), 
        new CXDateTimeItem(listDS, "cxsCudb_createdDate"),
        new CXTextItem(listDS, "cxsCudb_lastUpdatedBy"), 
        new CXDateTimeItem(listDS, "cxsCudb_lastUpdatedDate")
        );
    firstSection.addItem(form1);
    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }
  
  /**
   * On ne peu pas ajouter de nouvel ligne.
   * @return return true if the user can create a new instance of this object.
   */
  @Override
  public boolean canCreate()
  {
    // Creation is always refused for this object, whatever the user's rights.
    return false;
  }

  /**
   * On ne peu pas duplication l'objet.
   * @return return true if the user can duplicate this object.
   */
  @Override
  public boolean canDuplicate()
  {
    // Duplication is always refused as well.
    return false;
  }

  /**
   * On ne peu pas modifier l'objet.
   * @return return true if the user can update this record.
   */
  @Override
  public boolean canUpdate(Record theRecord)
  {
    // Always false, so every record is read-only here regardless of its content.
    return false;
  }

  /**
   * On ne peu pas supprimer l'objet.
   * @return return true if the user can delete this record.
   */
  @Override
  public boolean canDelete(Record theRecord)
  {
    // Deletion is always refused, so the change history cannot be removed from this view.
    return false;
  }
}
