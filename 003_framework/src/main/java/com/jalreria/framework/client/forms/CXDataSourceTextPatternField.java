/*
 * Text data source field checked against a caller-given regular expression, edited with a
 * CXTextPatternItem.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.CharacterCasing;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;

public class CXDataSourceTextPatternField extends DataSourceTextField {

	public CXDataSourceTextPatternField(String name, String regex) {
		this(name, regex, false);
	}

	public CXDataSourceTextPatternField(String name, String regex,
			boolean upperCase) {
		super(name);

		// The same regex is used twice: as the field's validator and as the editor's pattern, so
		// the validator and the editor pattern cannot drift apart.
		RegExpValidator validator = new RegExpValidator();
		validator.setExpression(regex);
		setValidators(new Validator[] { validator });

		CXTextPatternItem item = new CXTextPatternItem();
		item.cxSetPattern(regex);
		// The upperCase flag sets uppercase casing; otherwise the editor keeps the default casing.
		item.setCharacterCasing(upperCase ? CharacterCasing.UPPER
				: CharacterCasing.DEFAULT);
		// Validates when focus leaves the editor.
		item.setValidateOnExit(true);
		setEditorProperties(item);
	}

}
