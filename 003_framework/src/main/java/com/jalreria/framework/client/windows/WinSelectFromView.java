/*
 * Window that embeds an object's view so the user can pick records from it, then forwards the
 * outcome to an IPopupActions handler. The constructors resolve an object name and call buildUI.
 * buildUI asks the view factory for a canvas and, when it is an IViewSelect, stores it in theView
 * and sizes the window from it, sometimes only after loading a custom screen definition. Selection
 * flows from the view through doViewSelect or the select button to doSelect, which passes the
 * view's selected records to the handler. When nothing is selected, canSelect can instead offer
 * the whole list or basket through selectCriteria. Cancel notifies the handler through doClose.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IPopupActions;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.views.IViewSelect;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;

/*
 * Selection depuis une vue avec récupération de la liste, etc... 
 */

public class WinSelectFromView extends WinSelect implements IViewAction {

    /**
     * Optional: every use checks it for null, so a window without a handler still opens and
     * closes.
     */
    IPopupActions actionsHandler = null;

    /**
     *
     * @param searchItem animation source of the window
     * @param searchedProperty property name used to find the object to select
     * @param viewInit
     * @param popupActions
     */
    public WinSelectFromView(FormItem searchItem, String searchedProperty, IViewInitialisation viewInit, IPopupActions popupActions) {
        // searchedProperty must be non-null. It is mapped to an object name, and a property
        // shorter than six characters or with no mapped object only shows a message, leaving the
        // window without a view.
        super(searchItem);
        actionsHandler = popupActions;

        if ( (searchedProperty.length() >= 6) ) {
            String objectName = CxfSharedUtils.getObjectNameForField(searchedProperty);

            if (objectName != null) {
                buildUI(objectName, viewInit);
            } else {
                CxfClientUtils.say("WinSelectFromView for " + searchedProperty + " not implemented !");
            }
        } else {
            CxfClientUtils.say("WinSelectFromView for " + searchedProperty + " not implemented !");
        }


    }

    public WinSelectFromView(IPopupActions popupActions, String objectName) {
        // The casts pick the constructor taking IViewInitialisation rather than the one taking
        // AdvancedCriteria, since a bare null would be ambiguous between them.
        this(popupActions,(Object)null,objectName, (IViewInitialisation)null);
    }

    public WinSelectFromView(IPopupActions popupActions, String objectName, IViewInitialisation viewInit) {
        this(popupActions,null,objectName, viewInit);
    }

    public WinSelectFromView(IPopupActions popupActions, Object animationSource, String objectName) {
        this(popupActions,animationSource,objectName,(IViewInitialisation)null);
    }

    public WinSelectFromView(IPopupActions popupActions, Object animationSource, String objectName, final AdvancedCriteria forcedCriteria) {
        // Wraps the forced criteria in an adapter that builds the view in popup mode and imposes
        // those criteria on its list.
        this(popupActions,animationSource,objectName,new IViewInitialisationAdapter() {

            @Override
            public boolean getShowInPopup() {
                return true;
            }

            @Override
            public AdvancedCriteria getListForcedCriteria() {
               return forcedCriteria;
            }

        });
    }

    //la fonction de base
    public WinSelectFromView(IPopupActions popupActions, Object animationSource, String objectName, IViewInitialisation viewInit) {
        super(animationSource);
        actionsHandler = popupActions;

        buildUI(objectName, viewInit);

    }
    
    /**
     * Stays null until buildUI has a selectable view, and in the custom-screen case until the
     * fetch returns. canSelect and getSelection treat null as having no view.
     */
    IViewSelect theView;

    protected void buildUI(String objectName, IViewInitialisation viewInit) {
        // With no view factory for the object, nothing is added and the window stays empty.
        IViewFactory viewFactory = CxfDSUtils.getViewFactory(objectName);
        if (viewFactory != null) {

            IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
            if (dsFactory != null) {
                setTitle(CxfTraductClient.getString("all.selection") + " " + dsFactory.getDS().getCxObjectTitle());
            }

            // A missing initialisation defaults to popup mode, so the view is built for use inside
            // this window.
            if (viewInit==null) {
                viewInit = new IViewInitialisationAdapter() {

                    @Override
                    public boolean getShowInPopup() {
                        return true;
                    }
                };
            }

            final Canvas theViewCanvas = viewFactory.create(viewInit, this);
            // A canvas that does not implement IViewSelect is not added at all.
            if (theViewCanvas instanceof IViewSelect) {
                theViewCanvas.setHeight100();
                theViewCanvas.setWidth100();
                addItem(theViewCanvas);

                // When the object's screen is customizable and its layout is not yet loaded, the
                // definition is fetched first and stored in CxfSkinMap. theView is set and the
                // window resized only after that returns, so selection waits for the load.
                if (CxfSkinMap.getCustomizableScreens().containsKey(objectName) && CxfSkinMap.isCustomScreenNotLoaded(objectName)) {
                    CxsCustomScreenDS.getInstance().fetchData(
                            new AdvancedCriteria(CxsCustomScreenDS.CUS_ID, OperatorId.EQUALS, CxfSkinMap.getCustomScreenId(objectName)),
                            new CxfDSCallback() {

                                @Override
                                protected void doOnReturnData(Record[] result) {
                                    // The first returned record supplies both the object name and
                                    // the JSON content, which is parsed strictly.
                                    CxfSkinMap.setValue(result[0].getAttribute("cxsCus_objectName"), JSONParser.parseStrict(result[0].getAttribute("cxsCus_content")));
                                    theView = (IViewSelect)theViewCanvas;
                                    setWidth(theView.getMinPopupWidth());
                                    setHeight(theView.getMinPopupHeight());
                                }
                            });
                } else {
                    theView = (IViewSelect) theViewCanvas;
                    setWidth(theView.getMinPopupWidth());
                    setHeight(theView.getMinPopupHeight());
                }


            }
        }
    }

    /*
     * Without a selection, proposes to select the whole list or basket when checkboxes are shown
     */
    @Override
    protected boolean canSelect() {

        // With no view yet, selection is allowed and getSelection returns null, so the handler
        // receives null.
        if (theView == null) {
            return true;
        }

        Record[] selection = getSelection();
        // A non-empty selection is left to the view's own canSelect check.
        if ((selection != null) && (selection.length != 0)) {
            return theView.canSelect();
        }

        if (theView instanceof CxfTabViewObject) {

            final CxfTabViewObject viewObj = (CxfTabViewObject) theView;
            // With checkboxes shown on the list tab, the user is asked whether to select every
            // record matching the tab's current criteria; a yes goes to selectCriteria.
            if (viewObj.getListShowCheckboxes() && viewObj.isCurrentTabListe()) {
                CxfClientUtils.confirm(CxfTraductClient.getString("all.selectAllRecords"), new BooleanCallback() {

                    @Override
                    public void execute(Boolean value) {
                        if ((value != null) && value == true) {
                            selectCriteria(viewObj.getCurrentTabListeCriteria());
                        }
                    }
                });
                // Returning false stops the normal select, and the confirm callback finishes the
                // selection later.
                return false; //asynch
            } else if (viewObj.getListShowCheckboxes() && viewObj.isCurrentTabPanier()) {
                CxfClientUtils.confirm(CxfTraductClient.getString("all.selectPanier"), new BooleanCallback() {

                    @Override
                    public void execute(Boolean value) {
                        if ((value != null) && value == true) {
                            selectCriteria(viewObj.getCurrentTabPanierCriteria());
                        }
                    }
                });
                return false; //asynch
            }
        }

        // Reached when nothing is selected and neither the list offer nor the basket offer
        // applies.
        CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
        return false;
    }

    @Override
    protected void doCancel() {
        if (actionsHandler != null) {
            actionsHandler.doClose();
        }
        super.doCancel();
    }

    @Override
    protected void doSelect() {
        if (actionsHandler != null) {
            actionsHandler.doSelect(getSelection());
        }
        super.doSelect();
    }

    protected Record[] getSelection() {
        if (theView == null) {
            return null;
        }

        return theView.getSelection();
    }

    @Override
    public void doViewSelect() {
        //une ligne est choisie, ou double clic sur une ligne
        doSelect();
    }

    @Override
    public void selectCriteria(AdvancedCriteria searchCriteria) {
        if (actionsHandler != null) {
            actionsHandler.selectCriteria(searchCriteria);
        }
        // Calls the base doSelect directly and skips this class's doSelect, so the handler
        // receives the criteria without also getting a doSelect call with an empty record
        // selection.
        super.doSelect();
    }
}
