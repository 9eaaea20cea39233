/*
 * Base for property-editing windows. Subclasses build the form fields in doInitForm, and this
 * class fills them, validates them and returns the form values as a map. The mode is passed to the
 * form, and mode 1 hides the select and cancel images. Both submitting and selecting validate
 * before doSelect calls back and marks the window for destruction.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class WinSelectProperties extends WinSelect {

    protected final IMapCallback callback;
    protected CXDynamicForm theForm;
    protected final Map<String, Object> initialValues;

    /**
     * Constructeur de base
     */
    public WinSelectProperties(String title, Integer mode, Map<String, Object> initialValues, IMapCallback callback, int width, int height) {
        // mode must be non-null, because it is unboxed below.
        super(null, width, height);

        this.initialValues = initialValues;

        if (title != null) {
            setTitle(title);
        }

        this.callback = callback;

        // mode 1: read only, no select/cancel buttons
        if (mode.intValue() == 1) {
            selectImg.hide();
            cancelImg.hide();
            setShowCloseButton(true);
        }

        theForm = new CXDynamicForm(mode.intValue());
        // doInitForm runs inside the superclass constructor, before initial values are set. Fields
        // declared with initializers in a subclass are therefore not yet assigned when it runs.
        doInitForm();

        if (initialValues != null) {
            //Rajoute chaque champ en vérifiant la classe (si DataClass, on ne met pas)
            Map<String, Object> formInitialValues = new HashMap<String, Object>();
            for (String fieldName : initialValues.keySet()) {
                Object fieldValue = initialValues.get(fieldName);
                // Values that are DataClass instances are left out of the form, though
                // initialValues still keeps them. Null values are copied.
                if ((fieldValue == null) || !(fieldValue instanceof DataClass)) {
                    formInitialValues.put(fieldName, fieldValue);
                }
            }
            theForm.setValues(formInitialValues);
        }

        theForm.addSubmitValuesHandler(new SubmitValuesHandler() {

            @Override
            public void onSubmitValues(SubmitValuesEvent event) {
                // The submit path applies the same validation as canSelect before calling
                // doSelect.
                if (!canSelect()) {
                    return;
                }
                doSelect();
            }
        });

        HLayout hl = new HLayout();
        hl.setMargin(10);
        hl.setAutoHeight();
        hl.addMember(theForm);
        addItem(hl);
    }

    /**
     * Appele par le constructeur pour initialisation du formulaire
     */
    protected abstract void doInitForm();

    protected Map<String, Object> getProperties() {
        return theForm.getValues();
    }

    @Override
    protected boolean canSelect() {
        return theForm.validate();
    }

    @Override
    protected void doSelect() {
        if (callback != null) {
            callback.execute(getProperties());
        }
        // Ends by marking the window for destruction rather than delegating to the base doSelect.
        markForDestroy();
    }

    public CXDynamicForm getForm() {
        return theForm;
    }
}
