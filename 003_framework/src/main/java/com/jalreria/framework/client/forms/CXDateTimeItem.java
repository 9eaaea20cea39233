/*
 * Composite date-and-time input: a canvas item holding an inner CXDynamicForm with a
 * CXDateItemForDateTime and a CXTimeItem, both built in the init handler. The show-value handler
 * pushes the stored Date into both parts. Blurs and the date-time dialog call updateValue, which
 * merges the parts and stores the result on this item. When linked field names are set,
 * updateValue also adjusts a paired start or end field and a duration field, in the outer form or
 * its ValuesManager. The parts stay null until the init handler runs, so updateValue and the mode
 * setters check for them. mode is kept in a field so that the inner form is created in the right
 * mode.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.FocusEvent;
import com.smartgwt.client.widgets.form.fields.events.FocusHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.fields.events.ShowValueEvent;
import com.smartgwt.client.widgets.form.fields.events.ShowValueHandler;

import java.util.Date;

/**
 * Control of type Date and Time Allow to enter (with a form) date AND time
 *
 */
public class CXDateTimeItem extends CanvasItem implements ICXItem {
    // 0 = edit mode, 1 = view mode
    private int mode = 0;
    /**
     * Null until the init handler runs. Named after this item with the "_D" suffix, which
     * updateValue and the focus handler use to reach it in the inner form.
     */
    private CXDateItem datePart;
    private CXTimeItem timePart;
    /**
     * Previous start value, set from shown values and after each store. onChangeStartField uses it
     * to shift the end by the old span, and a linked end item sets it through cxSetLastDateTime.
     */
    private Date lastStartDate = null;
    // for add endDate=startDate+30 minutes
    private String endDateFieldName;
    /**
     * Setting endDateFieldName makes this item a start that drives that end; setting
     * startDateFieldName makes it an end that drives that start. If both are set, updateValue
     * takes only the end role.
     */
    private String startDateFieldName;
    /**
     * Field that receives the gap between start and end as computed by
     * CxfClientDateUtils.getDifference; it is set to 0.00 when this value is cleared.
     */
    private String dureeMinutesFieldName;

    public CXDateTimeItem() {
        super();
        doInit();
    }

    public CXDateTimeItem(String name, String title) {
        super(name, title);
        doInit();
    }

    public CXDateTimeItem(CxfGwtRpcDataSource ds, String fieldName) {
        this(ds, fieldName, (String) null);
    }

    public CXDateTimeItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
        this(ds, fieldName, (String) null);
        // Set after doInit, so it replaces the default width of 151.
        setWidth(width);
    }

    public CXDateTimeItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
        DataSourceField dsField = ds.getField(fieldName);
        setName(dsField.getName());
        setTitle(ds.getCxFieldTitle(fieldName));
        setRequired(dsField.getRequired());
        if (colSpan != null && colSpan.length() > 0) {
            setColSpan(colSpan);
        }
        doInit();
    }

    protected void doInit() {
        CXDynamicForm.initCommonProperties(this);
        setWidth(151);// date part + time part
        setCellStyle("cx-canvasWithFormItem");
        // Makes this canvas item's own value part of the form's values, since its editors live in
        // a separate inner form.
        setShouldSaveValue(true);
        setAutoDestroy(true);
        // On default value, format
        addShowValueHandler(new ShowValueHandler() {
            public void onShowValue(ShowValueEvent event) {
                // A null value clears both parts and forgets the last start. Values that are not a
                // Date are ignored.
                if (event.getDataValue() == null) {
                    datePart.setValue((String) null);
                    timePart.setValue((String) null);
                    lastStartDate = null;
                } else {
                    // GWT : To be on a Date type
                    if (event.getDataValue() instanceof Date) {
                        Date initialValue = (Date) event.getDataValue();
                        datePart.setValue(initialValue);
                        timePart.setValue(initialValue);
                        lastStartDate = initialValue; // keep the date
                    }
                }
            }
        });

        setInitHandler(new FormItemInitHandler() {
            public void onInit(final FormItem item) {
                // Create and configure the sub-form
                CXDynamicForm innerForm = new CXDynamicForm(mode);
                innerForm.setWidth(131);
                innerForm.setAutoFocus(false);
                innerForm.setNumCols(2);
                innerForm.setMargin(0);
                innerForm.setPadding(0);
                // Create and configure the two items

                datePart = new CXDateItemForDateTime(getName() + "_D", "") {
                    @Override
                    public void onDateTimeChanged() {
                        // The dialog returns date and time together, so the time part is refreshed
                        // before the merge.
                        timePart.setValue(datePart.getValueAsDate());
                        CXDateTimeItem.this.updateValue(item, true);
                    }
                }; // add _D to incorporate the date
                datePart.setShowTitle(false);
                datePart.setSelectOnFocus(true);
                timePart = new CXTimeItem(getName() + "_T"); // add _T to incorporate the time
                timePart.setShowTitle(false);
                // Blur handlers are wired in every mode and write back only in edit mode, so an
                // item drawn in view mode and later put in edit mode still stores its edits.
                datePart.addBlurHandler(new BlurHandler() {
                    public void onBlur(BlurEvent event) {
                        if (mode == 0) {
                            updateValue(item, true);
                        }
                    }
                });
                timePart.addBlurHandler(new BlurHandler() {
                    public void onBlur(BlurEvent event) {
                        if (mode == 0) {
                            updateValue(item, false);
                        }
                    }
                });
                // No time on a searchForm
                if (item.getForm() instanceof CXDynamicForm) {
                    CXDynamicForm outerForm = (CXDynamicForm) item.getForm();
                    if (outerForm.isInSearchMode()) {
                        timePart.setVisible(false);
                    }
                }
                innerForm.setFields(datePart, timePart);
                setCanvas(innerForm);
            }
        });
        // To add the focus in the datePart control
        addFocusHandler(new FocusHandler() {
            public void onFocus(FocusEvent event) {
                // Passes focus from the canvas item to the date editor by its "_D" name.
                datePart.getForm().focusInItem(getName() + "_D");
            }
        });
    }

    /**
     * To update the value in the canvas item when it changes in a part
     *
     * @param item     item to update
     * @param fromDate if the update comes from the datePart
     */
    private void updateValue(FormItem item, boolean fromDate) {
        // Called before the init handler has built the parts; there is nothing to merge yet.
        if (datePart == null || timePart == null) {
            return;
        }
        try {
            Date newDate = null;
            CanvasItem dtItem = (CanvasItem) item;
            DynamicForm innerDynamicForm = (DynamicForm) dtItem.getCanvas();
            innerDynamicForm.clearFieldErrors(getName() + "_D", true);
            // With an empty date part, newDate stays null, so the stored value is cleared even if
            // a time is entered.
            if (datePart.getValue() != null) {
                if (fromDate) {
                    newDate = (Date) datePart.getValue();
                    // From the date side, an empty time part takes the date itself. Otherwise, the
                    // result of CxfClientDateUtils.getDate over date and time is written back to
                    // the time part.
                    if (timePart.getValue() == null) {
                        innerDynamicForm.setValue(getName() + "_T", newDate);
                    } else {
                        newDate = CxfClientDateUtils.getDate((Date) datePart.getValue(), (Date) timePart.getValue());
                        innerDynamicForm.setValue(getName() + "_T", newDate);
                    }
                } else {// From Time
                    // From the time side, an empty time keeps the date part's value. A set time is
                    // merged with the date and written back to the date part.
                    if (timePart.getValue() == null) {
                        newDate = (Date) datePart.getValue();
                    } else {
                        newDate = CxfClientDateUtils.getDate((Date) datePart.getValue(), (Date) timePart.getValue());
                        innerDynamicForm.setValue(getName() + "_D", newDate);
                    }
                }
            }
            if (newDate == null) {
                dtItem.storeValue(newDate);
                // A cleared value also zeroes the duration field. This goes through the
                // ValuesManager when the form has one, so fields in its other forms are reached.
                if (dureeMinutesFieldName != null && getForm() != null) {
                	if (getForm().getValuesManager() != null) {
                		getForm().getValuesManager().setValue(dureeMinutesFieldName, 0.00);
                	} else {
                		getForm().setValue(dureeMinutesFieldName, 0.00);
                	}
                }
            } else {
                // GWT : to be on a Date type for dtItem.
                dtItem.storeValue(JSOHelper.convertToJavaScriptDate(newDate));
                // ONLY WITH END
                if (startDateFieldName != null) {
                    onChangeEndField(newDate);
                } else if (endDateFieldName != null) {
                    onChangeStartField(newDate);
                }
                // Updated only after the linked field is adjusted, since onChangeStartField reads
                // the previous start to keep the span.
                lastStartDate = newDate;
            }
        } catch (Exception e) {
            // Any exception during the merge or the linked updates is reported through
            // CxfClientUtils.say instead of propagating.
            CxfClientUtils.say("DateTime updateValue error : " + e.getMessage());
        }
    }

    /**
     * Lets a linked end item tell this start item its new start, so the next change here measures
     * the span from it.
     */
    public void cxSetLastDateTime(Date lastDate) {
        lastStartDate = lastDate;
    }


    /**
     * Fluent setters for chaining at construction. They must be set before the user edits, as
     * updateValue reads them on each change.
     */
    public CXDateTimeItem cxSetEndDateTime(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
        return this;
    }

    public CXDateTimeItem cxSetStartDateTime(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
        return this;
    }

    public CXDateTimeItem cxSetDureeMinutes(String dureeMinutesFieldName) {
        this.dureeMinutesFieldName = dureeMinutesFieldName;
        return this;
    }

    /**
     * This method updates the CXDateItem (endDate) fields in the current CXDynamicForm.
     *
     * @param newDate the new dateTime picked to check and update if endDateTime
     */
    private void onChangeStartField(Date newDate) {
        if (newDate == null) {
            return;
        }
        if (getForm() == null) {
            return;
        }
        // Without a ValuesManager, the linked fields are read and written on this form; otherwise
        // through the ValuesManager, with the same rules in both branches.
        if (getForm().getValuesManager() == null) {
            // An empty end becomes the start plus 30 minutes.
            if (getForm().getValue(endDateFieldName) == null) {
                getForm().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, 30));
            } else {
                Date endDate = (Date) getForm().getValue(endDateFieldName);
                // With no previous start, the end moves to the start plus 30 only when it falls
                // before the new start; otherwise it stays.
                if (lastStartDate == null) {
                    if (endDate.before(newDate)) {
                        getForm().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, 30));
                    }
                } else {
                    // getDifference feeds addMinutes, so the end keeps the old span: from start
                    // 10:00 and end 11:30, a new start of 14:00 gives an end of 15:30.
                    getForm().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, CxfClientDateUtils.getDifference(lastStartDate, endDate)));
                }
            }
            if (dureeMinutesFieldName != null) {
                // Duration is recomputed from the new start to the end as it now stands.
                getForm().setValue(dureeMinutesFieldName, CxfClientDateUtils.getDifference(newDate, (Date) getForm().getValue(endDateFieldName)));
            }
        } else {
            if (getForm().getValuesManager().getValue(endDateFieldName) == null) {
                getForm().getValuesManager().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, 30));
            } else {
                Date endDate = (Date) getForm().getValuesManager().getValue(endDateFieldName);
                if (lastStartDate == null) {
                    if (endDate.before(newDate)) {
                        getForm().getValuesManager().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, 30));
                    }
                } else {
                    getForm().getValuesManager().setValue(endDateFieldName, CxfClientDateUtils.addMinutes(newDate, CxfClientDateUtils.getDifference(lastStartDate, endDate)));
                }
            }
            if (dureeMinutesFieldName != null) {
                getForm().getValuesManager().setValue(dureeMinutesFieldName, CxfClientDateUtils.getDifference(newDate, (Date) getForm().getValuesManager().getValue(endDateFieldName)));
            }
        }
    }

    /**
     * This method updates the CXDateItem (startDate) fields in the current CXDynamicForm.
     *
     * @param newDate the new dateTime picked to check and update if endDateTime
     */
    private void onChangeEndField(Date newDate) {
        if (newDate == null) {
            return;
        }
        if (getForm() == null) {
            return;
        }
        if (getForm().getValuesManager() == null) {
            // An empty start is set to this end, and a start after the new end is pulled back to
            // it; an earlier start is left alone.
            if (getForm().getValue(startDateFieldName) == null) {
                getForm().setValue(startDateFieldName, newDate);
                // The start item's lastStartDate is synced so its next change keeps the span to
                // this end. The cast expects that item to be a CXDateTimeItem.
                if (getForm().getItem(startDateFieldName) != null) {
                    ((CXDateTimeItem) getForm().getItem(startDateFieldName)).cxSetLastDateTime(newDate);
                }
            } else {
                if (newDate.before((Date) getForm().getValue(startDateFieldName))) {
                    getForm().setValue(startDateFieldName, newDate);
                    if (getForm().getItem(startDateFieldName) != null) {
                        ((CXDateTimeItem) getForm().getItem(startDateFieldName)).cxSetLastDateTime(newDate);
                    }
                }
            }
            if (dureeMinutesFieldName != null) {
                // Duration is measured from the start as it now stands to the new end.
                getForm().setValue(dureeMinutesFieldName, CxfClientDateUtils.getDifference((Date) getForm().getValue(startDateFieldName), newDate));
            }
        } else {
            // Same rules, applied through the ValuesManager so the start field may live in another
            // form it manages.
            if (getForm().getValuesManager().getValue(startDateFieldName) == null) {
                getForm().getValuesManager().setValue(startDateFieldName, newDate);
                if (getForm().getValuesManager().getItem(startDateFieldName) != null) {
                    ((CXDateTimeItem) getForm().getValuesManager().getItem(startDateFieldName)).cxSetLastDateTime(newDate);
                }
            } else {
                if (newDate.before((Date) getForm().getValuesManager().getValue(startDateFieldName))) {
                    getForm().getValuesManager().setValue(startDateFieldName, newDate);
                    if (getForm().getValuesManager().getItem(startDateFieldName) != null) {
                        ((CXDateTimeItem) getForm().getValuesManager().getItem(startDateFieldName)).cxSetLastDateTime(newDate);
                    }
                }
            }
            if (dureeMinutesFieldName != null) {
                getForm().getValuesManager().setValue(dureeMinutesFieldName, CxfClientDateUtils.getDifference((Date) getForm().getValuesManager().getValue(startDateFieldName), newDate));
            }
        }
    }


    /**
     * Set the item in edit mode
     */
    @Override
    public void setInEditMode() {
        // Stored even before init, so the inner form is created in this mode and the blur handlers
        // follow it.
        mode = 0;
        if (datePart != null && timePart != null) {
            CXDynamicForm.enableField(datePart);
            CXDynamicForm.enableField(timePart);
        }
    }

    /**
     * Set the item in inspection mode
     */
    @Override
    public void setInViewMode() {
        // Once mode is 1, the blur handlers stop writing values back.
        mode = 1;
        // can be uninitialized at this stage
        if (datePart != null && timePart != null) {
            CXDynamicForm.disableField(datePart);
            CXDynamicForm.disableField(timePart);
        }
    }
}
