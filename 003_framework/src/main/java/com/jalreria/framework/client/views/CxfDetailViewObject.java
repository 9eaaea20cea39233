/*
 * A SmartGWT layout that shows one business object in one of several modes: view, new, duplicate,
 * edit, search, update by lot or design. It rebuilds its toolbar and form each time it switches
 * mode. The constructor may first load the object's custom screen, then buildUI picks the mode
 * from the open mode and the kind of objID, fetching the record by key when needed. Each
 * createFormIn* method clears the children, sets currentOpenMode, creates a fresh CXValuesManager,
 * then builds and fills the form, often in a deferred command. Toolbar buttons call the doClick*
 * methods, which either defer to the optional IDetailViewAction handler or switch mode locally.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsAlertDS;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.business.CxuDocumentDS;
import com.jalreria.framework.client.business.tabViews.ListViewCxsAlert;
import com.jalreria.framework.client.business.tabViews.ListViewCxsMailType;
import com.jalreria.framework.client.customScreen.CScrRuntimeBuilder;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.customScreen.CxfToolsView;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSubmitValuesHandler;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IConversationCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.toolbars.CXToolbarDetail;
import com.jalreria.framework.client.toolbars.CXToolbarSaveCancel;
import com.jalreria.framework.client.toolbars.CXToolbarSaveCancelFavorite;
import com.jalreria.framework.client.toolbars.IToolbarDetailActions;
import com.jalreria.framework.client.toolbars.IToolbarSaveCancelActions;
import com.jalreria.framework.client.toolbars.IToolbarSaveCancelFavoriteActions;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;
import com.jalreria.framework.shared.info.interfaces.IHierarchy;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Superclass of any ObjectView overview. Use different modes depending on some variables.
public class CxfDetailViewObject extends VLayout {
  /**
   * Data source of the shown object; every fetch, save, delete and field lookup in this class goes
   * through it.
   */
  protected CxfGwtRpcDataSource listDS;
  /**
   * Values manager of the form on screen; each createFormIn* method replaces it and
   * destroyChildren sets it to null, so callbacks may read it only after a form is built.
   */
  protected CXValuesManager currentVm;
  /**
   * Record shown in view or edit mode, set from a fetch, a save result or a refresh;
   * destroyChildren leaves it in place, so cancel handlers can return to it.
   */
  protected Record detailRecord;
  protected CXToolbar detailToolbar;
  /**
   * Either a SectionStack or an HLayout whose first member is one, which is the shape
   * getFormSectionStack expects; null between destroyChildren and the next build.
   */
  protected Canvas detailForm;
  /**
   * Optional; when null, every doClick* method falls back to the local behaviour and the do*
   * notifications do nothing.
   */
  protected IDetailViewAction actionHandler;
  /**
   * Never null after the constructor, which installs an IDetailViewInitAdapter when none is given;
   * several methods call it without a null check.
   */
  protected IDetailViewInit initHandler;
  /**
   * Mode requested at construction. It decides later behaviour, such as closing a popup after a
   * save (any value other than 0) or going home on cancel (7).
   */
  protected int initialOpenMode;
  /**
   * Mode currently shown, or -1 while nothing is built; it drives getDynamicFormMode and the
   * isInMode* checks.
   */
  protected int currentOpenMode;
  /**
   * Expanded state of each view-mode section, captured by destroyChildren when view mode is left
   * and replayed by doEnterEditMode.
   */
  protected boolean[] openedSections = null;
  /**
   * Static, so the fields allowed in update by lot are fetched once per object name and shared by
   * all instances; buildUI adds entries and this class removes none.
   */
  private static Map<String, Collection<String>> updateLOTFieldsMap = new HashMap<>();

  // Event bus subscriptions, all unsubscribed when the view is destroyed
  private List<Subscription> allSubscriptions = new ArrayList<>();

  // OpenMode : 0=View, 1=New (new mode), 2=Edit, 4=New (duplicate mode), 5=Search, 6=Update only
  // selected fields, 7=New (create only), 9=Design
  public CxfDetailViewObject(
    CxfGwtRpcDataSource objectDS, Object objID) {
    // Opens in view mode (0) with no init handler, so objID must be a primary key that buildUI
    // fetches.
    this(objectDS, objID, 0, null);
  }

  /**
   * Stores the handlers and modes and sets the background. It then builds the design form at once,
   * loads the custom screen first, or calls buildUI directly, so the form may only appear after an
   * asynchronous fetch.
   */
  public CxfDetailViewObject(
    CxfGwtRpcDataSource objectDS, final Object objID, final int openMode,
    IDetailViewInit initDetailHandler) {
    this.listDS = objectDS;
    if (CxfClientLog.isLogEnabled()) {
      CxfClientLog.logEvent(
        "CREATE TabViewObject " + this.listDS.getCxObjectName(), "start");
    }
    this.initHandler = initDetailHandler;
    if (this.initHandler == null) {
      this.initHandler = new IDetailViewInitAdapter();
    }
    this.detailRecord = null;
    this.initialOpenMode = openMode;
    // -1 marks that no mode is built yet; each createFormIn* method sets the real mode.
    this.currentOpenMode = -1;
    // Uses the connected user's application colour when it is not empty, otherwise white.
    this.setBackgroundColor(
      CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP())
        ? CxfClientUtils.getConnectedUser().getBgColorAPP()
        : "white");
    // Design mode (9) skips both buildUI and the custom screen loading, and builds an empty
    // new-record form synchronously.
    if (openMode == 9) {
      this.createFormInDesignMode(openMode);
      return;
    }
    // For a customizable object whose screen is not yet in CxfSkinMap, the screen is fetched by
    // its custom screen ID first. buildUI waits for the answer so that createDetailViewForm finds
    // the screen in the map.
    if (this.isDynamicMode() && CxfSkinMap.isCustomScreenNotLoaded(this.listDS.getCxObjectName())) {
      // Load the custom screen of this object first, then build the UI
      CxsCustomScreenDS.getInstance().fetchData(
          new AdvancedCriteria(
            CxsCustomScreenDS.CUS_ID,
            OperatorId.EQUALS,
            CxfSkinMap.getCustomScreenId(this.listDS.getCxObjectName())),
        new CxfDSCallback() {
          @Override
          protected void doOnReturnData(Record[] result) {
            // The parsed JSON content is stored under the object name returned in the row; only
            // the first returned row is read.
            CxfSkinMap.setValue(
              result[0].getAttribute("cxsCus_objectName"),
              JSONParser.parseStrict(result[0].getAttribute("cxsCus_content")));
            CxfDetailViewObject.this.buildUI(objID, openMode);
          }
        });
      return;
    }
    this.buildUI(objID, openMode);
  }

  /**
   * Key used to look up the customizable screen, both by isDynamicMode and by
   * createDetailViewForm; subclasses can override it to use another key.
   */
  protected String doGetCustomScreenObject() {
    return this.listDS.getCxObjectName();
  }

  /**
   * True when the screen key is registered among the customizable screens, in which case the form
   * is built from the custom screen instead of from createForm.
   */
  private boolean isDynamicMode() {
    return CxfSkinMap.getCustomizableScreens().containsKey(this.doGetCustomScreenObject());
  }

  /**
   * Picks the form to build from openMode and objID. Example: openMode 1 with a Record opens a
   * pre-filled new form at once, while openMode 2 with an Integer key fetches the record with the
   * detail request and then opens edit mode.
   */
  @SuppressWarnings("unchecked")
  private void buildUI(Object objID, int openMode) {
    // New (1) and create-only (7) modes with no key need no fetch; the Record, if any, seeds the
    // new form.
    if (((openMode == 1) || (openMode == 7)) && ((objID == null) || (objID instanceof Record))) {
      this.createFormInNewMode((Record) objID, false);
    } else {
      if (openMode == 5) {
        this.createFormInSearchMode();
      } else if (openMode == 6) {
        // The first update by lot for an object asks the server for its updatable properties and
        // converts them to form field names before building; later ones reuse the cached list.
        if (!CxfDetailViewObject.updateLOTFieldsMap.containsKey(this.listDS.getCxObjectName())) {
          ((CxfGenericGwtRpcDataSource<?, ?>) this.listDS)
            .<Collection<String>>getUpdateLOTFields(
              new CxfAsyncCallback<Collection<String>>() {
                @Override
                protected void doOnSuccess(final Collection<String> result) {
                  final Collection<String> updateLOTFields = new ArrayList<String>();
                  // Example with prefix "cli" and links {"adr":"address",
                  // "adrCity":"address.city"}: property "name" becomes "cli_name", and property
                  // "address" becomes "adr*" and "adrCity*". A trailing "*" later matches every
                  // field whose name starts with that link prefix.
                  for (String property : result) {
                    // linked properties are stored as "prefix*" for each link using them
                    if (CxfDetailViewObject.this.listDS.getAllLiens().containsValue(property)) {
                      for (String prefixLien : CxfDetailViewObject.this.listDS.getAllLiens()
                        .keySet()) {
                        if (CxfDetailViewObject.this.listDS.getAllLiens().get(prefixLien)
                              .equals(property)
                            || CxfDetailViewObject.this.listDS.getAllLiens().get(prefixLien)
                              .startsWith(property + ".")) {
                          updateLOTFields.add(prefixLien + "*");
                        }
                      }
                    } else {
                      String fieldName = CxfDetailViewObject.this.listDS.getPrefix() + "_" + property;
                      updateLOTFields.add(fieldName);
                    }
                  }
                  CxfDetailViewObject.updateLOTFieldsMap.put(
                    CxfDetailViewObject.this.listDS.getCxObjectName(), updateLOTFields);
                  // objID is expected to be a list of selected IDs here; any other type leaves
                  // selIDs null, which createFormInUpdateLOTMode treats as no explicit selection.
                  List<String> selIDs = null;
                  if ((objID != null) && (objID instanceof List)) {
                    selIDs = (List<String>) objID;
                  }
                  CxfDetailViewObject.this.createFormInUpdateLOTMode(selIDs);
                }
              });
        } else {
          List<String> selIDs = null;
          if ((objID != null) && (objID instanceof List)) {
            selIDs = (List<String>) objID;
          }
          this.createFormInUpdateLOTMode(selIDs);
        }
      } else {
        // Duplicate mode (4) with a Record copies it without a fetch; a key falls through to the
        // fetch below.
        if ((openMode == 4) && ((objID == null) || objID instanceof Record)) {
          this.createFormInNewMode((Record) objID, true);
        } else {
          // From here on objID is taken as a primary key; a null key shows an error label instead
          // of a form.
          if (objID == null) {
            this.showError("Primary key NULL !");
            return;
          }
          this.listDS.fetchData(
            this.listDS.getFindByIdCriteria(objID),
            new CxfDSCallback() {
              @Override
              public void doOnSuccess(DSResponse response) {
                // An empty answer shows the translated not-found message in place of the form.
                if ((response.getData() == null) || (response.getData().length <= 0)) {
                  CxfDetailViewObject.this.showError(
                    CxfTraductClient.getString("all.canNotFound"));
                } else {
                  Record fetchedRecord = response.getData()[0];
                  // New, create-only and duplicate modes given a key use the fetched record only
                  // to seed the new form, and leave detailRecord unchanged.
                  if ((openMode == 1) || (openMode == 7)) {
                    CxfDetailViewObject.this.createFormInNewMode(fetchedRecord, false);
                  } else if (openMode == 4) {
                    CxfDetailViewObject.this.createFormInNewMode(fetchedRecord, true);
                  } else {
                    // On sauve le Record pour permettre de rafraichir les données depuis la BD
                    CxfDetailViewObject.this.detailRecord = fetchedRecord;
                    // Only 2 opens edit mode; 0, and any other value not handled above, open view
                    // mode.
                    if (openMode == 2) {
                      CxfDetailViewObject.this.createFormInEditMode();
                    } else {
                      CxfDetailViewObject.this.createFormInViewMode();
                    }
                  }
                }
              }
            },
            new CxfDSRequest().addGetDetail().addAll(this.getFormParameters()));
        }
      }
    }
  }

  /**
   * The toolbar permission checks and every doClick* delegation read the handler when they run,
   * not when it is set.
   */
  public void setActionHandler(IDetailViewAction actionHandler) {
    this.actionHandler = actionHandler;
  }

  /**
   * Decides whether the object supports e-mail by testing a fresh data object instance for
   * IHasEmail; a data source of neither known type reports false.
   */
  protected boolean doHasEmail() {
    if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
      return ((CxfGenericGwtRpcDataSource<?, ?>) this.listDS).getNewDataObjectInstance()
        instanceof IHasEmail;
    }
    if (this.listDS instanceof CxfClientDataSourceInfo) {
      return ((CxfClientDataSourceInfo) this.listDS).getNewDataObjectInstance()
        instanceof IHasEmail;
    }
    return false;
  }

  public int getMinPopupWidth() {
    // To be overridden, else the default is used
    return 500;
  }

  public int getMinPopupHeight() {
    // To be overridden, else the default is used
    return 450;
  }

  /**
   * Finds the section stack of the current form, whether the form is the stack itself or an
   * HLayout holding it as first member, as createDetailViewForm builds it. Any other layout yields
   * null, which turns off section saving, restoring and the clear section.
   */
  protected SectionStack getFormSectionStack() {
    if (this.detailForm == null) {
      return null;
    }
    if (this.detailForm instanceof SectionStack) {
      return (SectionStack) this.detailForm;
    }
    if (this.detailForm instanceof HLayout) {
      if ((((HLayout) this.detailForm).getMembers() != null)
          && (((HLayout) this.detailForm).getMembers().length > 0)
          && (((HLayout) this.detailForm).getMembers()[0] instanceof SectionStack)) {
        return (SectionStack) ((HLayout) this.detailForm).getMembers()[0];
      }
    }
    return null;
  }

  /**
   * Clears the layout before a mode switch. When there are no children it returns at once, so the
   * saved section states survive.
   */
  protected void destroyChildren() {
    Canvas[] children = this.getChildren();
    if (children == null) {
      return;
    }
    // The saved states are reset on every switch and captured only when leaving view mode, so
    // doEnterEditMode restores them only on a switch from view to edit. Example: sections
    // expanded, collapsed, expanded are stored as [true, false, true].
    this.openedSections = null;
    if (this.currentOpenMode == 0) {
      SectionStack mainStack = this.getFormSectionStack();
      if (mainStack != null) {
        this.openedSections = new boolean[mainStack.getSections().length];
        for (int i = 0; i < this.openedSections.length; i++) {
          this.openedSections[i] = mainStack.sectionIsExpanded(i);
        }
      }
    }
    // Toolbars are destroyed at once, while the other children are only marked for destroy, which
    // SmartGWT carries out later.
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof CXToolbar) {
        children[i].destroy();
      } else {
        children[i].markForDestroy();
      }
    }
    // Because references and currentOpenMode are reset here, callers must set the new mode after
    // this call, as every createFormIn* method does.
    this.detailToolbar = null;
    this.detailForm = null;
    this.currentOpenMode = -1;
    this.currentVm = null;
  }

  public CXValuesManager getCurrentVM() {
    return this.currentVm;
  }

  public IDetailViewInit getInitHandler() {
    return this.initHandler;
  }

  protected Map<String, Object> getInitialValues() {
    if (this.initHandler == null) {
      return null;
    }
    return this.initHandler.getFormInitialValues();
  }

  public Map<String, String> getFormParameters() {
    if (this.initHandler == null) {
      return null;
    }
    if (this.initHandler.getFormOpenParameters() == null) {
      return null;
    }
    return this.initHandler.getFormOpenParameters().getAllParams();
  }

  protected Collection<String> getDisabledValues() {
    if (this.initHandler == null) {
      return null;
    }
    return this.initHandler.getFormDisabledValues();
  }

  /**
   * With no action handler every permission is granted; with one, the handler decides.
   */
  public boolean canCreate() {
    if (this.actionHandler != null) {
      return this.actionHandler.canCreate();
    }
    return true;
  }

  /**
   * Duplicating creates a record, so the create permission applies.
   */
  public boolean canDuplicate() {
    return this.canCreate();
  }

  /**
   * A null record can never be updated or deleted, whatever the handler says.
   */
  public boolean canUpdate(Record theRecord) {
    if (theRecord == null) {
      return false;
    }
    if (this.actionHandler != null) {
      return this.actionHandler.canUpdate(theRecord);
    }
    return true;
  }

  public boolean canDelete(Record theRecord) {
    if (theRecord == null) {
      return false;
    }
    if (this.actionHandler != null) {
      return this.actionHandler.canDelete(theRecord);
    }
    return true;
  }

  /**
   * Removes detailRecord with the form parameters attached. On success it shows the translated
   * confirmation in place of the form, asks the list to refresh, then calls doAfterDelete.
   */
  protected void doExecuteDelete(Record theRecord) {
    this.listDS.removeData(
      this.detailRecord,
      new CxfDSCallback() {
        @Override
        protected void doOnSuccess(DSResponse response) {
          CxfDetailViewObject.this.showError(CxfTraductClient.getString("all.deleteOK"));
          CxfDetailViewObject.this.doRefreshListMode();
          CxfDetailViewObject.this.doAfterDelete(CxfDetailViewObject.this.detailRecord);
        }
      },
      new CxfDSRequest().addAll(this.getFormParameters()));
  }

  /**
   * Hook run after a successful delete; empty here.
   */
  protected void doAfterDelete(Record theRecord) {
  }

  /**
   * Passed to the save handlers as their doBeforeValidate; it always returns true here.
   */
  protected boolean doBeforeSave() {
    return true;
  }

  /**
   * Builds the form when the screen is not customizable. To be overridden by subclasses.
   */
  protected Canvas createForm(int mode, Record theRecord) {
    return null;
  }

  /**
   * Each call registers this view on the items manager obtained for listDS before returning it.
   */
  protected DynamicFormItemsManager getDynamicFormItemsManager() {
    DynamicFormItemsManager itemsManager = DynamicFormItemsManager.getInstance(this.listDS);
    itemsManager.setDetailView(this);
    return itemsManager;
  }

  /**
   * Reads the view back from the items manager that getDynamicFormItemsManager has just registered
   * this view on.
   */
  protected CxfDetailViewObject getThis() {
    return this.getDynamicFormItemsManager().getDetailView();
  }

  /**
   * @param mode 0=modif (new/saisie), 1=view, 2=search
   */
  protected Canvas createDetailViewForm(int mode, Record theRecord) {
    // The items manager is filled through the initDynamicFormItemsManager hook only while it is
    // still empty.
    if (this.getDynamicFormItemsManager().isEmpty()) {
      this.initDynamicFormItemsManager();
    }
    // Add form dynamically from the customizable screen

    if (this.isDynamicMode()) {
      // The tools view is given the items manager before any form is built.
      CxfToolsView.getInstance().initComponents(this.getDynamicFormItemsManager());
      // In design mode the form is an empty HLayout.
      if (this.isInModeDesign()) {
        return new HLayout();
      }

      // From stored map or baseVersion if it doesn't exist
      CScrScreenInfo customScreenInfo = null;
      // A saved custom screen takes precedence over the base one; when neither exists, an empty
      // HLayout is returned and the screen shows no fields.
      if (CxfSkinMap.hasCustomScreen(this.doGetCustomScreenObject())) {
        customScreenInfo = CxfSkinMap.getValue(this.doGetCustomScreenObject());
      } else {
        // We don't have a saved custom screen for this object. We get its baseVersion, if it exists
        customScreenInfo = this.getBaseCustomScreen();
      }
      if (customScreenInfo != null) {
        // The runtime builder receives currentVm, which is why each mode creates its values
        // manager before calling this method.
        SectionStack buildScreenView =
          CScrRuntimeBuilder.buildScreenView(
            customScreenInfo, mode, this.listDS, this.currentVm, theRecord);
        this.doAddLinkedSection(buildScreenView, mode, theRecord);
        // Wrapping the stack in an HLayout gives the shape that getFormSectionStack looks for.
        HLayout formLayout = new HLayout();
        formLayout.addMember(buildScreenView);
        return formLayout;
      }
      return new HLayout();
    } else {
      return this.createForm(mode, theRecord);
    }
  }

  // Base screen used when no custom screen is saved for the object. To be overridden.
  public CScrScreenInfo getBaseCustomScreen() {
    return null;
  }

  protected void doAddLinkedSection(SectionStack sectionStack, int mode, Record theRecord) {
    // The linked objects toolbar is shown only outside popups.
    this.doAddLinkedSection(sectionStack, mode, theRecord, !this.initHandler.getShowInPopup());
  }

  /**
   * Adds a headerless, resizeable, expanded section holding the linked objects toolbar. It does so
   * only in form mode 1 (view), with a record, when allowed, and when the subclass toolbar has at
   * least one button.
   */
  protected void doAddLinkedSection(
    SectionStack sectionStack, int mode, Record theRecord, boolean showLinkedToolbar) {
    if (mode != 1) {
      return;
    }
    if (theRecord == null) {
      return;
    }
    if (!showLinkedToolbar) {
      return;
    }
    CXLinkedToolbar linkedObjectsToolbar = this.getLinkedObjectsToolbar(theRecord);
    if (linkedObjectsToolbar == null) {
      return;
    }
    if (linkedObjectsToolbar.getToolBar().getMembers().length == 0) {
      return;
    }
    SectionStackSection linkedSection =
      new SectionStackSection(CxfTraductClient.getString("chapitre.linkedInfo"));
    linkedSection.setShowHeader(false);
    linkedSection.setResizeable(true);
    linkedSection.addItem(linkedObjectsToolbar);
    linkedSection.setExpanded(true);
    sectionStack.addSection(linkedSection);
  }

  protected CXLinkedToolbar getLinkedObjectsToolbar(Record record) {
    // To be overridden by subclasses
    return null;
  }

  /**
   * Hook that fills the items manager; it is empty here, so createDetailViewForm calls it again
   * each time the manager is still empty.
   */
  protected void initDynamicFormItemsManager() {
  }

  /**
   * Each title is a translated message that takes the object title as its argument.
   */
  protected String doGetTitreNew() {
    String objectName = this.listDS.getCxObjectTitle();
    return CxfTraductClient.getString("all.titreNew", objectName);
  }

  protected String doGetTitreEdit() {
    String objectName = this.listDS.getCxObjectTitle();
    return CxfTraductClient.getString("all.titreEdit", objectName);
  }

  protected String doGetTitreSearch() {
    String objectName = this.listDS.getCxObjectTitle();
    return CxfTraductClient.getString("all.titreSearch", objectName);
  }

  /**
   * Object title followed by a space and the record's title attribute, or the object title alone
   * when no record is loaded. Example: "Customer" and "Smith" give "Customer Smith".
   */
  protected String doGetTitleForFavoris() {
    return this.listDS.getCxObjectTitle()
      + (this.detailRecord == null
      ? ""
      : " "
      + this.detailRecord.getAttributeAsString(this.listDS.getCxTitleAttribute()));
  }

  /**
   * Replaces everything with a centered error label; currentOpenMode stays -1 after
   * destroyChildren, so isInModeView returns false afterwards.
   */
  protected void showError(String errorMessage) {
    this.destroyChildren();
    Label errLabel = new Label();
    errLabel.setContents(errorMessage);
    errLabel.setAlign(Alignment.CENTER);
    errLabel.setStyleName("detailViewError");
    errLabel.setShowShadow(true);
    errLabel.setShadowDepth(10);
    errLabel.setWidth100();
    this.setMembers(errLabel);
  }

  /**
   * Builds the read-only form (form mode 1) and the detail toolbar for detailRecord. The record is
   * loaded into the values manager in a deferred command, after the form is added, and the
   * document and organisation counters are refreshed at that point.
   */
  private void createFormInViewMode() {
    if (this.detailRecord == null) {
      this.showError("No record for view mode!");
      return;
    }
    this.destroyChildren();
    this.currentOpenMode = 0;
    String title = null; // no title for view mode
    try {
      this.currentVm = new CXValuesManager(this.listDS);
      this.detailForm = this.createDetailViewForm(1, this.detailRecord);
      // Custom attributes are offered only for generic RPC data sources whose data object
      // implements IHasDynamicValues.
      boolean hasCustomAttributes =
        !(this.listDS instanceof CxfGenericGwtRpcDataSource)
          ? false
          : (((CxfGenericGwtRpcDataSource<?, ?>) this.listDS).getNewDataObjectInstance() instanceof
          IHasDynamicValues);
      // Toolbar ID made of the object name and the primary key. Example: object "Customer" with
      // key 42 gives "Customer42".
      final String objectId =
        this.listDS.getCxObjectName() + String.valueOf(this.listDS.getCxPKValue(this.detailRecord));
      CXToolbarDetail toolbarSaisie =
        new CXToolbarDetail(
          objectId,
          new IToolbarDetailActions() {

            @Override
            public String getObjectName() {
              return CxfDetailViewObject.this.listDS.getCxObjectName();
            }

            @Override
            public void doToolbarCreate() {
              CxfDetailViewObject.this.doClickCreate();
            }

            @Override
            public void doToolbarDuplicate() {
              CxfDetailViewObject.this.doClickDuplicate();
            }

            @Override
            public void doToolbarUpdate() {
              CxfDetailViewObject.this.doClickUpdate();
            }

            @Override
            public void doToolbarDelete() {
              CxfDetailViewObject.this.doClickDelete();
            }

            @Override
            public void doToolbarListe() {
              CxfDetailViewObject.this.doClickListe(null);
            }

            @Override
            public void doToolbarSearch() {
              CxfDetailViewObject.this.doClickSearch();
            }

            @Override
            public void doToolbarDocJoints() {
              CxfDetailViewObject.this.doClickDocJoints();
            }

            @Override
            public void doToolbarOrganisation() {
              CxfDetailViewObject.this.doClickOrganisation();
            }

            @Override
            public void doToolbarStatistique() {
              CxfDetailViewObject.this.doClickStatistique();
            }

            @Override
            public void doToolbarFavori() {
              // Stores a view action for the current record in favorites, with the form open
              // parameters and the title from doGetTitleForFavoris.
              CxfClientUtils.getFavoris()
                .addActionView(
                  CxfDetailViewObject.this.listDS,
                  CxfDetailViewObject.this.doGetTitleForFavoris(),
                  CxfDetailViewObject.this.detailRecord,
                  CxfDetailViewObject.this.initHandler.getFormOpenParameters());
            }

            @Override
            public void doToolbarPrint() {
              CxfDetailViewObject.this.doClickPrint();
            }

            @Override
            public void doToolbarPrintCanvas() {
              // The print preview covers only the form, not the toolbar.
              Canvas.showPrintPreview(CxfDetailViewObject.this.detailForm);
            }

            @Override
            public void doToolbarRefresh() {
              CxfDetailViewObject.this.doClickRefresh();
            }

            @Override
            public void doToolbarCustomAttributes() {
              CxfDetailViewObject.this.doClickCustomAttributes();
            }

            @Override
            public void doToolbarAlertes() {
              CxfDetailViewObject.this.doShowAlertes();
            }

            @Override
            public void doToolbarSendEmail() {
              // Sends mail for the current record only, using its find-by-id criteria.
              AdvancedCriteria sendEmailCriteria =
                CxfDetailViewObject.this.listDS.getFindByIdCriteria(
                  CxfDetailViewObject.this.detailRecord);
              ListViewCxsMailType.sendEmail(CxfDetailViewObject.this.listDS, sendEmailCriteria);
            }

            @Override
            public void doToolbarAlertGenerator(Integer alertGeneratorId) {
              // The primary key is read from the values manager and cast to Integer; any
              // exception, including a failed cast, is shown to the user as a message. Only
              // generic RPC data sources run the generator.
              try {
                List<Integer> selIDS = new ArrayList<Integer>();
                selIDS.add(
                  (Integer)
                    CxfDetailViewObject.this.currentVm.getValue(
                      CxfDetailViewObject.this.listDS.getCxPKAttribute()));
                if (CxfDetailViewObject.this.listDS instanceof CxfGenericGwtRpcDataSource) {
                  ((CxfGenericGwtRpcServiceAsync)
                    ((CxfGenericGwtRpcDataSource<?, ?>) CxfDetailViewObject.this.listDS).getServiceAsync())
                    .executeAlertGenerator(
                      CxfDetailViewObject.this.listDS.getCxObjectName(),
                      alertGeneratorId,
                      selIDS,
                      new CxfAsyncCallback<Void>() {
                        @Override
                        protected void doOnSuccess(Void result) {
                          this.showSuccess();
                        }
                      });
                }
              } catch (Exception e) {
                CxfClientUtils.say(e.getMessage());
              }
            }
          },
          title,
          this.showOrganisationButton(),
          this.showStatButton(),
          hasCustomAttributes,
          this.doHasEmail(),
          this.initHandler) {
          // Lets subclasses add buttons to the view toolbar through doExtendToolbarViewButtons.
          @Override
          protected void doExtendToolbarButtons(int positionBeforeFill) {
            CxfDetailViewObject.this.doExtendToolbarViewButtons(this, positionBeforeFill);
          }
        };
      // Buttons are disabled according to the permissions. Update and delete are also disabled
      // when detailRecord is null, since canUpdate and canDelete return false in that case.
      if (!this.canCreate()) {
        toolbarSaisie.disableCreate();
      }
      if (!this.canDuplicate()) {
        toolbarSaisie.disableDuplicate();
      }
      if (!this.canUpdate(this.detailRecord)) {
        toolbarSaisie.disableUpdate();
      }
      if (!this.canDelete(this.detailRecord)) {
        toolbarSaisie.disableDelete();
      }

      if (this.initialOpenMode == 7) {
        // opened in create-only mode
        toolbarSaisie.hideForCreateOnly();
      }

      // setMembers replaces any existing children and places the toolbar above the form.
      this.setMembers(toolbarSaisie, this.detailForm);
      this.detailToolbar = toolbarSaisie;
      // Deferred so that the form is attached before editRecord fills it; the hooks that follow
      // then see the loaded values.
      Scheduler.get()
        .scheduleDeferred(
          new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
              CxfDetailViewObject.this.currentVm.editRecord(CxfDetailViewObject.this.detailRecord);
              CxfDetailViewObject.this.onFormDataLoaded();
              CxfDetailViewObject.this.doEnterViewMode();
              CxfDetailViewObject.this.refreshDocJointsNumber();
              CxfDetailViewObject.this.refreshOrganisation();
            }
          });
    } catch (Exception e) {
      // Any exception while building is shown as an error label instead of the form.
      this.showError(e.getMessage());
    }
  }

  protected void doExtendToolbarViewButtons(CXToolbarDetail viewToolbar, int positionBeforeFill) {
    // Override for extension
  }

  /**
   * Maps the open mode to the form mode that createDetailViewForm takes. View 0 gives 1; new 1,
   * duplicate 4 and edit 2 give 0; search 5 gives 2; anything else, including -1, gives 1.
   */
  protected int getDynamicFormMode() {
    if (this.currentOpenMode == 0) {
      return 1;
    }
    if ((this.currentOpenMode == 1)
      || (this.currentOpenMode == 4)
      || (this.currentOpenMode == 2)) {
      return 0;
    }
    if (this.currentOpenMode == 5) {
      return 2;
    }
    return 1;
  }

  public boolean isInModeView() {
    if (this.currentOpenMode == 0) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isInModeDesign() {
    if (this.currentOpenMode == 9) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isInModeSearch() {
    if (this.currentOpenMode == 5) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isInModeUpdateLOT() {
    if (this.currentOpenMode == 6) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True for new, duplicate and edit, the same set that getDynamicFormMode maps to form mode 0.
   */
  protected boolean isInModeSaisie() {
    if ((this.currentOpenMode == 1)
      || (this.currentOpenMode == 4)
      || (this.currentOpenMode == 2)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Shows the number of attached documents on the documents button, which is found by its icon.
   * Example: a count of 3 gives the title " (3)", while 0 or null leaves it blank. A missing
   * button is left alone, and a non-Integer key blanks the title.
   */
  protected void refreshDocJointsNumber() {
    final ToolStripButton tbDocJoints =
      this.detailToolbar.getButtonWithIcon("toolbar/docJoints.png");
    if (tbDocJoints == null) {
      return;
    }
    Object pkLigne = this.listDS.getCxPKValue(this.detailRecord);
    if ((pkLigne == null) || !(pkLigne instanceof Integer)) {
      tbDocJoints.setTitle("");
      return;
    }
    // Documents are counted by the record's type and ID, matched against the cxsDoc_parentType and
    // cxsDoc_parentId fields.
    CxuDocumentDS.getInstance()
      .count(
        this.listDS.getFindByTypeAndIdCriteria(
          this.detailRecord, "cxsDoc_parentType", "cxsDoc_parentId"),
        new CxfAsyncCallback<Integer>(false) {
          @Override
          protected void doOnSuccess(Integer result) {
            if ((result == null) || (result.intValue() == 0)) {
              tbDocJoints.setTitle("");
            } else {
              tbDocJoints.setTitle(" (" + result + ")");
            }
          }
        });
  }

  /**
   * Marks the organisation button with " (*)" when the server reports a hierarchy for the record's
   * key. Only Integer keys are checked, and only on generic RPC data sources.
   */
  protected void refreshOrganisation() {
    final ToolStripButton tbOrganisation =
      this.detailToolbar.getButtonWithIcon("toolbar/organisation.png");
    if (tbOrganisation == null) {
      return;
    }
    Object pkLigne = this.listDS.getCxPKValue(this.detailRecord);
    if ((pkLigne == null) || !(pkLigne instanceof Integer)) {
      tbOrganisation.setTitle("");
      return;
    }
    if (this.listDS instanceof CxfGenericGwtRpcDataSource) {
      ((CxfGenericGwtRpcServiceAsync)
        ((CxfGenericGwtRpcDataSource<?, ?>) this.listDS).getServiceAsync())
        .hasHierarchy(
          pkLigne.toString(),
          new CxfAsyncCallback<Boolean>(false) {
            @Override
            protected void doOnSuccess(Boolean result) {
              if ((result != null) && result.booleanValue()) {
                tbOrganisation.setTitle(" (*)");
              } else {
                tbOrganisation.setTitle("");
              }
            }
          });
    }
  }

  /**
   * Reloads the record with the detail request and rebuilds the whole view mode; an empty answer
   * shows the not-found message. Nothing happens without a detailRecord.
   */
  protected void refreshViewMode() {
    if (this.detailRecord == null) {
      return;
    }
    Criteria fetchCriteria = this.listDS.getFindByIdCriteria(this.detailRecord);
    this.listDS.fetchData(
      fetchCriteria,
      new CxfDSCallback() {
        @Override
        protected void doOnReturnData(Record[] result) {
          CxfDetailViewObject.this.detailRecord = result[0];
          CxfDetailViewObject.this.createFormInViewMode();
        }

        @Override
        protected void doOnReturnNoData() {
          CxfDetailViewObject.this.showError(CxfTraductClient.getString("all.canNotFound"));
        }
      },
      new CxfDSRequest().addGetDetail().addAll(this.getFormParameters()));
  }

  /**
   * Unlike refreshViewMode, reloads the values into the existing values manager, keeps the current
   * layout and mode, then calls doAfterRefresh.
   */
  protected void doClickRefresh() {
    if (this.detailRecord == null) {
      return;
    }
    Criteria refetchCriteria = this.listDS.getFindByIdCriteria(this.detailRecord);
    this.listDS.fetchData(
      refetchCriteria,
      new CxfDSCallback() {
        @Override
        protected void doOnReturnData(Record[] result) {
          CxfDetailViewObject.this.detailRecord = result[0];
          CxfDetailViewObject.this.currentVm.editRecord(CxfDetailViewObject.this.detailRecord);
          CxfDetailViewObject.this.onFormDataLoaded();
          CxfDetailViewObject.this.doAfterRefresh();
        }
      },
      new CxfDSRequest().addGetDetail().addAll(this.getFormParameters()));
  }

  protected void doAfterRefresh() {
    // to refresh other views or info
  }

  /**
   * Criteria are built from the current values manager, so this is meaningful only while the
   * search form is shown.
   */
  protected AdvancedCriteria doGetCriteriaFromVM() {
    return this.listDS.getCriteriaFromVM(this.currentVm);
  }

  /**
   * Builds the search form: the toolbar is added at once and the form in a deferred command. Save
   * submits the values manager, whose handler turns the values into criteria and passes them to
   * doExecuteSearch.
   */
  private void createFormInSearchMode() {
    this.destroyChildren();
    this.currentOpenMode = 5;
    String title = this.doGetTitreSearch();
    this.currentVm = new CXValuesManager(this.listDS);
    this.currentVm.addSubmitValuesHandler(
      new SubmitValuesHandler() {
        @Override
        public void onSubmitValues(SubmitValuesEvent event) {
          // The handler acts only when it is fired by a values manager holding at least one form;
          // otherwise there are no values to turn into criteria.
          if (!(event.getSource() instanceof ValuesManager)) {
            return;
          }
          ValuesManager curVM = (ValuesManager) event.getSource();
          if ((curVM.getMembers() == null) || (curVM.getMembers().length == 0)) {
            CxfClientUtils.say("DEV error : ValuesManager has no form !");
            return;
          }
          CxfDetailViewObject.this.doExecuteSearch(CxfDetailViewObject.this.doGetCriteriaFromVM());
        }
      });
    this.detailToolbar =
      new CXToolbarSaveCancelFavorite(
        new IToolbarSaveCancelFavoriteActions() {

          @Override
          public void doSave() {
            CxfDetailViewObject.this.currentVm.submit();
          }

          @Override
          public void doCancel() {
            // Cancel clears the entered values and, by default, goes back to the list.
            CxfDetailViewObject.this.currentVm.cancelSaisie();
            CxfDetailViewObject.this.doAfterSearchCancel();
          }

          @Override
          public void doAddToFavorites() {
            // Stores a search action for the object in favorites, with the open parameters.
            CxfClientUtils.getFavoris()
              .addActionMenu(
                CxfDetailViewObject.this.doGetTitreSearch(),
                CxfSharedUtils.getActionIDForSearch(CxfDetailViewObject.this.listDS.getCxObjectName()),
                CxfDetailViewObject.this.initHandler.getFormOpenParameters());
          }
        },
        title,
        true);
    // Favorites button hidden in a popup
    this.addMember(this.detailToolbar);
    if (this.initHandler.getShowInPopup()) {
      this.detailToolbar.hideButtonWithIcon("toolbar/favori.png");
    }
    // The form is created in form mode 2 with no record, then filled with a new empty record.
    Scheduler.get()
      .scheduleDeferred(
        new Scheduler.ScheduledCommand() {
          @Override
          public void execute() {
            CxfDetailViewObject.this.detailForm =
              CxfDetailViewObject.this.createDetailViewForm(2, null);
            CxfDetailViewObject.this.addMember(CxfDetailViewObject.this.detailForm);
            CxfDetailViewObject.this.currentVm.editNewRecord();
            CxfDetailViewObject.this.onFormDataLoaded();
          }
        });
  }

  /**
   * Hook; empty here.
   */
  protected void doAfterSearchOK() {
  }

  protected void doAfterSearchCancel() {
    this.doClickListe(null);
  }

  /**
   * Builds the update by lot form for selIDs, or for the object's stored selection when selIDs is
   * null or empty. Only the cached updatable fields stay enabled, a clear section lets the user
   * empty optional fields, and save sends the changed fields for all selected records in one call.
   * When the cache holds no fields for the object, the view is left empty.
   */
  private void createFormInUpdateLOTMode(final List<String> selIDs) {
    this.destroyChildren();
    this.currentOpenMode = 6;
    final Collection<String> updateLOTFields =
      CxfDetailViewObject.updateLOTFieldsMap.get(this.listDS.getCxObjectName());
    if ((updateLOTFields == null) || (updateLOTFields.size() == 0)) {
      return;
    }
    this.currentVm = new CXValuesManager(this.listDS);

    final CXDynamicForm clearFieldsForm = new CXDynamicForm();
    // A StringBuilder holds the record count because the anonymous classes below need a final
    // holder whose content the selection callback can overwrite.
    final StringBuilder sbNbRecords = new StringBuilder();
    // Starts as the size of selIDs, or 0 when it is null.
    sbNbRecords.append(selIDs != null ? selIDs.size() : 0);

    this.detailToolbar =
      new CXToolbarSaveCancel(
        new IToolbarSaveCancelActions() {
          @Override
          public void doSave() {
            // Changed values are those that differ from the values remembered once the initial
            // values were loaded.
            Map<String, Object> changedValues = CxfDetailViewObject.this.currentVm.getChangedValues();
            final List<String> changedFields =
              CxfDetailViewObject.this.listDS.getChangedFields(null, changedValues);
            // Add clearFields
            for (FormItem checkboxItem : clearFieldsForm.getFields()) {
              // Each checked box named "CLEAR" plus a field adds that field to the update with an
              // empty value. Example: "CLEARcli_name" clears "cli_name", and the link box
              // "CLEARadr_" becomes "adr_" and then "adr_id"; substring(5) drops the five letters
              // of "CLEAR".
              if (checkboxItem.getName().startsWith("CLEAR")
                  && ((CheckboxItem) checkboxItem).getValueAsBoolean()) {
                String clearFieldName = checkboxItem.getName().substring(5);
                if (clearFieldName.endsWith("_")) {
                  clearFieldName =
                    clearFieldName.substring(0, clearFieldName.length() - 1) + "_id";
                }
                CxfDetailViewObject.this.currentVm.clearValue(clearFieldName);
                // The cleared field is converted to a property name before being compared with
                // changedFields, so it is not added twice.
                clearFieldName = CxfDetailViewObject.this.listDS.fieldNameToProperty(clearFieldName);
                if (!changedFields.contains(clearFieldName)) {
                  changedFields.add(clearFieldName);
                }
              }
            }
            // Nothing to send means no changed or cleared field, no filled linked fields reported
            // by the subclass, and no changed dynamic attribute starting with "_CA_"; the user is
            // then told that input is required.
            if ((changedFields.size() == 0) && !CxfDetailViewObject.this.doUpdateLOTHaveNotEmptyLinkedFields()) {
              boolean hasChangedDynamicValues = false;
              for (String fieldName : changedValues.keySet()) {
                if (fieldName.startsWith("_CA_")) {
                  hasChangedDynamicValues = true;
                  break;
                }
              }
              if (!hasChangedDynamicValues) {
                CxfClientUtils.say(CxfTraductClient.getString("all.saisieObligatoire"));
                return;
              }
            }
            // Update by lot casts listDS to the generic RPC data source. The values object is
            // built from the whole values manager, and changedFields is sent alongside it.
            CxfGenericGwtRpcDataSource rpcDS =
              (CxfGenericGwtRpcDataSource) CxfDetailViewObject.this.listDS;
            Object values = rpcDS.getObjectFromVM(CxfDetailViewObject.this.currentVm);
            // Progress ID made of "UPDATELOT.", the object name and the user's profile ID.
            // Example: "UPDATELOT.Customer.7".
            String progressId =
              "UPDATELOT."
                + rpcDS.getCxObjectName()
                + "."
                + CxfClientUtils.getConnectedUser().getProfilID();
            rpcDS
              .getServiceAsync()
              .updateLOT(
                selIDs,
                values,
                changedFields,
                new CxfAsyncCallback<Void>() {
                  // On success the progress window is closed, the form values are reset, and
                  // doAfterUpdateLOTOK informs the handler.
                  @Override
                  protected void doOnSuccess(Void result) {
                    WinProgressBar.end();
                    this.showSuccess();
                    CxfDetailViewObject.this.currentVm.cancelSaisie();
                    CxfDetailViewObject.this.doAfterUpdateLOTOK();
                  }
                });
            // The progress window opens right after the call is sent, sized by the count known at
            // that moment.
            CxfClientUtils.showWorkProgress(progressId, Integer.parseInt(sbNbRecords.toString()));
          }

          @Override
          public void doCancel() {
            CxfDetailViewObject.this.currentVm.cancelSaisie();
            CxfDetailViewObject.this.doAfterUpdateLOTCancel();
          }
        },
      CxfTraductClient.getString("all.linesSelected", sbNbRecords.toString()));
    // With no explicit selection, the count in the toolbar title is replaced, once it arrives, by
    // the size of the list that getPanierObjIDs returns for the object.
    if ((selIDs == null) || (selIDs.size() == 0)) {
      CXServicesUtils.getPreferenceService()
        .getPanierObjIDs(
          this.listDS.getCxObjectName(),
          new CxfAsyncCallback<List<Integer>>(false) {
            @Override
            protected void doOnSuccess(List<Integer> result) {
              sbNbRecords.setLength(0);
              sbNbRecords.append(result != null ? result.size() : 0);
              CxfDetailViewObject.this.detailToolbar.setTitle(
                CxfTraductClient.getString("all.linesSelected", sbNbRecords.toString()));
            }
          });
    }
    this.addMember(this.detailToolbar);
    Scheduler.get()
      .scheduleDeferred(
        new Scheduler.ScheduledCommand() {
          @Override
          public void execute() {
            // Form mode 0 makes every field editable before the loop below disables the fields
            // that are not allowed.
            CxfDetailViewObject.this.detailForm =
              CxfDetailViewObject.this.createDetailViewForm(0, null);
            // Only the fields that can be updated by lot stay enabled
            if ((CxfDetailViewObject.this.currentVm.getMembers() != null)
                && (CxfDetailViewObject.this.currentVm.getMembers().length > 0)) {
              for (final DynamicForm aForm : CxfDetailViewObject.this.currentVm.getMembers()) {
                // Enter does not submit, so saving goes only through the toolbar.
                aForm.setSaveOnEnter(false);

                for (final FormItem anItem : aForm.getFields()) {
                  boolean isUpdateLOT = false;
                  // A field stays enabled when its name equals an entry or starts with the prefix
                  // of a "prefix*" entry. Example: with {"cli_name", "adr*"}, "adr_id" and
                  // "cli_name" stay enabled while "cli_code" is disabled.
                  for (String updateLOTField : updateLOTFields) {
                    if (updateLOTField.endsWith("*")) {
                      if (anItem.getName().startsWith(
                        updateLOTField.substring(0, updateLOTField.length() - 1))) {
                        isUpdateLOT = true;
                      }
                    } else if (anItem.getName().equals(updateLOTField)) {
                      isUpdateLOT = true;
                    }
                    if (isUpdateLOT) {
                      break;
                    }
                  }
                  if (!isUpdateLOT) {
                    // Dynamic attribute fields stay enabled whether they are listed or not.
                    if (anItem.getName().startsWith("_CA_")) {
                      continue; // for dynamic attributes
                    }
                    if (aForm instanceof CXDynamicForm) {
                      ((CXDynamicForm) aForm).disableField(anItem.getName());
                    } else {
                      anItem.disable();
                    }
                  }
                }
              }
            }

            SectionStack mainStack = CxfDetailViewObject.this.getFormSectionStack();
            // The clear section is added only when the form has a section stack; without one no
            // checkbox exists and save clears nothing.
            if (mainStack != null) {
              SectionStackSection clearFieldsSection =
                new SectionStackSection(CxfTraductClient.getString("chapitre.clearFields"));

              // Checkboxes to clear the optional fields, sorted by title
              final Map<String, String> mapFieldTitle = new TreeMap<String, String>();
              for (final String updateLOTField : updateLOTFields) {
                // A link entry gets one checkbox for its foreign key field, and only for a direct
                // link whose path has no "."; required fields get no checkbox in either branch.
                if (updateLOTField.endsWith("*")) {
                  String prefix = updateLOTField.substring(0, updateLOTField.length() - 1);
                  if (CxfDetailViewObject.this.listDS.getAllLiens().get(prefix) != null
                      && CxfDetailViewObject.this.listDS.getAllLiens().get(prefix).indexOf(".") == -1) {
                    String foreignPK = prefix + "_id";
                    if (CxfDetailViewObject.this.listDS.getField(foreignPK) != null
                        && CxfDetailViewObject.this.listDS.getField(foreignPK).getRequired()) {
                      continue;
                    }
                    // For links the title key is translated, while plain fields use
                    // getCxFieldTitle as it is.
                    String titleKey = CxfDetailViewObject.this.listDS.getCxFieldTitle(prefix + "_id");
                    mapFieldTitle.put(
                      "CLEAR" + prefix + "_", CxfTraductClient.getString(titleKey));
                  }
                } else {
                  if (CxfDetailViewObject.this.listDS.getField(updateLOTField) != null
                      && CxfDetailViewObject.this.listDS.getField(updateLOTField).getRequired()) {
                    continue;
                  }
                  mapFieldTitle.put(
                    "CLEAR" + updateLOTField, CxfDetailViewObject.this.listDS.getCxFieldTitle(updateLOTField));
                }
              }
              // The second map sorts the checkboxes by title rather than by key. Returning 1 for
              // equal titles keeps both keys, because a TreeMap drops an entry whose comparison
              // gives 0.
              final Map<String, String> newMap =
                new TreeMap<String, String>(
                  new Comparator<String>() {
                    @Override
                    public int compare(String key1, String key2) {
                      if (mapFieldTitle.get(key1) == null) {
                        return 1;
                      }
                      int result = mapFieldTitle.get(key1).compareTo(mapFieldTitle.get(key2));
                      if (result == 0) {
                        return 1;
                      }
                      return result;
                    }
                  });
              newMap.putAll(mapFieldTitle);
              List<FormItem> clearFields = new ArrayList<FormItem>();
              for (String fieldName : newMap.keySet()) {
                CXCheckboxItem clearFieldRecord =
                  new CXCheckboxItem(fieldName, mapFieldTitle.get(fieldName));
                clearFields.add(clearFieldRecord);
              }

              clearFieldsForm.setWidth(800);
              clearFieldsForm.setNumCols(8);
              clearFieldsForm.setFields(clearFields);
              clearFieldsSection.addItem(clearFieldsForm);
              mainStack.addSection(clearFieldsSection);
            }

            CxfDetailViewObject.this.addMember(CxfDetailViewObject.this.detailForm);
            CxfGenericGwtRpcDataSource<?, ?> rpcDS =
              (CxfGenericGwtRpcDataSource<?, ?>) CxfDetailViewObject.this.listDS;
            // Initial values come from the server for the selected IDs; remembering them after
            // loading makes getChangedValues in save report only the user's edits.
            rpcDS.getInitValuesForUpdateLOT(
              selIDs,
              new IMapCallback() {
                @Override
                public void execute(Map<String, Object> values) {
                  CxfDetailViewObject.this.currentVm.editNewRecord(values);
                  CxfDetailViewObject.this.onFormDataLoaded();
                  CxfDetailViewObject.this.currentVm.rememberValues();
                }
              });
          }
        });
  }

  /**
   * Subclass hook that lets update by lot proceed when only linked fields were filled; false here.
   */
  protected boolean doUpdateLOTHaveNotEmptyLinkedFields() {
    return false;
  }

  protected void doAfterUpdateLOTOK() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doUpdateLOTDone();
  }

  protected void doAfterUpdateLOTCancel() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doUpdateLOTCancelled();
  }

  /**
   * Builds only the form, synchronously and without a toolbar, on an empty record. currentOpenMode
   * is set before createDetailViewForm, so isInModeDesign returns true there.
   */
  private void createFormInDesignMode(final int openMode) {
    this.destroyChildren();
    this.currentOpenMode = openMode;
    this.currentVm = new CXValuesManager(this.listDS);
    this.detailForm = this.createDetailViewForm(0, null);
    this.addMember(this.detailForm);
    this.currentVm.editNewRecord();
  }

  /**
   * Builds the new or duplicate form, doing nothing when creation is not allowed. initRecord seeds
   * the values, and duplicate both sets mode 4 and is passed to getInitValues.
   */
  private void createFormInNewMode(final Record initRecord, final boolean duplicate) {
    if (!this.canCreate()) {
      return;
    }
    this.destroyChildren();
    this.currentOpenMode = (duplicate ? 4 : 1);
    String title = null;
    this.currentVm = new CXValuesManager(this.listDS);
    this.currentVm.addSubmitValuesHandler(
      new CXSubmitValuesHandler(true) {
        @Override
        protected boolean doBeforeValidate() {
          return CxfDetailViewObject.this.doBeforeSave();
        }

        @Override
        protected void doSetParams(CxfDSRequest saveOptions) {
          saveOptions.addAll(CxfDetailViewObject.this.getFormParameters());
          CxfDetailViewObject.this.doSaveNewParams(saveOptions);
        }

        @Override
        protected void doOnReturnData(DSRequest request, Record[] result) {
          CxfDetailViewObject.this.detailRecord = result[0];
          CxfDetailViewObject.this.doAfterCreateOK();
          Scheduler.get()
            .scheduleDeferred(
              new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                  CxfDetailViewObject.this.doRefreshListMode();
                }
              });
        }

        @Override
        public IConversationCallback<Void> getConversationCallback() {
          return CxfDetailViewObject.this.doGetAddConversationCallback(this);
        }
      });
    this.detailToolbar =
      new CXToolbarSaveCancelFavorite(
        new IToolbarSaveCancelFavoriteActions() {

          @Override
          public void doSave() {
            // Submits the values manager, which runs the submit handler installed above.
            CxfDetailViewObject.this.doClickSave();
          }

          @Override
          public void doCancel() {
            CxfDetailViewObject.this.currentVm.cancelSaisie();
            CxfDetailViewObject.this.doAfterCreateCancel();
          }

          @Override
          public void doAddToFavorites() {
            CxfClientUtils.getFavoris()
              .addActionMenu(
                CxfDetailViewObject.this.doGetTitreNew(),
                CxfSharedUtils.getActionIDForCreate(CxfDetailViewObject.this.listDS.getCxObjectName()),
                CxfDetailViewObject.this.initHandler.getFormOpenParameters());
          }
        },
        title);
    // Favorites button hidden in a popup
    this.addMember(this.detailToolbar);
    if (this.initHandler.getShowInPopup()) {
      this.detailToolbar.hideButtonWithIcon("toolbar/favori.png");
    }
    if (this.isInModeDesign()) {
      this.detailToolbar.hide();
    }
    Scheduler.get()
      .scheduleDeferred(
        new Scheduler.ScheduledCommand() {
          @Override
          public void execute() {
            Map<String, Object> initialValues = CxfDetailViewObject.this.getInitialValues();
            // Initial values are set before the form is built, and they are applied again by the
            // merge below.
            CxfDetailViewObject.this.currentVm.setValues(initialValues);
            CxfDetailViewObject.this.detailForm =
              CxfDetailViewObject.this.createDetailViewForm(0, null);
            CxfDetailViewObject.this.addMember(CxfDetailViewObject.this.detailForm);
            // Without a seed record, the init handler's initial values become one, so that
            // getInitValues receives them.
            final Record initValuesRecord =
              (initRecord == null) && (initialValues != null)
                ? new Record(initialValues)
                : initRecord;
            CxfDetailViewObject.this.listDS.getInitValues(
              initValuesRecord,
              duplicate,
              CxfDetailViewObject.this.getFormParameters(),
              new IMapCallback() {
                @Override
                public void execute(Map<String, Object> businessInitValues) {
                  // Record values first, then business init values, then the form initial values
                  Map<String, Object> allValues = new HashMap<String, Object>();
                  // Example: a record name "A", a business value "B" and an initial value "C"
                  // leave "C", because each later putAll overwrites the earlier ones.
                  if (initValuesRecord != null) {
                    allValues.putAll(initValuesRecord.toMap());
                  }
                  if (businessInitValues != null) {
                    allValues.putAll(businessInitValues);
                  }
                  Map<String, Object> tempValues = CxfDetailViewObject.this.getInitialValues();
                  if (tempValues != null) {
                    allValues.putAll(tempValues);
                  }
                  // the new record must not keep a primary key
                  allValues.remove(CxfDetailViewObject.this.listDS.getCxPKAttribute());
                  CxfDetailViewObject.this.currentVm.editNewRecord(allValues);
                  // Fields listed by the init handler are disabled after the values are loaded.
                  CxfDetailViewObject.this.currentVm.disableValues(
                    CxfDetailViewObject.this.getDisabledValues());
                  CxfDetailViewObject.this.onFormDataLoaded();
                  CxfDetailViewObject.this.doEnterNewMode();
                }
              });
          }
        });
  }

  protected void doSaveNewParams(CxfDSRequest saveOptions) {
    // Service save params
  }

  /**
   * After a create the handler is told first. A popup opened in a mode other than 0 is then
   * closed, unless the init handler is a CxfTabViewObject; otherwise the new record is refetched
   * and shown in view mode.
   */
  protected void doAfterCreateOK() {
    if (this.actionHandler != null) {
      this.actionHandler.doAfterCreateOK(this.detailRecord);
    }
    if ((this.initialOpenMode != 0)
        && this.initHandler.getShowInPopup() && !(this.initHandler instanceof CxfTabViewObject)) {
      // objectView opened in a popup
      CxfClientUtils.destroyParentWindow(this);
      return;
    }
    this.refreshViewMode();
    // Set at once because the refetch is asynchronous; createFormInViewMode sets it again when it
    // runs.
    this.currentOpenMode = 0;
  }

  /**
   * Applies the same popup rule. In create-only mode (7) the handler gets doEnterViewMode and
   * "goToAccueil" is published on the event bus. Otherwise doClickListe is called when no record
   * was shown before, and the previous record is reloaded in view mode when one was.
   */
  protected void doAfterCreateCancel() {
    if ((this.initialOpenMode != 0)
        && this.initHandler.getShowInPopup() && !(this.initHandler instanceof CxfTabViewObject)) {
      // objectView opened in a popup
      CxfClientUtils.destroyParentWindow(this);
      return;
    }
    if (this.initialOpenMode == 7) {
      // Create-only mode: back to Home
      if (this.actionHandler != null) {
        this.actionHandler.doEnterViewMode(this.detailRecord);
      }
      CxfEventBus.publish("goToAccueil");
    } else {
      if (this.detailRecord == null) {
        this.doClickListe(null);
        return;
      }
      this.refreshViewMode();
      this.currentOpenMode = 0;
    }

  }

  /**
   * Two checks guard edit mode: the local canUpdate, then the data source's canUpdate with the
   * form parameters, whose failure callback falls back to view mode. Only the success callback
   * clears the view and builds the edit form.
   */
  private void createFormInEditMode() {
    if (this.detailRecord == null) {
      this.showError("No record for edit mode!");
      return;
    }
    if (!this.canUpdate(this.detailRecord)) {
      // Not updatable: show view mode
      this.createFormInViewMode();
      return;
    }
    // Here, we call a service to know if the record can really be updated
    this.listDS.canUpdate(
      this.detailRecord,
      this.getFormParameters(),
      new IVoidCallback() {
        @Override
        public void execute() {
          CxfDetailViewObject.this.destroyChildren();
          CxfDetailViewObject.this.currentOpenMode = 2;
          String title = CxfDetailViewObject.this.doGetTitreEdit();
          CxfDetailViewObject.this.currentVm = new CXValuesManager(CxfDetailViewObject.this.listDS);
          CxfDetailViewObject.this.currentVm.addSubmitValuesHandler(
            new CXSubmitValuesHandler(false) {
              @Override
              protected boolean doBeforeValidate() {
                return CxfDetailViewObject.this.doBeforeSave();
              }

              // Saving an edit adds the update-linked-fields option for the object to the form
              // parameters, then calls doSaveEditParams.
              @Override
              protected void doSetParams(CxfDSRequest saveOptions) {
                saveOptions.addAll(CxfDetailViewObject.this.getFormParameters());
                saveOptions.addUpdateLinkedFields(
                  CxfDetailViewObject.this.listDS.getCxObjectName());
                CxfDetailViewObject.this.doSaveEditParams(saveOptions);
              }

              @Override
              protected void doOnReturnData(DSRequest request, Record[] result) {
                // The saved record replaces detailRecord before doAfterEditOK, which may close the
                // popup or refetch the record for view mode.
                CxfDetailViewObject.this.detailRecord = result[0];
                CxfDetailViewObject.this.doAfterEditOK(request);
                CxfDetailViewObject.this.doRefreshListMode();
              }

              @Override
              public IConversationCallback<Void> getConversationCallback() {
                return CxfDetailViewObject.this.doGetEditConversationCallback(this);
              }
            });

          // no favorites button in edit mode
          CxfDetailViewObject.this.detailToolbar =
              new CXToolbarSaveCancel(
                  new IToolbarSaveCancelActions() {
                    @Override
                    public void doSave() {
                      CxfDetailViewObject.this.doClickSave();
                    }

                    @Override
                    public void doCancel() {
                      CxfDetailViewObject.this.currentVm.cancelSaisie();
                      CxfDetailViewObject.this.doAfterEditCancel();
                    }
                  },
                  title);
          // Unlike view mode, the record is loaded into the values manager before the form is
          // created.
          CxfDetailViewObject.this.currentVm.editRecord(CxfDetailViewObject.this.detailRecord);
          CxfDetailViewObject.this.detailForm =
              CxfDetailViewObject.this.createDetailViewForm(
                  0, CxfDetailViewObject.this.detailRecord);
          // call disable Values after form creation
          CxfDetailViewObject.this.currentVm.disableValues(CxfDetailViewObject.this.getDisabledValues());
          CxfDetailViewObject.this.setMembers(
            CxfDetailViewObject.this.detailToolbar, CxfDetailViewObject.this.detailForm);
          // Deferred so that the hooks run after the members are laid out.
          Scheduler.get()
            .scheduleDeferred(
              new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                  CxfDetailViewObject.this.onFormDataLoaded();
                  CxfDetailViewObject.this.doEnterEditMode();
                }
              });
        }
      },
      new IVoidCallback() {
        @Override
        public void execute() {
          // NOK, let's show view mode
          CxfDetailViewObject.this.createFormInViewMode();
        }
      });
  }

  /**
   * The single point where the form-loaded notification is raised; subclasses override
   * doOnFormDataLoaded.
   */
  private void onFormDataLoaded() {
    this.doOnFormDataLoaded();
  }

  protected void doSaveEditParams(CxfDSRequest saveOptions) {
    // Service save params
  }

  /**
   * Supplies a callback for the save handler's conversation; null here, for both add and edit.
   */
  protected IConversationCallback<Void> doGetAddConversationCallback(
    CXSubmitValuesHandler submitValuesHandler) {
    return null;
  }

  protected IConversationCallback<Void> doGetEditConversationCallback(
    CXSubmitValuesHandler submitValuesHandler) {
    return null;
  }

  /**
   * Applies the same rules as doAfterCreateOK, after an edit.
   */
  protected void doAfterEditOK(DSRequest request) {
    if (this.actionHandler != null) {
      this.actionHandler.doAfterEditOK(this.detailRecord);
    }
    if ((this.initialOpenMode != 0)
        && this.initHandler.getShowInPopup() && !(this.initHandler instanceof CxfTabViewObject)) {
      // objectView opened in a popup
      CxfClientUtils.destroyParentWindow(this);
      return;
    }
    this.refreshViewMode();
    this.currentOpenMode = 0;
  }

  /**
   * Cancelling an edit closes a popup under the same rule; otherwise the record is refetched and
   * shown again in view mode.
   */
  protected void doAfterEditCancel() {
    if ((this.initialOpenMode != 0)
        && this.initHandler.getShowInPopup() && !(this.initHandler instanceof CxfTabViewObject)) {
      // objectView opened in a popup
      CxfClientUtils.destroyParentWindow(this);
      return;
    }
    this.refreshViewMode();
    this.currentOpenMode = 0;
  }

  protected void doEnterNewMode() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doEnterNewMode();
  }

  /**
   * Restores the section states saved when view mode was left, then notifies the handler. Example:
   * saved [true, false, true] with all sections expanded collapses only section 1; indexes with no
   * section in the new stack are skipped.
   */
  protected void doEnterEditMode() {
    if (this.openedSections != null) {
      SectionStack mainStack = this.getFormSectionStack();
      if (mainStack != null) {
        for (int i = 0; i < this.openedSections.length; i++) {
          if ((mainStack.getSection(i) != null)
              && (mainStack.sectionIsExpanded(i) != this.openedSections[i])) {
            if (this.openedSections[i]) {
              mainStack.expandSection(i);
            } else {
              mainStack.collapseSection(i);
            }
          }
        }
      }
    }
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doEnterEditMode(this.detailRecord);
  }

  protected void doEnterViewMode() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doEnterViewMode(this.detailRecord);
  }

  protected void doOnFormDataLoaded() {
    // Hook called once the form data are loaded
  }

  /**
   * Asks the handler to refresh the list after a create, edit or delete.
   */
  protected void doRefreshListMode() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doRefreshListMode();
  }

  /**
   * Each click method lets the handler replace the action when its matching change* method returns
   * true; otherwise the mode changes in place.
   */
  protected void doClickCreate() {
    if ((this.actionHandler != null) && this.actionHandler.changeCreateAction()) {
      this.actionHandler.doClickCreate();
      return;
    }
    this.createFormInNewMode(null, false);
  }

  protected void doClickDuplicate() {
    if ((this.actionHandler != null) && this.actionHandler.changeCreateAction()) {
      this.actionHandler.doClickDuplicate(this.detailRecord);
      return;
    }
    this.createFormInNewMode(this.detailRecord, true);
  }

  protected void doClickUpdate() {
    if ((this.actionHandler != null) && this.actionHandler.changeUpdateAction()) {
      this.actionHandler.doClickUpdate();
      return;
    }
    this.createFormInEditMode();
  }

  /**
   * Save triggers the submit handler installed by the current mode.
   */
  protected void doClickSave() {
    this.currentVm.submit();
  }

  /**
   * Shows an error label when no record is loaded, before asking the handler or checking
   * canDelete.
   */
  protected void doClickDelete() {
    if (this.detailRecord == null) {
      this.showError("No record selected for delete!");
      return;
    }
    if ((this.actionHandler != null) && this.actionHandler.changeDeleteAction()) {
      this.actionHandler.doClickDelete();
      return;
    }
    if (!this.canDelete(this.detailRecord)) {
      return;
    }
    this.doExecuteDelete(this.detailRecord);
  }

  /**
   * The list is opened only through the handler, in a deferred command; without a handler that
   * takes over, nothing happens.
   */
  protected void doClickListe(final AdvancedCriteria initialSearchCriteria) {
    if ((this.actionHandler != null) && this.actionHandler.changeListeAction()) {
      Scheduler.get()
        .scheduleDeferred(
          new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
              CxfDetailViewObject.this.actionHandler.doClickListe(initialSearchCriteria);
            }
          });

      return;
    }
  }

  /**
   * Any handler takes over search; only when there is none is the search form built here.
   */
  protected void doClickSearch() {
    if (this.actionHandler != null) {
      this.actionHandler.doClickSearch();
      return;
    }
    this.createFormInSearchMode();
  }

  /**
   * Criteria are passed only to the handler, so without one the search has no effect.
   */
  protected void doExecuteSearch(AdvancedCriteria searchCriteria) {
    if (this.actionHandler != null) {
      this.actionHandler.doExecuteSearch(searchCriteria);
    }
  }

  /**
   * The handler opens the documents and calls back to refresh the count on the button.
   */
  protected void doClickDocJoints() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doClickDocJoints(
      this.detailRecord,
      new IVoidCallback() {
        @Override
        public void execute() {
          CxfDetailViewObject.this.refreshDocJointsNumber();
        }
      });
  }

  protected void doClickOrganisation() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doClickOrganisation(this.detailRecord);
  }

  protected void doClickStatistique() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doClickStatistique(this.detailRecord);
  }

  protected Record getRecord() {
    return this.detailRecord;
  }

  protected boolean showStatButton() {
    return false; // transverse button hidden by default
  }

  /**
   * The organisation button is shown only for generic RPC data sources whose data object
   * implements IHierarchy.
   */
  protected boolean showOrganisationButton() {
    boolean hasOrganisation =
      !(this.listDS instanceof CxfGenericGwtRpcDataSource)
        ? false
        : (((CxfGenericGwtRpcDataSource<?, ?>) this.listDS).getNewDataObjectInstance() instanceof
        IHierarchy);
    return hasOrganisation;
  }

  protected void doClickPrint() {
    if (this.actionHandler == null) {
      return;
    }
    this.actionHandler.doClickPrint(this.detailRecord);
  }

  protected void doClickCustomAttributes() {
    CxfClientUtils.executeCustomAttributes(this.listDS.getCxObjectName());
  }

  /**
   * Opens a read-only, 600 by 400 popup of the record's alerts; the key is cast to Integer.
   */
  protected void doShowAlertes() {
    if (this.detailRecord == null) {
      return;
    }
    final Integer pkValue = (Integer) this.listDS.getCxPKValue(this.detailRecord);
    ListViewCxsAlert listAlertes =
      new ListViewCxsAlert(
        new IListViewInitReadOnlyNoToolbarAdapter() {
          @Override
          public AdvancedCriteria getListForcedCriteria() {
            return new AdvancedCriteria(
              OperatorId.AND,
              new AdvancedCriteria[]{
                // the parent type avoids alerts of another object with the same pk
                new AdvancedCriteria(
                  "cxsAle_parentType",
                  OperatorId.EQUALS,
                  CxfDetailViewObject.this.listDS.getCxObjectName()),
                new AdvancedCriteria("cxsAle_parentId", OperatorId.EQUALS, pkValue)
              });
          }
        });
    listAlertes.setActionHandler(new IListViewActionsPopupAdapter(CxsAlertDS.getInstance()));
    new WinShowObject(
      listAlertes,
      CxfTraductClient.getString("cxsAlert.titreListe"),
      600,
      400);
  }

  public CxfGwtRpcDataSource getDS() {
    return this.listDS;
  }

  /**
   * Unsubscribes every event bus subscription added through registerSubscription before the layout
   * is destroyed.
   */
  @Override
  public void destroy() {
    for (Subscription theSubscription : this.allSubscriptions) {
      CxfEventBus.unsubscribe(theSubscription);
    }
    super.destroy();
  }

  /**
   * Closes the enclosing window when shown in a popup whose init handler is not a
   * CxfTabViewObject; otherwise it does nothing.
   */
  protected void destroyIfPopup() {
    if (this.initHandler.getShowInPopup() && !(this.initHandler instanceof CxfTabViewObject)) {
      CxfClientUtils.destroyParentWindow(this);
      return;
    }
  }

  /**
   * Opens the property selector for the object named in the given field; a null value does
   * nothing.
   */
  protected void selectVariableInItem(String objectNameAttribute, IStringCallback selectCallback) {
    String objectName = this.currentVm.getValueAsString(objectNameAttribute);
    if (objectName == null) {
      return;
    }
    new WinSelectAppProperty(objectName, selectCallback);
  }

  /**
   * Subscriptions added here are released by destroy.
   */
  protected void registerSubscription(Subscription subscription) {
    this.allSubscriptions.add(subscription);
  }
}
