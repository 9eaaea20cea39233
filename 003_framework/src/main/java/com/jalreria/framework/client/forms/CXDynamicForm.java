/*
 * A DynamicForm subclass that works in one of three modes: entry, view or search. setFields
 * applies the mode to items before handing them to the base form. Fields the data source marks
 * hidden become static text, view mode disables every item, and entry mode disables the data
 * source's read-only fields. The static disableField and enableField switch an item's read-only
 * look by item type, and items implementing ICXItem handle this themselves. Static factories build
 * image upload forms, object-name combo boxes and filter builders. destroy is deferred when upload
 * or CKEditor items are present.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.business.CxfObjectNamesDS;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.ColorPickerItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.RichTextItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.SliderItem;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CXDynamicForm extends DynamicForm {

	/**
	 * The three values cxMode can take. Any value other than MODE_VIEW or MODE_SAISIE gets neither
	 * disabling pass in setFields.
	 */
	public final static int MODE_SAISIE = 0;
	public final static int MODE_VIEW = 1;
	public final static int MODE_SEARCH = 2;

	private int cxMode;

	public final static int SIZE_FORMTITLE_FIELD = 75;

	public CXDynamicForm() {
		super();

		setRequiredTitleSuffix("");
		setTitleSuffix("");
		setTitleWidth(CXDynamicForm.SIZE_FORMTITLE_FIELD);
		setTitleWidth(1);
		setTitleOrientation(TitleOrientation.LEFT);
		setTitleAlign(Alignment.LEFT);
		setBrowserSpellCheck(false);
		setAutoFocus(true);
		setSaveOnEnter(true);
		cxMode = MODE_SAISIE;
		setID(SC.generateID("form"));

		setShowInlineErrors(true);
		setOverflow(Overflow.VISIBLE);
		setAutoHeight();
		setPadding(0);
		setCellPadding(2);
	}

	public CXDynamicForm(DataSource dataSource, ValuesManager vm) {
		this(dataSource, vm, MODE_SAISIE);
	}

	public CXDynamicForm(int mode) {
		this();

		this.cxMode = mode;
	}

	public CXDynamicForm(DataSource dataSource, int mode) {
		this();

		setDataSource(dataSource);
		setUseAllDataSourceFields(false);

		this.cxMode = mode;
	}

	public CXDynamicForm(DataSource dataSource, ValuesManager vm, int mode) {
		this();

		setDataSource(dataSource);
		setUseAllDataSourceFields(false);
		setValuesManager(vm);

		this.cxMode = mode;
	}

	/**
	 * View and search forms report failure without running any validator, so only an entry-mode
	 * form can pass validation.
	 */
	@Override
	public boolean validate() {
		if (cxMode == MODE_VIEW) {
			return false;
		}

		if (cxMode == MODE_SEARCH) {
			return false;
		}

		return super.validate();
	}

	public void setFields(FormItem... fields) {

		// The replacement static text item keeps only the title, title visibility and colSpan of
		// the item it replaces. The array is changed in place, so the caller's array also holds
		// the replacements.
		if (getDataSource() != null && getDataSource() instanceof CxfGwtRpcDataSource) {
			Set<String> hiddenFields = ((CxfGwtRpcDataSource) getDataSource()).getHiddenFields();
			if (hiddenFields.size() > 0) {
				for (int i = 0; i < fields.length; i++) {
					FormItem formItem = fields[i];
					if (hiddenFields.contains(formItem.getName())) {
						CXStaticTextItem staticTextItem = new CXStaticTextItem();
						staticTextItem.setShowTitle(formItem.getShowTitle());
						staticTextItem.setTitle(formItem.getTitle());
						if (formItem.getAttributeAsObject("colSpan") != null) {
							staticTextItem.setColSpan(formItem.getAttributeAsInt("colSpan").intValue());
						}
						fields[i] = staticTextItem;
					}
				}
			}
		}

		// Disabling happens before super.setFields so the items are already configured when the
		// form takes them. Search mode skips both branches and leaves every item editable.
		if (cxMode == MODE_VIEW) {
			for (FormItem field : fields) {
				disableField(field);
			}
		} else if (cxMode == MODE_SAISIE && (getDataSource() != null && getDataSource() instanceof CxfGwtRpcDataSource)) {
			Set<String> readOnlyFields = ((CxfGwtRpcDataSource) getDataSource()).getReadOnlyFields();
			if (readOnlyFields.size() > 0) {
				for (FormItem formItem : fields) {
					if (readOnlyFields.contains(formItem.getName())) {
						disableField(formItem);
					}
				}
			}
		}
		super.setFields(fields);

		// Only a created form with a ValuesManager is resynchronized, so the manager picks up the
		// new items.
		if (isCreated() && getValuesManager() != null) {
			getValuesManager().synchronizeMembers();
		}
	}


	public void setFields(List<FormItem> fields) {
		FormItem[] allFields = new FormItem[fields.size()];
		for (int i = 0; i < allFields.length; i++) {
			allFields[i] = fields.get(i);
		}
		setFields(allFields);
	}

	/**
	 * Old and new items are joined and sent through setFields, so the hidden, read-only and mode
	 * rules run again on the old items too. With 3 old and 2 new items, index 3 receives
	 * newFields[0].
	 */
	public void addFields(FormItem... newFields) {

		FormItem[] oldFields = this.getFields();
		FormItem[] allFields = new FormItem[oldFields.length + newFields.length];

		for (int i = 0; i < allFields.length; i++) {
			if (i < oldFields.length) {
				allFields[i] = oldFields[i];
			} else {
				allFields[i] = newFields[i - oldFields.length];
			}
		}
		this.setFields(allFields);
	}

	/**
	 * Redraw is requested only on a created, drawn form, while setInEditMode always requests it.
	 */
	public void setInViewMode() {
		cxMode = MODE_VIEW;

		for (FormItem field : getFields()) {
			disableField(field);
		}

		if (isCreated() && isDrawn()) {
			markForRedraw();
		}
	}

	public void setInEditMode() {
		cxMode = MODE_SAISIE;

		for (FormItem field : getFields()) {
			enableField(field);
		}

		markForRedraw();
	}

	/**
	 * Names with no matching item are skipped, and a null or empty collection does nothing.
	 */
	public void disableValues(Collection<String> disabledValues) {
		if (disabledValues == null || disabledValues.isEmpty()) {
			return;
		}

		for (String fieldName : disabledValues) {
			FormItem field = getField(fieldName);
			if (field != null) {
				disableField(field);
			}
		}
	}

	public void deleteTemporaryUploads() {
		for (FormItem field : getFields()) {
			if (field instanceof CXUploadItem) {
				((CXUploadItem) field).deleteTemporaryFile();
			}
		}
	}

	public int getMode() {
		return this.cxMode;
	}

	public boolean isInViewMode() {
		if (this.cxMode == MODE_VIEW) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInEditMode() {
		if (this.cxMode == MODE_SAISIE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInSearchMode() {
		if (this.cxMode == MODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Items implementing ICXItem handle their own view mode and skip everything below. Checkboxes
	 * keep their box style, and the readOnly attribute is set on every other item.
	 */
	public static void disableField(FormItem field) {

		if (field instanceof ICXItem) {
			((ICXItem) field).setInViewMode();
			return;
		}

		if (!(field instanceof CheckboxItem)) {
			field.setTextBoxStyle("cxTextItemInspect");
		}

		field.setAttribute("readOnly", true);

		// Canvas items other than sliders stay editable
		if (!(field instanceof CanvasItem) || field instanceof SliderItem) {
			field.setCanEdit(false);
			field.setDisableIconsOnReadOnly(false);
			field.setShowDisabled(false);
		}

		// These types are disabled outright but with showDisabled off, so they do not look greyed.
		// Select and combo items also lose their picker icon.
		if (field instanceof SelectItem || field instanceof ComboBoxItem || field instanceof RichTextItem) {
			field.setDisabled(true);
			field.setShowDisabled(false);
			if (field instanceof SelectItem || field instanceof ComboBoxItem) {
				field.setShowPickerIcon(false);
			}
		} else if (field instanceof ColorPickerItem) {
			field.setDisabled(true);
			field.setShowDisabled(false);
			field.setDisableIconsOnReadOnly(true);
		}

		// Focus is removed for every item that reaches this point, so tabbing skips view-only
		// fields.
		field.setCanFocus(false);
	}

	public void hideField(String fieldName) {
		if (fieldName == null) {
			return;
		}
		FormItem field = getField(fieldName);
		if (field != null) {
			// isDrawn can be null, so both flags are checked before use. hide() is called only
			// when the form and the item are both drawn. Otherwise setVisible(false) takes effect
			// at the next draw.
			if (isDrawn() != null && isDrawn() && field.isDrawn() != null && field.isDrawn()) {
				field.hide();
			} else {
				field.setVisible(false);
			}
		}
	}

	public void showField(String fieldName) {
		if (fieldName == null) {
			return;
		}
		FormItem field = getField(fieldName);
		if (field != null) {
			// show() is used only when the form is drawn and the item is not. In every other case
			// setVisible(true) records the state.
			if (isDrawn() != null && isDrawn() && field.isDrawn() != null && !field.isDrawn()) {
				field.show();
			} else {
				field.setVisible(true);
			}
		}
	}

	public void enableField(String fieldName) {
		if (fieldName == null) {
			return;
		}
		FormItem field = this.getField(fieldName);
		if (field != null) {
			enableField(field);
		}
	}

	public void disableField(String fieldName) {
		if (fieldName == null) {
			return;
		}
		FormItem field = this.getField(fieldName);
		if (field != null) {
			disableField(field);
		}
	}

	/**
	 * Reverses disableField: CXTextItem gets back the "textItem" box style, other items get none,
	 * and ICXItem items delegate to setInEditMode.
	 */
	public static void enableField(FormItem field) {

		if (field instanceof ICXItem) {
			((ICXItem) field).setInEditMode();
			return;
		} else if (field instanceof CXTextItem) {
			field.setTextBoxStyle("textItem");
		} else {
			field.setTextBoxStyle(null);
		}

		field.setAttribute("readOnly", false);
		field.setCanEdit(true);

		// Undoes setDisabled only for these types, including those disabled by disableField, and
		// shows the picker icon again on select and combo fields.
		if (field instanceof SelectItem || field instanceof ComboBoxItem || field instanceof ColorPickerItem || field instanceof RadioGroupItem
				|| field instanceof CheckboxItem || field instanceof RichTextItem) {
			field.setDisabled(false);
			field.setShowDisabled(false);
			if (field instanceof SelectItem || field instanceof ComboBoxItem) {
				field.setShowPickerIcon(true);
			}
		}
		field.setCanFocus(true);
	}

	/**
	 * Context menus of canvas items are destroyed at once. Any upload or CKEditor item delays
	 * destruction to a deferred command, which first destroys the CKEditor items and then calls
	 * realDestroy.
	 */
	@Override
	public void destroy() {

		boolean deferredDestroy = false;

		for (final FormItem field : getFields()) {
			if (field instanceof CXUploadItem) {

				deferredDestroy = true;
			} else if (field instanceof CXCKEditorItem) {
				deferredDestroy = true;
			} else if (field instanceof CXCanvasItem) {

				Canvas canvas = ((CXCanvasItem) field).getCanvas();
				if (canvas.getContextMenu() != null) {
					canvas.getContextMenu().destroy();
				}
			}
		}

		if (deferredDestroy == false) {
			super.destroy();
		} else {
			// The item array is captured now because the form is still intact at this point.
			final FormItem[] deferredFields = getFields();
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					for (FormItem field : deferredFields) {
						if (field instanceof CXCKEditorItem) {

							((CXCKEditorItem) field).destroy();
						}
					}
					realDestroy();
				}
			});
		}
	}

	/**
	 * Lets the deferred command reach DynamicForm.destroy directly, bypassing the override above.
	 */
	public void realDestroy() {
		super.destroy();
	}

	public static FormItem createImageItem(final String objectName, final String fieldName, final String sexFieldName, final int mode, Record theRecord,
			int width) {

		String fieldValue = null;
		if (theRecord != null) {
			fieldValue = theRecord.getAttributeAsString(fieldName);
		}

		FormItem imageItem = null;
		// View mode shows a CXImageItem square of the given width built from the record value,
		// plus the sex field value when both exist. Other modes get an upload item that writes the
		// uploaded file name into fieldName, and that item is hidden in search mode.
		if (mode == MODE_VIEW) {
			String sexValue = null;
			if (sexFieldName != null && theRecord != null) {
				sexValue = theRecord.getAttributeAsString(sexFieldName);
			}

			imageItem = new CXImageItem(objectName, fieldValue, sexValue, width, width);
		} else {
			imageItem = new CXUploadItem(objectName, fieldValue, true, width, width) {
				@Override
				protected void uploadedFileName(String fileName) {
					getForm().setValue(fieldName, fileName);
				}
			};
			if (mode == CXDynamicForm.MODE_SEARCH) {
				imageItem.setVisible(false);
			}
		}
		return imageItem;
	}

	public static CXDynamicForm createImageForm(CxfGwtRpcDataSource ds, ValuesManager theVM, int mode, String fieldName, String sexFieldName, Record theRecord) {
		// Uses the data source's object name and a default width of 150.
		return CXDynamicForm.createImageForm(ds, theVM, mode, ds.getCxObjectName(), fieldName, sexFieldName, theRecord, 150);
	}

	public static CXDynamicForm createImageForm(CxfGwtRpcDataSource ds, ValuesManager theVM, int mode, String fieldName, String sexFieldName, Record theRecord, int width) {
		return createImageForm(ds, theVM, mode, ds.getCxObjectName(), fieldName, sexFieldName, theRecord, width);
	}

	public static CXDynamicForm createImageForm(CxfGwtRpcDataSource ds, ValuesManager theVM, int mode, String objectName, String fieldName, String sexFieldName,
			Record theRecord, int width) {

		CXDynamicForm formImage = new CXDynamicForm(ds, theVM, mode);

		formImage.setAutoFocus(false);
		formImage.setNumCols(1);
		formImage.setAutoWidth();

		// In search mode the form holds only the hidden value item, so no image or upload item is
		// built.
		if (mode == CXDynamicForm.MODE_SEARCH) {
			formImage.setFields(new HiddenItem(fieldName));
		} else {
			FormItem imageItem = CXDynamicForm.createImageItem(objectName, fieldName, sexFieldName, mode, theRecord, width);
			formImage.setFields(imageItem, new HiddenItem(fieldName));
		}

		return formImage;
	}

	public static CXComboBoxItem createSelectObjectNameItem(CxfGwtRpcDataSource ds, String fieldName) {
		CXComboBoxItem objectNameItem = new CXComboBoxItem(ds, fieldName);

		initSelectObjectNameItem(objectNameItem);

		return objectNameItem;
	}

	public static CXComboBoxItem createSelectObjectNameItem(String fieldName, String title) {
		CXComboBoxItem objectNameItem = new CXComboBoxItem(fieldName, title);

		initSelectObjectNameItem(objectNameItem);

		return objectNameItem;
	}

	/**
	 * The combo stores objectName, shows objectLabel, filters on both, sorts by label and uses
	 * translated column titles. cxMustChooseAValue is applied to every combo built here.
	 */
	private static void initSelectObjectNameItem(CXComboBoxItem objectNameItem) {
		objectNameItem.setOptionDataSource(new CxfObjectNamesDS());

		objectNameItem.setValueField("objectName");
		objectNameItem.setDisplayField("objectLabel");

		objectNameItem.setFilterFields("objectName", "objectLabel");
		objectNameItem.cxMustChooseAValue();

		objectNameItem.setPickListFields(new ListGridField("objectLabel", CxfTraductClient.getString("all.titre")), new ListGridField("objectName",
				CxfTraductClient.getString("all.objectName")));
		objectNameItem.setSortField("objectLabel");

		objectNameItem.setPickListWidth(400);
		objectNameItem.setPickListHeight(300);
	}

	/**
	 * The builder's data source and its field picker's data source both come from the same filter
	 * data source. The picker shows title and property columns, sorted by title.
	 */
	public static FilterBuilder createFilterBuilder(CxfGwtRpcDataSource objDS) {
		FilterBuilder filterBuilder = new FilterBuilder();

		filterBuilder.setDataSource(objDS.getFilterDS());
		filterBuilder.setAllowEmpty(true);

		CxfSelectFieldsDS selFields = new CxfSelectFieldsDS(objDS.getFilterDS(), objDS, new String[] { null });
		filterBuilder.setFieldDataSource(selFields);

		CXComboBoxItem selectFieldsItem = new CXComboBoxItem();
		selectFieldsItem.setOptionDataSource(selFields);
		ListGridField propertyListGridField = new ListGridField("selProperty", "Name");
		propertyListGridField.setShowHover(true);
		selectFieldsItem.setPickListFields(new ListGridField("title", "Title"), propertyListGridField);
		selectFieldsItem.setSortField("title");
		selectFieldsItem.setFilterFields("title", "selProperty");
		selectFieldsItem.setPickListWidth(400);
		selectFieldsItem.setPickListHeight(300);

		filterBuilder.setFieldPickerProperties(selectFieldsItem);

		return filterBuilder;
	}

	/**
	 * Points an existing builder at another data source. The field list is refreshed only when the
	 * field data source is a CxfSelectFieldsDS, as set by createFilterBuilder.
	 */
	public static void setFilterBuilderDS(FilterBuilder filterBuilder, CxfGwtRpcDataSource objDS) {
		filterBuilder.setDataSource(objDS.getFilterDS());
		if (filterBuilder.getFieldDataSource() != null && filterBuilder.getFieldDataSource() instanceof CxfSelectFieldsDS) {
			((CxfSelectFieldsDS) filterBuilder.getFieldDataSource()).setData(objDS.getFilterDS(), objDS, new String[] { null });
		}
	}

	/**
	 * Left text alignment is set last, so items needing other alignment, like CXDoubleItem, must
	 * override it after this call.
	 */
	public static void initCommonProperties(final FormItem formItem) {
		formItem.setWrapTitle(false);
		formItem.setAlign(Alignment.LEFT);
		formItem.setVAlign(VerticalAlignment.TOP);

		formItem.setTitleAlign(Alignment.LEFT);
		formItem.setTitleVAlign(VerticalAlignment.TOP);

		formItem.setTitleStyle("cxFormTitle");
		formItem.setIconVAlign(VerticalAlignment.TOP);
		formItem.setBrowserSpellCheck(false);
		formItem.setTextAlign(Alignment.LEFT);
	}
}
