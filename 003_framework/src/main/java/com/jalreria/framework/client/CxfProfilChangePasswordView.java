/*
 * Shows three password fields in a standalone form, checks that the two new entries match, and
 * sends the change for the connected profile through the profile service. The base view calls
 * doCreateForm from its constructor, which stores the form here. doValidate and doClickOK then
 * read that same form, not the values manager passed to them. A successful call replaces the view
 * with a confirmation message.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPasswordItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;

/**
 * A view to change the connected profile's password.
 */
public class CxfProfilChangePasswordView extends CxfOKCancelView {
    /**
     * Class name, returned as the factory description.
     */
    private static final String DESCRIPTION = CxfProfilChangePasswordView.class.getName();

    // Fields.

    private static final String FIELD_CURRENT_PASSWORD = "oldPassword";
    private static final String FIELD_NEW_PASSWORD = "newPassword";
    private static final String FIELD_NEW_PASSWORD2 = "newPassword2";

    /**
     * Set in doCreateForm during the superclass constructor; because it has no initializer, it
     * keeps that value after the subclass constructor runs.
     */
    private CXDynamicForm form;

    public CxfProfilChangePasswordView() {
        super(CxfTraductClient.getString("cxfProfilChangePassword"), CxsProfilDS.getInstance());
    }

    @Override
    protected Canvas doCreateForm(ValuesManager theVM) {
        // Built without the data source or values manager, so its values are reachable only
        // through this field.
        form = new CXDynamicForm();
        form.setNumCols(2);
        form.setWidth(400);
        form.setFields(
                new CXPasswordItem(FIELD_CURRENT_PASSWORD,
                        CxfTraductClient.getString("cxfProfilChangePassword.currentPassword"), true),
                new CXPasswordItem(FIELD_NEW_PASSWORD,
                        CxfTraductClient.getString("cxfProfilChangePassword.newPassword"), true),
                new CXPasswordItem(FIELD_NEW_PASSWORD2,
                        CxfTraductClient.getString("cxfProfilChangePassword.newPassword2"), true)
        );

        return form;
    }

    @Override
    protected boolean doValidate(ValuesManager vm) {
        // Field-level checks run first, and the match test runs only when they pass.
        if (!form.validate()) return false;

        // Example: 'abc' and 'abd' differ, so the error is set on the confirmation field and the
        // save stops; identical strings go on to doClickOK.
        if (!form.getValueAsString(FIELD_NEW_PASSWORD).equals(form.getValueAsString(FIELD_NEW_PASSWORD2))) {
            form.setFieldErrors(FIELD_NEW_PASSWORD2, CxfTraductClient.getString("cxfProfilChangePassword.passwordsNotEqual"), true);
            return false;
        }
        return true;
    }

    @Override
    protected void doClickOK(ValuesManager vm) {
        // Sends the profile id, the current password and the new password. Only the success path
        // is handled here, and it replaces the form with the confirmation message.
        CxsProfilDS.getInstance().getServiceAsync().newPassword(
                CxfClientUtils.getConnectedUser().getProfilID(),
                form.getValueAsString(FIELD_CURRENT_PASSWORD),
                form.getValueAsString(FIELD_NEW_PASSWORD),
                new CxfAsyncCallback<Void>() {

                    @Override
                    protected void doOnSuccess(Void result) {
                        showMessageKey("cxfProfilChangePassword.newPasswordSet");
                    }
                });
    }

    // Factory.

    public static class Factory implements IViewFactory {
        private String id;

        @Override
        public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
            final CxfProfilChangePasswordView view = new CxfProfilChangePasswordView();
            // Keeps the id of the last view created; getID returns null until create has been
            // called.
            id = view.getID();
            return view;
        }

        @Override
        public String getID() {
            return id;
        }

        @Override
        public String getDescription() {
            return DESCRIPTION;
        }
    }
}
