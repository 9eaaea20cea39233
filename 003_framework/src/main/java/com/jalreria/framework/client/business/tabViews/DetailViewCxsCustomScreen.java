/*
 * Edits a custom screen record: a title, a choice among the customizable screen object names and,
 * when isInModeSaisie or isInModeView is true, a second section that hosts a live screen designer.
 * Choosing an object name, or loading the form data, runs onChangeObjectName. That method rebuilds
 * the designer from the saved JSON content, or from the base screen the object's own detail view
 * supplies, or from a new one-section screen. Before a save, the design is validated against the
 * tool view's members and serialized back into cxsCus_content.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsCustomScreenDS;
import com.jalreria.framework.client.customScreen.CScrDesignBuilder;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CxfClientScreenUtils;
import com.jalreria.framework.client.customScreen.CxfScreen;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.customScreen.CxfToolsView;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;

public class DetailViewCxsCustomScreen extends CxfDetailViewObject {

    /**
     * Designer shown inside linkedLayout; it is destroyed and replaced on each object name change
     * and read by doBeforeSave.
     */
    private CxfScreen cxfDetailView;
    /**
     * Created by createForm only when isInModeSaisie or isInModeView is true; onChangeObjectName
     * uses it without a null check once an object name is set.
     */
    private VLayout linkedLayout;

    public DetailViewCxsCustomScreen(final Object objID, final int openMode, final IDetailViewInit initHandler) {
        this(CxsCustomScreenDS.getInstance(),objID,openMode,initHandler);
    }

    public DetailViewCxsCustomScreen(final CxfGwtRpcDataSource ds,final Object objID, final int openMode, final IDetailViewInit initHandler) {
        super(ds,objID, openMode, initHandler);
        if (CxfClientLog.isLogEnabled()) {
		    CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");
        }
    }
    /**
     * Lets the framework build this detail view either on the default custom screen data source or
     * on one it passes in.
     */
    public static class Factory implements IDetailViewFactory {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsCustomScreen( objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(final CxfGwtRpcDataSource ds, final Object objID, final int openMode, final IDetailViewInit initHandler) {
            return new DetailViewCxsCustomScreen(ds, objID, openMode, initHandler);
        }
    }
    /**
     * Builds a 400-wide, two-column form for title and object name; the linked section holding
     * linkedLayout is added only in the two modes named in the condition below.
     */
    @Override
    protected Canvas createForm(int mode, Record theRecord) {
        final HLayout formLayout = new HLayout();
        final SectionStack sectionStack = new CXSectionStack();
        final SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);

        CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setWidth(400);
        form1.setNumCols(2);

        CXTextItem cxTextTitleItem = new CXTextItem(listDS,"cxsCus_title");
        CXSelectItem cxSelectObjectItem = new CXSelectItem(listDS,"cxsCus_objectName");
        cxSelectObjectItem.setValueMap(CxfSkinMap.getCustomizableScreens());
        // Rebuilds the designer as soon as the user picks another object, so the design area
        // matches the selection.
        cxSelectObjectItem.addChangedHandler(new ChangedHandler() {
            @Override
            public void onChanged(ChangedEvent event) {
                onChangeObjectName();
            }
        });
        form1.setFields(cxTextTitleItem,cxSelectObjectItem);
        firstSection.addItem(form1);
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);
        if (isInModeSaisie() || isInModeView()) {
            SectionStackSection linkedSection = new SectionStackSection(CxfTraductClient.getString("chapitre.linkedInfo"));
            linkedSection.setResizeable(false);
            linkedSection.setShowHeader(true);
            linkedLayout = new VLayout();
            linkedSection.addItem(linkedLayout);
            linkedSection.setExpanded(true);
            sectionStack.addSection(linkedSection);
        }

        formLayout.addMember(sectionStack);
        return formLayout;
    }

    /**
     * Runs the same rebuild once the record's values are in the values manager, so an existing
     * record opens with its saved design.
     */
    @Override
    protected void doOnFormDataLoaded() {
        onChangeObjectName();
    }

    /**
     * Returns early with no values manager or no selected object name, leaving the current design
     * area untouched.
     */
    private void onChangeObjectName() {
        if (currentVm == null)
            return;
        String selectedObjectName = (String)currentVm.getValue("cxsCus_objectName");
        if (selectedObjectName == null)
            return;
        if ("cxsCus_title" == null)
            currentVm.setValue("cxsCus_title",CxfSkinMap.getCustomizableScreens().get(selectedObjectName));

        // The old designer is removed and destroyed first, so the layout holds one screen at a
        // time.
        linkedLayout.removeMembers(linkedLayout.getMembers());
        if (cxfDetailView != null)
            cxfDetailView.destroy();
        // The view mode is set on the shared design builder before the temporary view and the new
        // CxfScreen are created.
        CScrDesignBuilder.INSTANCE.setModeView(isInModeView());
        // A temporary detail view of the selected object is built with openMode 9 only to read its
        // base custom screen, and is destroyed right after.
        CxfDetailViewObject objectDetailView = CxfDSUtils.getAllViewsFactory(selectedObjectName).getDetailViewFactory().getDetailView(null,9,null);

		CScrScreenInfo baseCustomScreen = objectDetailView.getBaseCustomScreen();
        objectDetailView.destroy();

        String jsonString = (String) currentVm.getValue("cxsCus_content");

        // Order of preference: saved JSON content, then the object's base screen, then a new
        // screen with only a first section.
        CScrScreenInfo customScreenInfo;
        if (jsonString != null)
            customScreenInfo = CxfClientScreenUtils.getScreen(JSONParser.parseStrict(jsonString).isObject());
        else if (baseCustomScreen != null)
            customScreenInfo = baseCustomScreen;
        else
            customScreenInfo = new CScrScreenInfo().initFirstSection();
        // Object names starting with "dyn" also get a linked toolbar section, but only while the
        // tool view has lists.
        if (selectedObjectName.startsWith("dyn") && CxfToolsView.hasLists()) {
            customScreenInfo.initLinkedToolbarSection();
        }

        cxfDetailView = new CxfScreen(customScreenInfo,isInModeView());
        linkedLayout.addMember(cxfDetailView);
        cxfDetailView.resetComponentsWidth();
        // Once the designer is built the JSON is cleared; doBeforeSave writes the current design
        // back from the design builder.
        currentVm.setValue("cxsCus_content", (String)null);
    }

    /**
     * A CxfException from validation is shown to the user and returns false, so nothing is saved;
     * otherwise the builder's screen info becomes JSON in cxsCus_content and the parent decides.
     */
    @Override
    protected boolean doBeforeSave() {
        try {
            cxfDetailView.doValidateDesign(CxfToolsView.getInstance().getMembers());
            currentVm.setValue("cxsCus_content",CxfClientScreenUtils.getJSONScreen(CScrDesignBuilder.INSTANCE.getScreenInfo()).toString());
        } catch (CxfException e) {
            CxfClientUtils.say(e.getMessage());
            return false;
        }
        return super.doBeforeSave();
    }

}
