/*
 * Stores one numbering formula per field, keyed "objectName.property", and generates sequential
 * values from it. initAllNumAutoFields walks every table in the schema's database configuration
 * and seeds a formula from the field's default for each auto-numbered property, leaving existing
 * formulas untouched. getNextValuesFor takes a start value, either given or produced from the
 * stored formula. It splits that value into prefix, digits and suffix, then increments it,
 * skipping values the user already entered or that the database already holds.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsNumerotationAutoDAO;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsNumerotationAutoBusiness extends CxfBaseBusiness<CxsNumerotationAutoInfo> implements CxsNumerotationAutoDAO {

	protected static Logger logger = Logger.getLogger(CxsNumerotationAutoBusiness.class);

	public CxsNumerotationAutoBusiness(CxfBusinessContext context) {
		super(context, CxsNumerotationAutoInfo.class);
	}

	public String getFormula(String fieldName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getFormula]");
		}

		CxsNumerotationAutoInfo formulaInfo = getFirst(CxfCriteriaInfo.createEqual("fieldName", fieldName));
		if (formulaInfo == null) {
			return null;
		}
		return formulaInfo.getFormula();
	}

	public List<CxsNumerotationAutoInfo> getAllFormulasForObjectName(String objectName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getAllFormulasForObjectName]");
		}

		// The trailing "." keeps "order" from matching fields of an object named, for example,
		// "orderLine".
		return getList(CxfCriteriaInfo.createStartsWith("fieldName", objectName + "."));
	}

	public String initFormula(String fieldName, String defaultValue) throws CxfException {

		logger.info("[initFormula]");

		try {
			this.beginTransaction();

			CxsNumerotationAutoInfo formulaInfo = this.getFirst(CxfCriteriaInfo.createEqual("fieldName", fieldName));

			// A formula is created only when none exists and the default is not empty; an existing
			// formula is never replaced.
			if (formulaInfo == null && CxfJavaUtils.isValeurNonVide(defaultValue)) {
				formulaInfo = new CxsNumerotationAutoInfo();
				formulaInfo.setFieldName(fieldName);
				formulaInfo.setFormula(defaultValue);
				add(formulaInfo);
			}
			this.commitTransaction();
			// Aucune formule existante ni valeur par défaut
			return formulaInfo == null ? null : formulaInfo.getFormula();
		} catch (Exception ex) {
			logger.error("[initFormula] " + ex.getMessage());
			this.rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	@Override
	protected void doValidate(Object parObjInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doValidate]");
		}

		CxsNumerotationAutoInfo objInfo = (CxsNumerotationAutoInfo) parObjInfo;
		if (objInfo.getFormula() == null) {
			return;
		}

		// Any formula that contains '%' is rejected.
		if (objInfo.getFormula().indexOf('%') != -1) {
			throw new CxfException(getTraduct().getString("numerotationAuto.invalidFormula"));
		}
	}

	@Override
	public void initAllNumAutoFields() throws CxfException {

		logger.info("[initAllNumAutoFields]");

		try {
			this.beginTransaction();

			for (XMLTable xmlTable : getSessionContext().getSchemaContext().getDatabaseConfig().getTables()) {
				Collection<String> numAutoFields = xmlTable.getNumAutoProperties();
				for (String numAutoField : numAutoFields) {
					initFormula(xmlTable.getObjName() + "." + numAutoField, xmlTable.getField(numAutoField).getDefaultFormula());
				}
			}

			this.commitTransaction();
		} catch (Exception ex) {
			logger.error("[initAllNumAutoFields] " + ex.getMessage());
			this.rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}

	@Override
	public List<String> getNextValuesFor(String objectName, String property, int nbToGenerate, String startValue, List<String> enteredData) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getNextValuesFor]");
		}

		List<String> result = new ArrayList<String>();
		try {
			CxfBaseBusiness<?> objBusiness = (CxfBaseBusiness<?>) getCachedBusinessObject(objectName);

			// A start value passed in by the caller is used as given, and the stored formula is
			// not read.
			if (startValue == null) {
				String fieldName = objectName + "." + property;
				String formula = this.getFormula(fieldName);
				if (formula == null) {
					throw new CxfException(getTraduct().getString("numerotationAuto.invalidFormula"));
				}
				// Formulas starting with "${INCREMENT" are evaluated directly; any other formula
				// goes through the object's formula evaluation with no record.
				if (formula.startsWith("${INCREMENT")) {
					startValue = objBusiness.getEvaluator().evaluateFormula(null, property, formula);
				} else {
					Map<String, Object> evaluatedFields = objBusiness.evaluateFormulasOnly(null, Arrays.asList(new String[] { property }));
					if (!evaluatedFields.containsKey(property)) {
						throw new CxfException(getTraduct().getString("numerotationAuto.invalidFormula"));
					}

					startValue = String.valueOf(evaluatedFields.get(property));
				}
			}

			// The start value is split once, and every later increment reuses the same prefix,
			// suffix and digit count.
			Map<String, Object> decomposeForIncrement = CxfJavaUtils.decomposeForIncrement(startValue);
			String prefix = (String) decomposeForIncrement.get("prefix");
			String suffix = (String) decomposeForIncrement.get("suffix");
			int digits = (Integer) decomposeForIncrement.get("digits");

			for (int i = 0; i < nbToGenerate; i++) {
				// On saute les valeurs déjà saisies ou déjà présentes en base
				while ((enteredData != null && enteredData.contains(startValue)) || objBusiness.count(new CxfCriteriaBuilder(property, startValue)).intValue() > 0) {
					startValue = CxfJavaUtils.increment(startValue, prefix, suffix, digits);
				}
				result.add(startValue);
				// The counter moves past the value just returned, so the next slot starts from the
				// following candidate.
				startValue = CxfJavaUtils.increment(startValue, prefix, suffix, digits);
			}
		} catch (Exception ex) {
			logger.error("[getNextValuesFor] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}
}
