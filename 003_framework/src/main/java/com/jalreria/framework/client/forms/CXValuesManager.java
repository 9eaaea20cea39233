package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.EditorExitEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorExitHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension of a values manager for handling actions on data generically managed.
 */
public class CXValuesManager extends ValuesManager {
	/**
	 * Both maps are created together on the first trigger registration; triggerOnChange marks
	 * fields that already have handlers.
	 */
	private Map<String, Boolean> triggerOnChange;
	private Map<String, Object> triggerOldValues;

	public CXValuesManager() {
		super();
	}

	public CXValuesManager(DataSource dataSource) {
		this();
		if (dataSource != null) {
			setDataSource(dataSource);
		}
	}

	/**
	 * Cancel creation operation by deleting all forms temporarily uploaded files.<br />
	 * Useful for a window/popup for data manipulation.
	 */
	public void cancelSaisie() {
		// Every member form must be a CXDynamicForm, otherwise the cast throws ClassCastException.
		for (DynamicForm theForm : getMembers()) {
			((CXDynamicForm) theForm).deleteTemporaryUploads();
		}
	}

	/**
	 * Disable a field of the forms linked to this manager (like disableField from CXDynamicForm)
	 * 
	 * @param fieldName name of the field to disable
	 */
	public void disableField(String fieldName) {
		FormItem formItem = this.getItem(fieldName);
		if (formItem != null) {
			CXDynamicForm.disableField(formItem);
		}
	}

	/**
	 * Enable a field of the forms linked to this manager (like enableField from CXDynamicForm)
	 * 
	 * @param fieldName name of the field to enable
	 */
	public void enableField(String fieldName) {
		FormItem formItem = this.getItem(fieldName);
		if (formItem != null) {
			CXDynamicForm.enableField(formItem);
		}
	}

	/**
	 * Disable fields on all forms linked to this manager (like disableValues from CXDynamicForm but for all forms at once)<br />
	 * 
	 * @param disabledValues fields to disable
	 */
	public void disableValues(Collection<String> disabledValues) {
		if (disabledValues == null || disabledValues.isEmpty()) {
			return;
		}
		// Values are remembered before the forms are changed and reset afterwards, so disabling
		// fields does not leave edits in the values.
		rememberValues();
		for (DynamicForm theForm : getMembers()) {
			((CXDynamicForm) theForm).disableValues(disabledValues);
		}
		resetValues();
	}

	/**
	 * Shortcut for getValue(fieldName) converted to a Record[] collection
	 * 
	 * @param fieldName
	 * @return converted JavaScriptObject as Record[] collection
	 */
	public Record[] getValueAsRecordArray(String fieldName) {
		// Returns null when the field has no value; otherwise the value must be a
		// JavaScriptObject.
		if (this.getValue(fieldName) == null) {
			return null;
		}
		JavaScriptObject jsoData = (JavaScriptObject) this.getValue(fieldName);
		return Record.convertToRecordArray(jsoData);
	}

	/**
	 * Show field
	 * 
	 * @param fieldName name of the field to show
	 */
	public void showField(String fieldName) {
		FormItem formItem = this.getItem(fieldName);
		if (formItem == null) {
			return;
		}
		formItem.show();
	}

	/**
	 * Hide field
	 * 
	 * @param fieldName name of the field to hide
	 */
	public void hideField(String fieldName) {
		FormItem formItem = this.getItem(fieldName);
		if (formItem == null) {
			return;
		}
		formItem.hide();
	}

	/**
	 * Add a trigger on change on the given property
	 * 
	 * @param onChangeProperty property name to trigger, looking up in the datasource if needed
	 */
	public void addTriggerOnChange(String onChangeProperty) {
		// Triggers need the RPC data source both to map property names and to recalculate on the
		// server.
		if (!(this.getDataSource() instanceof CxfGwtRpcDataSource)) {
			return;
		}
		final CxfGwtRpcDataSource theDS = (CxfGwtRpcDataSource) this.getDataSource();
		String onChangeAttribute = theDS.propertyToFieldName(onChangeProperty);
		FormItem formItem = this.getItem(onChangeAttribute);
		// If a nested property such as "a.b" has no item, the trigger falls back to its root
		// property "a".
		if (formItem == null && onChangeProperty.indexOf(".") != -1) {
			onChangeProperty = onChangeProperty.substring(0, onChangeProperty.indexOf("."));
			onChangeAttribute = theDS.propertyToFieldName(onChangeProperty);
			formItem = this.getItem(onChangeAttribute);
		}
		if (formItem != null) {
			final String propertyChanged = onChangeProperty;
			if (this.triggerOnChange == null) {
				this.triggerOnChange = new HashMap<String, Boolean>();
				this.triggerOldValues = new HashMap<String, Object>();
			}
			// Handlers are added only once per field, so registering the same property again does
			// not cause repeated recalculation.
			if (Boolean.TRUE.equals(this.triggerOnChange.get(onChangeAttribute))) {
				return;
			}
			// These items fire a changed event for each finished selection, so their changes
			// recalculate right away; other items are compared between entering and leaving the
			// editor.
			if (formItem instanceof CXSelectItem ||
					formItem instanceof CXComboBoxItem ||
					formItem instanceof CXDateItem ||
					formItem instanceof CXDateTimeItem ||
					formItem instanceof CXSpinnerItem ||
					formItem instanceof CXSliderItem) {
				formItem.addChangedHandler(new ChangedHandler() {
					@Override
					public void onChanged(ChangedEvent event) {
						recalculateRelatedFields(propertyChanged);
					}
				});
			} else {
				formItem.addEditorEnterHandler(new EditorEnterHandler() {
					@Override
					public void onEditorEnter(EditorEnterEvent event) {
						String changedFieldName = event.getItem().getName();
						// The value on entering the editor is stored so the exit handler can tell
						// whether it actually changed.
						CXValuesManager.this.triggerOldValues.put(changedFieldName, getValue(changedFieldName));
					}
				});
				formItem.addEditorExitHandler(new EditorExitHandler() {
					@Override
					public void onEditorExit(EditorExitEvent event) {
						String changedFieldName = event.getItem().getName();
						if (event.getItem() instanceof CXDoubleItem) {
							// If set to change on blur, always recalculate
							if (((CXDoubleItem) event.getItem()).isChangedOnBlur()) {
								recalculateRelatedFields(propertyChanged);
							}
						} else {
							// If value changed, recalculate
							if (!CxfClientUtils.isEqual(CXValuesManager.this.triggerOldValues.get(changedFieldName), getValue(changedFieldName))) {
								recalculateRelatedFields(propertyChanged);
							}
						}
					}
				});
			}
			this.triggerOnChange.put(onChangeAttribute, Boolean.TRUE);
		}
	}

	/**
	 * Trigger an onChange for the given attribute
	 * 
	 * @param attribute name of the property to trigger change
	 */
	public void triggerOnChange(String attribute) {
		// Only attributes already registered through addTriggerOnChange are recalculated; others
		// are ignored.
		if (this.triggerOnChange == null) {
			return;
		}
		if (!Boolean.TRUE.equals(this.triggerOnChange.get(attribute))) {
			return;
		}
		if (!(this.getDataSource() instanceof CxfGwtRpcDataSource)) {
			return;
		}
		CxfGwtRpcDataSource theDS = (CxfGwtRpcDataSource) this.getDataSource();
		String onChangeProperty = theDS.fieldNameToProperty(attribute);
		recalculateRelatedFields(onChangeProperty);
	}

	/**
	 * The server recalculates dependent fields for this manager, using the changed property as the
	 * "onPropertyChanged" parameter.
	 */
	protected void recalculateRelatedFields(String onChangeProperty) {
		if (!(this.getDataSource() instanceof CxfGwtRpcDataSource)) {
			return;
		}
		CxfGwtRpcDataSource theDS = (CxfGwtRpcDataSource) this.getDataSource();
		theDS.calculFieldsOnServer(this, "onPropertyChanged=" + onChangeProperty, null);
	}
}
