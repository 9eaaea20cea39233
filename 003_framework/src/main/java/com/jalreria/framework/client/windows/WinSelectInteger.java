/*
 * Small modal prompt that reads one whole number from a spinner and passes it to an integer
 * callback. An optional CXValidatorInteger both validates the value and sets the spinner's bounds.
 * Submitting the form and selecting both run doSelect, which validates before calling back.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.IIntegerCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.form.validator.Validator;

/**
 * Selection d'un entier simple
 */
public class WinSelectInteger extends WinSelect implements ClickHandler {

    private static final String INT_VALUE = "intValue";
    private final IIntegerCallback callback;
    private CXDynamicForm form;

    public WinSelectInteger(String titleKey, String labelKey, CXValidatorInteger validator, IIntegerCallback callback) {
        // Fixed 275 by 100 window; a null titleKey leaves the title unset.
        super(null, 275, 100);

        if (titleKey != null) {
            setTitle(CxfTraductClient.getString(titleKey));
        }

        this.callback = callback;

        CXSpinnerItem integerItem = new CXSpinnerItem(INT_VALUE, CxfTraductClient.getString(labelKey));
        integerItem.setRequired(true);
        // The spinner starts at 1 and is required, so a field the user empties fails validation.
        integerItem.setDefaultValue(1);
        integerItem.setSelectOnFocus(true);

        if (validator != null) {
            integerItem.setValidators(new Validator[]{validator});
            // The validator's min and max, when present, also become the spinner limits, so
            // stepping cannot go past what validation accepts.
            if (validator.hasMin()) {
                integerItem.setMin(validator.getMin());
            }
            if (validator.hasMax()) {
                integerItem.setMax(validator.getMax());
            }
        }

        form = new CXDynamicForm();
        form.setNumCols(2);
        form.setWidth(150);
        form.setFields(integerItem);
        form.setAlign(Alignment.CENTER);
        form.setLayoutAlign(Alignment.CENTER);
        form.setMargin(10);
        form.addSubmitValuesHandler(new SubmitValuesHandler() {

            @Override
            public void onSubmitValues(SubmitValuesEvent event) {
                // Submitting the form goes straight to doSelect, which is why doSelect runs its
                // own validation.
                doSelect();
            }
        });
        addItem(form);
    }

    @Override
    protected void doSelect() {
        if (!form.validate()) {
            return;
        }

        // The value is cast to Integer as the spinner stores it. The callback is called without a
        // null check, so one must be supplied.
        callback.execute((Integer) form.getValue(INT_VALUE));

        super.doSelect();
    }
    
}
