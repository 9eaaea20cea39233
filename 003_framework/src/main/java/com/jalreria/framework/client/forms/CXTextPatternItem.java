package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemInputTransformer;
import com.smartgwt.client.widgets.form.fields.FormItem;

/**
 * <p>TextItem class.</p>
 * <p>Can takes a pattern checking input or not.</p>
 *
 */
public class CXTextPatternItem extends CXTextItem implements FormItemInputTransformer {

	//-----------------------------------
	// Members
	//-----------------------------------

	/** pattern */
	private String pattern;

	//-----------------------------------
	// Constructors
	//-----------------------------------

	/** default constructor */
	public CXTextPatternItem() {super();}

	/** constructeur avec titre en dur */
	public CXTextPatternItem(String atName, String atTitle) {
		super(atName, atTitle);
	}
	
	/** constructeur avec lien vers DS pour le title */
	public CXTextPatternItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(ds, fieldName);
	}
	/** constructeur avec lien vers DS pour le title et colSpan direct*/
	public CXTextPatternItem(CxfGwtRpcDataSource listDS, String fieldName, String colSpan) {
		super(listDS,fieldName,colSpan);
	}
	
	//-----------------------------------
	// Other methods
	//-----------------------------------

	/** set the pattern you want to check. */
	public CXTextPatternItem cxSetPattern(String pattern) {
		this.pattern = pattern;
		return this;
	}
	
	/** Initialisation interne */
	@Override
	protected void doInit() {
		// This runs from the parent constructors, so the transformer is attached before the
		// pattern field is ever set.
		super.doInit();
		// inputTransformer check data ad it is entered.
		this.setInputTransformer(this);
	}
	
	//-----------------------------------
	// Pattern check
	//-----------------------------------

	@Override
	public Object transformInput(DynamicForm form, FormItem item, Object value, Object oldValue) {
		// A cleared value is always accepted, even if a pattern is set.
		if(value == null) return null;
		String javaValue = value.toString();
		// The whole value must match the pattern, not just part of it; each keystroke that breaks
		// it restores the previous value. With a digits-only pattern, typing "12a" keeps "12".
		if(pattern != null && !javaValue.matches(pattern)) {
			// reject the new value and let old value
			return oldValue;
		}
		return value;
	}

}
