/*
 * Turns stored validator descriptions into validator objects, and parses the JSON array form in
 * which validators are stored. get maps an XMLTableFieldValidator to an IValidator implementation
 * and caches it under the descriptor's hash key, so descriptors with equal keys share one
 * instance. getValue and both loadFromJSON overloads read the same array of objects, each with an
 * id and an encoding whose value follows the first '='. loadFromJSON turns known ids into
 * XMLTableFieldValidator entries or CxuTableFieldValidatorDescInfo objects, and merges the min and
 * max bounds into one rangeCheck entry.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.mapping.XMLTableFieldValidator;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;
import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class CxfValidators {

	protected static Logger logger = Logger.getLogger(CxfValidators.class);

	/**
	 * Message keys passed to TextPatternValidator for the pattern, fieldName and logonID types.
	 */
	private static final String FAILED_MSG_KEY_PATTERN = "validators.failed.pattern";
	private static final String FAILED_MSG_KEY_FIELD_NAME = "validators.failed.fieldName";
	private static final String FAILED_MSG_KEY_LOGONID = "validators.failed.logonID";

	/**
	 * Shared static cache, synchronised per call; concurrent misses can each build and store a
	 * validator, and the last put wins.
	 */
	private static Map<String, IValidator> validators = Collections.synchronizedMap(new HashMap<String, IValidator>());

	/**
	 * Type names are matched ignoring case. An unknown type throws before anything is cached, so a
	 * later call with the same descriptor throws again.
	 */
	public static IValidator get(XMLTableFieldValidator validatorDesc) throws CxfMessageKeyException {
		String hashKey = validatorDesc.hashKey();
		IValidator validator = validators.get(hashKey);
		if (validator == null) {
			if ("email".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new EmailValidator();
			} else if ("http".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new HttpValidator();
			} else if ("rangeCheck".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new RangeCheckValidator(validatorDesc.getMinValue(), validatorDesc.getMaxValue());
			} else if ("fieldName".equalsIgnoreCase(validatorDesc.getType())) {
				// Requires a letter followed by letters, digits or underscores: "a_1" passes,
				// while "1a" and "a-b" fail.
				validator = new TextPatternValidator("^[a-zA-Z]([a-zA-Z0-9_])*$", FAILED_MSG_KEY_FIELD_NAME);
			} else if ("logonID".equalsIgnoreCase(validatorDesc.getType())) {
				// Same first-letter rule, but later characters may also be -, @, . or !, so
				// "ab.c@x" passes.
				validator = new TextPatternValidator("^[a-zA-Z]([a-zA-Z0-9_\\-@.!])*$", FAILED_MSG_KEY_LOGONID);
			} else if ("pattern".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new TextPatternValidator(validatorDesc.getValue(), FAILED_MSG_KEY_PATTERN);
			} else if ("formula".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new FormulaValidator(validatorDesc.getValue());
			} else if ("list".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new ValuesListValidator(validatorDesc.getValue());
			} else if ("phone".equalsIgnoreCase(validatorDesc.getType())) {
				validator = new PhoneValidator();
			} else {
				throw new CxfMessageKeyException("validators.unknownType");
			}
			validators.put(hashKey, validator);
		}
		return validator;
	}

	/**
	 * Returns the text after the first '=' in the encoding of the first entry whose id equals
	 * validatorId as a string. It returns null when the input is null or no entry matches. For
	 * example, id 1 with encoding "min=5" gives "5". An id of "01" does not match 1, and an
	 * encoding with no '=' is returned whole because indexOf gives -1.
	 */
	public static String getValue(String jsonValidators, int validatorId) throws CxfException {

		if (jsonValidators == null) {
			return null;
		}
		try {
			String strValidatorId = String.valueOf(validatorId);
			JSONArray jsonArray = new JSONArray(jsonValidators);

			for (int i = 0; i < jsonArray.length(); i++) {

				// cxs_validators
				JSONObject jsonValidator = jsonArray.getJSONObject(i);

				String validatorIdAttr = jsonValidator.getString("id");

				if (strValidatorId.equals(validatorIdAttr)) {

					// la valeur suit le premier '=' de l'encodage
					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					return validatorValue;

				}

			}
			return null;

		} catch (Exception ex) {
			// Malformed JSON, or an entry missing id or encoding, is logged and rethrown as
			// CxfException.
			logger.error("[getValidatorValue] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}

	}

	/**
	 * Replaces the field's validators with those described by the JSON. The list is cleared first,
	 * so null input leaves it empty, and a failure part-way through leaves only the entries added
	 * before it.
	 */
	public static void loadFromJSON(String jsonValidators, XMLTableField xmlTableField) throws CxfException {

		xmlTableField.getValidators().clear();

		if (jsonValidators == null) {
			return;
		}
		try {

			String minValue = null;
			String maxValue = null;

			JSONArray jsonArray = new JSONArray(jsonValidators);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonValidator = jsonArray.getJSONObject(i);

				String strValidatorId = jsonValidator.getString("id");
				// Ids must be numeric text; anything else throws NumberFormatException, which the
				// catch turns into CxfException. Ids other than 1, 2, 3, 4, 5, 100 and 110 are
				// skipped.
				int validatorId = Integer.parseInt(strValidatorId);

				if (4 == validatorId) {
					xmlTableField.getValidators().add(new XMLTableFieldValidator("email"));

				} else if (5 == validatorId) {
					xmlTableField.getValidators().add(new XMLTableFieldValidator("http"));

				} else if (1 == validatorId) {

					// borne minimale
					String encoding = jsonValidator.getString("encoding");
					// Bounds are only remembered here, and a repeated id 1 or 2 overwrites the
					// earlier value.
					minValue = encoding.substring(encoding.indexOf('=') + 1);

				} else if (2 == validatorId) {

					// borne maximale
					String encoding = jsonValidator.getString("encoding");
					maxValue = encoding.substring(encoding.indexOf('=') + 1);

				} else if (100 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					xmlTableField.getValidators().add(new XMLTableFieldValidator("pattern", validatorValue));

				} else if (110 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					xmlTableField.getValidators().add(new XMLTableFieldValidator("formula", validatorValue));

				} else if (3 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					xmlTableField.getValidators().add(new XMLTableFieldValidator("list", validatorValue));

				}
			}

			// The single rangeCheck entry is appended after all the others, wherever the bounds
			// sat in the array, and it may carry just one bound. For example, only id 2 with
			// "max=10" gives rangeCheck(null, "10").
			if (minValue != null || maxValue != null) {
				xmlTableField.getValidators().add(new XMLTableFieldValidator("rangeCheck", minValue, maxValue));
			}

		} catch (Exception ex) {
			logger.error("[loadFromJSON] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}

	}

	/**
	 * Uses the same parsing and id mapping as the overload above, but builds
	 * CxuTableFieldValidatorDescInfo objects into a new list. Null input gives an empty list.
	 */
	public static Collection<CxuTableFieldValidatorDescInfo> loadFromJSON(String jsonValidators) throws CxfException {

		Collection<CxuTableFieldValidatorDescInfo> result = new ArrayList<CxuTableFieldValidatorDescInfo>();
		if (jsonValidators == null) {
			return result;
		}
		try {

			String minValue = null;
			String maxValue = null;

			JSONArray jsonArray = new JSONArray(jsonValidators);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonValidator = jsonArray.getJSONObject(i);

				String strValidatorId = jsonValidator.getString("id");
				int validatorId = Integer.parseInt(strValidatorId);

				if (4 == validatorId) {
					result.add(new CxuTableFieldValidatorDescInfo("email"));

				} else if (5 == validatorId) {
					result.add(new CxuTableFieldValidatorDescInfo("http"));

				} else if (1 == validatorId) {

					String encoding = jsonValidator.getString("encoding");
					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					minValue = validatorValue;

				} else if (2 == validatorId) {

					String encoding = jsonValidator.getString("encoding");
					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					maxValue = validatorValue;

				} else if (100 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					result.add(new CxuTableFieldValidatorDescInfo("pattern", validatorValue));

				} else if (110 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					result.add(new CxuTableFieldValidatorDescInfo("formula", validatorValue));

				} else if (3 == validatorId) {

					String encoding = jsonValidator.getString("encoding");

					String validatorValue = encoding.substring(encoding.indexOf('=') + 1);
					result.add(new CxuTableFieldValidatorDescInfo("list", validatorValue));

				}
			}

			if (minValue != null || maxValue != null) {
				CxuTableFieldValidatorDescInfo minMax = new CxuTableFieldValidatorDescInfo("rangeCheck");
				minMax.setMinValue(minValue);
				minMax.setMaxValue(maxValue);
				result.add(minMax);
			}

		} catch (Exception ex) {
			logger.error("[loadFromJSON] " + ex.getMessage());
			throw new CxfException(ex.getMessage());
		}

		return result;

	}

}
