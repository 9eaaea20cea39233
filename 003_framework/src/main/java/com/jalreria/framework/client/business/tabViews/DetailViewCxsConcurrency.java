package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsConcurrencyDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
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
 * Detail view of a concurrency entry showing its key, logon ID, block date and remote IP.
 */
public class DetailViewCxsConcurrency extends CxfDetailViewObject
{
  /**
   * Constructeur redéfinit seulement pour ajouter la DataSource par defaut.
   * @param objID		Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'affichage de la vue DETAIL_VIEW_?
   * @param initHandler	Gestionnaire de fin de chargement.
   */
  public DetailViewCxsConcurrency(Object objID, final int openMode, IDetailViewInit initHandler)
  {
    // Appel le constructeur avec la DS par défaut.
    this(CxsConcurrencyDS.getInstance(), objID, openMode, initHandler);
  }
  
  /**
   * Constructeur qui définit la DS spécifique.
   * @param ds DataSource a utiliser.
   * @param objID Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'ouverture de la vue
   * @param initHandler Gestionnaire de fin de chargement à appeler lorsque l'utilisateur à valider sa saisie.
   */
  public DetailViewCxsConcurrency(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
  {
    super(ds, objID, openMode, initHandler);
    // The log line uses listDS, which the superclass constructor sets, so it must stay after the
    // super call.
    if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
  }

  /**
   * Classe d'instanciation de l'objet par réflexion.
   */
  public static class Factory implements IDetailViewFactory 
  {
    public CxfDetailViewObject getDetailView(Object objID, final int openMode, IDetailViewInit initHandler)
    {
      // Builds the view on the default concurrency DataSource; the second overload lets the caller
      // supply another one.
      return new DetailViewCxsConcurrency(objID, openMode, initHandler);
    }
    
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
    {
      return new DetailViewCxsConcurrency(ds, objID, openMode, initHandler);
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

    // The form is bound to the shared values manager currentVm, so field values come from and go
    // back to the loaded record.
    final CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth(400);
    // Two columns give one title and one field per row, so the four items stack vertically.
    form1.setNumCols(2);
    form1.setFields(
        new CXTextItem(listDS, "cxsCon_key"),
        new CXTextItem(listDS, "cxsCon_logonID"), 
        new CXTextItem(listDS, "cxsCon_blockDate"),
        new CXTextItem(listDS, "cxsCon_remoteIP"));
    firstSection.addItem(form1);
    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    formLayout.addMember(sectionStack);

    return formLayout;
  }
}
