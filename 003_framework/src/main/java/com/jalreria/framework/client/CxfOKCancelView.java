/*
 * Builds a vertical layout with a save/cancel toolbar above a form supplied by a subclass, and
 * both share one CXValuesManager over the given data source. The constructor sets the style and
 * background and then builds the view, so the form is created and editing starts before any
 * subclass constructor body runs. Save runs doValidate and then doClickOK, while cancel resets the
 * entry and then runs doClickCancel. By default both end by replacing every member with a single
 * centred message label.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.client.toolbars.CXToolbarSaveCancel;
import com.jalreria.framework.client.toolbars.IToolbarSaveCancelActions;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * A basic view with a form and two buttons (cancel and save).
 */
public class CxfOKCancelView extends VLayout {
    /**
     * Data source handed to the values manager; it is assigned before createView so the manager
     * and the forms can bind to it.
     */
    protected CxfGwtRpcDataSource theDS;

    public CxfOKCancelView(String title, CxfGwtRpcDataSource dataSource) {
        theDS = dataSource;
        setStyleName("cx-body");
        // Uses the connected user's application colour when it is non-empty, otherwise white.
        setBackgroundColor(
                CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP())
                        ? CxfClientUtils.getConnectedUser().getBgColorAPP()
                        : "white");
        createView(title);
    }

    // Construction de la vue.

    protected Canvas doCreateForm(ValuesManager theVM) {
        // Called once from the constructor, before subclass field initializers run; overrides
        // return the canvas shown under the toolbar.
        return null;
    }

    private void createView(String title) {
        // Final so both toolbar callbacks, the form and doStartEdit all work on this one manager.
        final CXValuesManager vm = new CXValuesManager(theDS);

        CXToolbar toolbar = new CXToolbarSaveCancel(new IToolbarSaveCancelActions() {
            public void doSave() {
                if (doValidate(vm)) {
                    doClickOK(vm);
                }
            }

            public void doCancel() {
                vm.cancelSaisie();
                doClickCancel(vm);
            }
        }, title);

        Canvas tabForm = doCreateForm(vm);

        setMembers(toolbar, tabForm);
        // Runs last, after the form has been created, bound to vm and added as a member.
        doStartEdit(vm);
    }

    // A redefinir au besoin.

    protected void doStartEdit(ValuesManager vm) {
        // The default starts editing an empty record; subclasses override it to load existing
        // data.
        Record formRecord = new Record();
        vm.editRecord(formRecord);
    }

    protected boolean doValidate(ValuesManager vm) {
        return vm.validate();
    }

    protected void doClickOK(ValuesManager vm) {
        showOK();
    }

    protected void doClickCancel(ValuesManager vm) {
        showCancel();
    }

    protected void showOK() {
        showMessageKey("all.operationOK");
    }

    protected void showCancel() {
        showMessageKey("all.operationCancel");
    }

    // Messages.

    protected void showMessageKey(String msgKey) {
        // Every message, success messages included, goes through showError, so it replaces the
        // form instead of appearing beside it.
        showError(CxfTraductClient.getString(msgKey));
    }

    protected void destroyChildren() {
        Canvas[] children = this.getChildren();
        if (children == null) return;
        for (int i = 0; i < children.length; i++) {
            // markForDestroy defers destruction rather than destroying each child at once.
            children[i].markForDestroy();
        }
    }

    protected void showError(String errorMessage) {
        destroyChildren();
        Label errLabel = new Label();
        errLabel.setContents(errorMessage);
        errLabel.setAlign(Alignment.CENTER);
        errLabel.setStyleName("detailViewError");
        errLabel.setShowShadow(true);
        errLabel.setShadowDepth(10);
        errLabel.setWidth100();
        // Leaves the label as the only member, with no toolbar or form remaining.
        this.setMembers(errLabel);
    }
}
