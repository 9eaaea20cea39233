/*
 * Asks how many copies of a record to make. When more than one is asked for, it lets the user edit
 * per-property values, first proposed by the server, before the data source duplicates the record.
 * The constructor builds a spinner form and an editable grid that starts hidden, then
 * asynchronously loads the proposed values into the grid. doSelect validates the count. A count of
 * 1 goes straight to the callback, while a larger count goes through doDuplicate, which collects
 * each row's edited value, calls duplicate, then reports the count and closes. The data source is
 * cast to CxfGenericGwtRpcDataSource in both the load and the duplicate call.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IIntegerCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Visibility;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Window to get the number of duplicated records<br/>
 * A simple window with a form<br/>
 * When success, call the callback with the number of duplicates ({@link IIntegerCallback})
 */
public class WinExecuteDuplicates extends WinSelect {
    // Constants
	private static final String INT_VALUE = "intValue";
    // Attributes
    private CXDynamicForm form;
    /**
     * Receives the chosen count. For a count of 1 it is called without any server call here. For
     * more, it is called only after duplicate completes.
     */
    private final IIntegerCallback callback;
    /**
     * Cast to CxfGenericGwtRpcDataSource wherever server calls are made, and also used to look up
     * field titles.
     */
    private CxfGwtRpcDataSource laDS; 
    private final Record record;
    private CXListGrid initValuesList;
    /**
     * Constructor
     *
     * @param callback the callback to execute upon success (param is the number of duplices : integer)
     */
    public WinExecuteDuplicates(final CxfGwtRpcDataSource laDS, final Record record, final IIntegerCallback callback) {
        super(null, 500, 300);
        this.record = record;
        this.callback = callback;
        this.laDS = laDS;
        setTitle(CxfTraductClient.getString("winDuplicate.title"));

        // Spinner of the number of duplicates
        final CXSpinnerItem integerItem =
            new CXSpinnerItem(INT_VALUE, CxfTraductClient.getString("winDuplicate.nombreDuplicates"));

        integerItem.setRequired(true);
        // Default 1, with a minimum of 1 enforced both by the spinner and by the integer
        // validator.
        integerItem.setDefaultValue(Integer.valueOf(1));
        integerItem.setSelectOnFocus(true);
        integerItem.setValidators(new Validator[]{new CXValidatorInteger(Integer.valueOf(1))});
        integerItem.setMin(Integer.valueOf(1));
        // On the change of the value, show init values field, if more than one duplicate is asked
        integerItem.addChangedHandler(new ChangedHandler() {
            @Override
            public void onChanged(ChangedEvent event) {
                // form is assigned later in the constructor, before any user change can fire this
                // handler. A value of 3 shows the grid and a value of 1 hides it.
                if (form.getValue(INT_VALUE) == null) {
                    return;
                }
                Integer nbDuplications = (Integer) form.getValue(INT_VALUE);
                initValuesList.setVisibility(nbDuplications > 1 ? Visibility.VISIBLE : Visibility.HIDDEN);
            }
        });
        // Form of the Spinner
        form = new CXDynamicForm();
        form.setWidth(150);
        form.setMargin(10);
        form.setAlign(Alignment.CENTER);
        form.setLayoutAlign(Alignment.CENTER);
        form.addSubmitValuesHandler(new SubmitValuesHandler() {
            @Override
            public void onSubmitValues(final SubmitValuesEvent event) {
                doSelect();
            }
        });
        form.setNumCols(2);
        form.setFields(integerItem);

        addItem(form);
        // List Grid for init change by duplications
        initValuesList = new CXListGrid(400, 200);
        initValuesList.setCanEdit(true);
        initValuesList.setAlwaysShowEditors(true);
        initValuesList.setAlign(Alignment.CENTER);
        initValuesList.setLayoutAlign(Alignment.CENTER);
        initValuesList.setFields(new ListGridField[]{new CXTextListField("property", CxfTraductClient.getString("all.property"), 100, false, false),
            new CXTextListField("title", CxfTraductClient.getString("all.fieldName"), 100, false), new CXTextListField("value", CxfTraductClient.getString("all.value"))
        });
        // Hidden at first because the default count is 1.
        initValuesList.setVisibility(Visibility.HIDDEN);
        addItem(initValuesList);
        // Load the liste of next change duplications values
        ((CxfGenericGwtRpcDataSource)laDS).getNextDuplicateValues(record, new CxfAsyncCallback<Map<String, String>>() {

			@Override
			protected void doOnSuccess(Map<String, String> result) {
				// A null result leaves the grid empty. doDuplicate then sends an empty value map.
				if (result == null) {
					return;
				}
				// Each map entry becomes one row holding the property key, its field title and the
				// proposed value, which the user may edit.
				for (String property : result.keySet()) {
					ListGridRecord newRec = new ListGridRecord();
					newRec.setAttribute("property", property);
		            newRec.setAttribute("title", laDS.getCxFieldTitleForProperty(property));
		            newRec.setAttribute("value", result.get(property));
		            initValuesList.addData(newRec);
				}
			}
            
		} );
    }

    /**
     * Do duplicate
     */
    @Override
    protected void doSelect() {
        // If validation fails, the window stays open.
        if (!form.validate()) {
            return;
        }
        Integer nbDuplications = (Integer) form.getValue(INT_VALUE);
        // Only 1 can reach this branch because of the minimum. The callback gets 1 and the window
        // closes with no duplicate call.
        if (nbDuplications <= 1) {
            callback.execute(nbDuplications);
            destroy();
            return;
        }
        doDuplicate(nbDuplications);
    }
    /**
     * Do the duplicate for nbDuplications values
     * @param nbDuplications the number of duplicates to create
     */
    private void doDuplicate(final Integer nbDuplications) {
        // Every grid row must have a property and a non-blank value before anything is sent.
        int nbRows = initValuesList.getRecordList().getLength();
        Map<String, String> nextDuplicateValues = new HashMap<String, String>();
        for (int i = 0; i < nbRows; i++) {
            String property = initValuesList.getRecord(i).getAttribute("property");
            // A blank property stops the whole duplication and names the property column in the
            // message.
            if (property == null || property.trim().length() == 0) {
                // We must have a property tu set a value
                CxfClientUtils.sayRequiredFields(initValuesList.getField("property").getTitle());
                return;
            }
            // The value is read from the row's edited cell. For example, with rows code→"A-002"
            // and ref→"", the check fails on the second row, the value column is reported and
            // nothing is sent.
            String editValue = (String) initValuesList.getEditedCell(i, "value");
            if (editValue == null || editValue.trim().length() == 0) {
                // We must have a value to set a property value
                CxfClientUtils.sayRequiredFields(initValuesList.getField("value").getTitle());
                return;
            }
            // Keyed by property, so if two rows share a property, the later row's value wins.
            nextDuplicateValues.put(property, editValue);
        }
        ((CxfGenericGwtRpcDataSource)laDS).duplicate(record, nbDuplications, nextDuplicateValues, new IVoidCallback() {
			
			@Override
			public void execute() {
				// Runs only once the server call has completed. The count is reported, then the
				// window is destroyed.
				callback.execute(nbDuplications);
                destroy();
			}
		});
    }
}
