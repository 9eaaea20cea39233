/*
 * Numeric text field for floating-point values that shows numbers in the current locale's format
 * but keeps them as doubles. While the user types, transformInput rejects any keystroke that would
 * not read as a plain signed decimal. parseValue and getValue read the text back through the
 * locale NumberFormat, and formatValue renders stored values with the item's decimal pad. The text
 * at init and on each editor entry is saved in the "cxOldValue" attribute, and isChangedOnBlur
 * compares against it.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterEvent;
import com.smartgwt.client.widgets.form.fields.events.EditorEnterHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemInitHandler;
import com.smartgwt.client.widgets.form.validator.Validator;

public class CXDoubleItem extends CXTextItem implements FormItemValueFormatter, FormItemInputTransformer, FormItemValueParser {

	/**
	 * Read once, when the class loads, from the locale active then; transformInput uses both to
	 * turn locale text into Java decimal syntax.
	 */
	public static String thousandsSeparator = LocaleInfo.getCurrentLocale().getNumberConstants().groupingSeparator();
	public static String decimalSeparator = LocaleInfo.getCurrentLocale().getNumberConstants().decimalSeparator();

	public CXDoubleItem() {
		super();
		// Two decimals is the default whenever no data source field gives a pad.
		setDecimalPad(2);
		doInit();
	}

	public CXDoubleItem(String name, String title) {
		super(name, title);
		setDecimalPad(2);
		doInit();
	}

	public CXDoubleItem(String name, String title, boolean required) {
		this(name, title, required, null);
	}

	public CXDoubleItem(String name, String title, String colSpan) {
		this(name, title, false, colSpan);
	}

	public CXDoubleItem(String name, String title, boolean required, String colSpan) {
		this(name, title);
		setRequired(required);
		if (colSpan != null) {
			setColSpan(colSpan);
		}
	}

	/**
	 * The decimal pad comes from the data source field when it exists, otherwise 2. The title is
	 * always taken from the data source, even when the field is missing.
	 */
	public CXDoubleItem(CxfGwtRpcDataSource ds, String fieldName) {
		super();
		DataSourceField dsField = ds.getField(fieldName);
		if (dsField == null) {
			if (CxfClientLog.isLogEnabled()) {
				CxfClientLog.logDebug("CXTextItem.CXTextItem Field not found in datasource : " + fieldName);
			}
			setName(fieldName);
			setDecimalPad(2);
		} else {
			setName(dsField.getName());
			setDecimalPad(dsField.getDecimalPad());

		}
		setTitle(ds.getCxFieldTitle(fieldName));
		doInit();
	}

	public CXDoubleItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName);
		setWidth(width);
	}

	public CXDoubleItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		this(ds, fieldName);

		if (colSpan != null) {
			setColSpan(colSpan);
		}
	}

	public CXDoubleItem(CxfGwtRpcDataSource ds, String fieldName, Validator validateur) {
		this(ds, fieldName);
		setValidators(validateur);
	}

	public CXDoubleItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, Validator validateur) {
		this(ds, fieldName, colSpan);
		setValidators(validateur);

	}

	protected void doInit() {
		// Must run before setTextAlign below, because initCommonProperties sets left alignment and
		// this item overrides it to right.
		CXDynamicForm.initCommonProperties(this);
		setType(FieldType.FLOAT.getValue());
		setTextAlign(Alignment.RIGHT);
		setWidth(120);
		// The item itself serves as formatter, parser and input transformer, so the three methods
		// below handle every conversion between typed text and value.
		setEditorValueFormatter(this);
		setEditorValueParser(this);
		setInputTransformer(this);
		setShowHint(true);
		setSelectOnFocus(true);
		setFormatOnFocusChange(true);

		// Stores the starting text so isChangedOnBlur has something to compare with even before
		// the user first enters the field.
		setInitHandler(new FormItemInitHandler() {
			@Override
			public void onInit(FormItem item) {
				setAttribute("cxOldValue", getValueAsString());
			}
		});

		addEditorEnterHandler(new EditorEnterHandler() {
			@Override
			public void onEditorEnter(EditorEnterEvent event) {
				setAttribute("cxOldValue", getValueAsString());
			}
		});
	}

	@Override
	public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
		// Strips spaces, including non-breaking ones, then parses with Java syntax, so only text
		// with a '.' decimal point can be formatted. For 1234.5 with no pad set, formatDouble gets
		// (1234.5, 2). Text that fails to parse is shown unchanged.
		if (value == null) {
			return null;
		}

		try {
			String javaValue = value.toString();
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
			return CxfTraductClient.formatDouble(Double.parseDouble(javaValue), (item.getDecimalPad() == null) ? 2 : item.getDecimalPad());

		} catch (Exception e) {
			return value.toString();
		}
	}

	@Override
	public Object transformInput(DynamicForm form, FormItem item, Object value, Object oldValue) {

		if (value == null) {
			return null;
		}

		// With grouping "," and decimal ".", "1,234.5" becomes "1234.5" and passes the check. The
		// untouched input is returned, not the normalized text.
		String javaValue = value.toString();

		javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
		javaValue = javaValue.replace(thousandsSeparator, "").replace(decimalSeparator, ".");

		// Accepts only an optional sign, digits and at most one locale decimal separator, with locale
		// grouping separators ignored; any other keystroke restores
		// the previous value, so an empty string or a lone "-" still gets through.
		if (!javaValue.matches("[-+]?[0-9]*[\\.]?[0-9]*")) {
			return oldValue;
		}
		return value;
	}

	@Override
	public Object getValue() {
		Object realValue = super.getValue();

		if (realValue == null) {
			return null;
		}
		// Numbers are widened to double. Text is parsed with the locale NumberFormat at the item's
		// pad, defaulting to 2. If parsing throws, the raw value is returned, so callers can still
		// get a String.
		if (realValue instanceof Number) {
			return ((Number) realValue).doubleValue();
		}

		try {
			String javaValue = realValue.toString();
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");

			NumberFormat nf = CxfTraductClient.getNumberFormat((this.getDecimalPad() == null) ? 2 : this.getDecimalPad());

			return nf.parse(javaValue);

		} catch (Exception e) {
			return realValue;
		}
	}

	@Override
	public Object parseValue(String value, DynamicForm form, FormItem item) {


		// Same parsing as getValue, applied to the edited text before it is stored. Text that
		// cannot be parsed is stored as the string itself.
		try {
			String javaValue = value.toString();
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");

			NumberFormat nf = CxfTraductClient.getNumberFormat((item.getDecimalPad() == null) ? 2 : item.getDecimalPad());

			return nf.parse(javaValue);

		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * True when the text differs from the snapshot taken on init or on entering the editor. It is
	 * also true when the value was cleared but a snapshot exists, and false when both are null.
	 */
	public boolean isChangedOnBlur() {
		if (this.getValue() != null) {
			return !this.getValueAsString().equals(this.getAttributeAsString("cxOldValue"));
		} else {
			if (this.getAttribute("cxOldValue") != null) {
				return true;
			}
		}
		return false;
	}

}
