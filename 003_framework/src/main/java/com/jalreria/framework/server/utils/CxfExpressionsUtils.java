/*
 * Expands "${NAME:args}" formulas inside text by repeatedly finding the innermost formula,
 * evaluating it and splicing its result back in, until no known prefix remains. evaluateFormula
 * decodes HTML entities and does the scanning, while evaluateSimpleFormula dispatches on the name:
 * it computes EVAL and YEAR itself and hands property, increment, child, application, format, MD5,
 * foreach and find lookups to the IFormulaEvaluator given at construction. IF, FORMAT and FIND
 * call back into evaluateFormula for their arguments, and evaluateAsCondition wraps a condition in
 * EVAL and reads "1" or "true" as true.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

import org.apache.log4j.Logger;

/**
*
* CxfExpressionsUtils. Formulas are in this form : <code>${&lt;formula&gt;<b>:</b>&lt;parameters&gt;}</code></p>
* Here are some formulas :<br>
* <ul>
* <li>2-digit year   :  <code>${YEAR:2}</code>
* <li>4-digit year   :  <code>${YEAR:4}</code>
* <li>application value   :  <code>${APP:&lt;name&gt;}</code>
* </ul>
*
* <br>
* 
* <ul>
* <li><b>INCREMENT</b> :  <code>${INCREMENT:&lt;format&gt;:&lt;startValue&gt;:&lt;field&gt;}</code>
* </li>
* <li><b>PROPERTY</b> : <b><code>${PROPERTY:&lt;field&gt;}</code></b><br>Example
* :<code>${PROPERTY:Code}</code></li>
* <li><b>P</b>        : <b><code>${P:&lt;field&gt;}</code></b><br>Example :
* <code>${P:Code}</code></li>
* <li><b>EVAL</b> :
* <code>${EVAL:&lt;expression&gt;}</code> mathematical expression evaluated with Jeval.
* </li>
* <li><b>FORMAT</b> : <code>${FORMAT:&lt;expression&gt;?&lt;format&gt;}</code></li>
* <li><b>IF</b> : <code>${IF:&lt;condition&gt;:&lt;then&gt;:&lt;else&gt;}</code></li>
* <li><b>CHILD_SUM</b>, <b>CHILD_COUNT</b>, <b>FOREACH</b>, <b>FIND</b>, <b>MD5</b></li>
* </ul>
* Note :<br><ul> 
* <li>Nested formulas are evaluated from the innermost one.<br></ul>
* 
*/
public class CxfExpressionsUtils {
	private static Logger logger = Logger.getLogger(CxfExpressionsUtils.class);

	public static final String FORMULA_PREFIX = "${";
	private static final String FORMULA_EVAL = "EVAL";
	private static final String FORMULA_INCREMENT = "INCREMENT";
	private static final String FORMULA_YEAR = "YEAR";
	/**
	 * evaluationRequired matches this prefix as a substring, so text containing "${PROPERTY:" is
	 * also detected through "${P"; the dispatch itself compares the whole name.
	 */
	private static final String FORMULA_PROPERTY = "P";
	private static final String FORMULA_OLD_PROPERTY = "PROPERTY";
	private static final String FORMULA_APP = "APP";
	private static final String FORMULA_MD5 = "MD5";
	private static final String FORMULA_FORMAT = "FORMAT";
	private static final String FORMULA_IF = "IF";
	private static final String FORMULA_FOREACH = "FOREACH";
	private static final String FORMULA_FIND = "FIND";
	private static final String FORMULA_CHILD_SUM = "CHILD_SUM";
	private static final String FORMULA_CHILD_COUNT = "CHILD_COUNT";
	
	/**
	 * Receives every formula that needs data outside this class; it is set once in the
	 * constructor.
	 */
	private final IFormulaEvaluator evaluator;

	public CxfExpressionsUtils() {
		this(new IFormulaEvaluatorAdaptor());
	}
	
	public CxfExpressionsUtils(IFormulaEvaluator evaluator) {
		this.evaluator = evaluator;
	}
	
	/**
	 * @param objInfo
	 * @param condition
	 * @return true if the condition evaluates to 1 or true
	 * @throws CxfException
	 */
	public boolean evaluateAsCondition(Object objInfo, String condition) throws CxfException {
		String formula = condition;
		// A bare condition such as "a>1" becomes "${EVAL:a>1}"; a condition already starting with
		// "${EVAL:" is used as it is.
		if (!formula.startsWith("${EVAL:")) formula = "${EVAL:" + formula + "}";
		String conditionValue = evaluateFormula(objInfo, null, formula);
		// Jeval may return a number as "1.0"; stripping the trailing ".0" lets it match "1", while
		// "0.0" becomes "0" and gives false.
		if (conditionValue != null && conditionValue.endsWith(".0")) {
			conditionValue = conditionValue.substring(0, conditionValue.length() - 2);
		}
		if ("1".equals(conditionValue) || "true".equals(conditionValue)) {
			return true;
		}
		return false;
	}

	/**
	 * Traite les formules simples : chercher si elles contiennent des formules
	 * evaluables. On ne va pas plus loin s'il n'y en a pas.
	 * Interprete les formules imbriquees.
	 */
	public String evaluateFormula(Object datasource, String fieldName, String fieldFormula)
			throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[evaluateFormula] " + fieldFormula);
		}

		// A null formula yields an empty string, not null.
		if (fieldFormula == null) {
			return "";
		}

		// Entities are decoded before scanning so that quotes and comparison operators reach Jeval
		// literally; because "&amp;" is decoded before "&lt;" and "&gt;", a doubly escaped
		// "&amp;lt;" ends up as "<".
		String newformula = fieldFormula;
		if (newformula.indexOf("&quot;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&quot;", "\"");
		if (newformula.indexOf("&rsquo;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&rsquo;", "'");
		if (newformula.indexOf("&#39;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&#39;", "'");

		// convert &amp; expression
		if (newformula.indexOf("&amp;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&amp;", "&");

		// convert &lt; expression
		if (newformula.indexOf("&lt;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&lt;", "<");

		// convert &gt; expression
		if (newformula.indexOf("&gt;") != -1)
			newformula = CxfJavaUtils.replace(newformula, "&gt;", ">");

		// Each pass evaluates one formula: the one closed by the first "}", opened by the last
		// "${" before it, which is the innermost. For example, "${EVAL:${P:a}+1}" with property a
		// = 2 becomes "${EVAL:2+1}" and then "3". Once any known prefix is present, an unknown
		// "${X:...}" reached first is evaluated too and throws.
		while (newformula != null && evaluationRequired(newformula)) {
			StringBuilder sb = new StringBuilder();
			int posErr = newformula.indexOf("}");

			// If there is no "}" at all, the whole result is an empty string.
			if (posErr == -1) {
				// s'il y a un symbole $ il manque une accolade
				logger.warn("[evaluateFormula] mal formed formula : no }");
				return "";
			}

			String formula = newformula.substring(0, posErr);
			int pos1 = formula.lastIndexOf(FORMULA_PREFIX);
			// A "}" with no "${" before it is skipped and the next one is tried; if none remains,
			// the text is returned with its formulas unevaluated.
			while (pos1 == -1) {
				posErr = newformula.indexOf("}", posErr + 1);
				if (posErr == -1) {
					if (logger.isDebugEnabled()) {
						logger.debug("[evaluateFormula] " + fieldName + "=" + fieldFormula + "="
								+ newformula);
					}
					return newformula;
				}
				formula = newformula.substring(0, posErr);
				pos1 = formula.lastIndexOf(FORMULA_PREFIX);
			}

			// Text before the formula is kept as it is.
			sb.append(formula.substring(0, pos1));

			// Skips the two characters of "${", so simpleFormula is "NAME:args" without braces.
			String simpleFormula = formula.substring(pos1 + 2);
			if (logger.isDebugEnabled()) {
				logger.debug("[evaluateFormula] evaluate : " + simpleFormula);
			}

			String evaluateSimpleFormula = evaluateSimpleFormula(datasource, fieldName, simpleFormula);

			if (evaluateSimpleFormula != null) {
				// A value put between quotes inside an EVAL expression has its apostrophes doubled, as
				// Jeval reads a string up to the next quote (a string result is undoubled).
				if (sb.indexOf(FORMULA_PREFIX + FORMULA_EVAL) != -1 && sb.charAt(sb.length() - 1) == '\'') {
					evaluateSimpleFormula = evaluateSimpleFormula.replace("'", "''");
				}
				sb.append(evaluateSimpleFormula);
			} else {
				// A null result is replaced depending on the text before it. If that text contains
				// "${EVAL", the result becomes "0" so that the expression stays valid, but right
				// after a quote it stays empty, leaving ''. Directly after "${IF:" it becomes "0",
				// which is a false condition. Anywhere else it disappears.
				if (sb.indexOf(FORMULA_PREFIX + FORMULA_EVAL) != -1) {
					if (sb.charAt(sb.length() -1) != '\'') {
						sb.append("0");
					}
				} else if (sb.toString().endsWith("${IF:")) {
					sb.append("0");
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("[evaluateFormula] " + simpleFormula + "=" + evaluateSimpleFormula);
			}

			// Text after this formula's closing brace is appended, so the next pass sees the
			// rebuilt string.
			sb.append(newformula.substring(posErr + 1));
			newformula = sb.toString();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("[evaluateFormula] " + fieldName + "=" + fieldFormula + "=" + newformula);
		}
		return newformula;
	}

	/**
	 * Evaluate simple formulas.
	 * 
	 * @param datasource
	 * @param fieldName
	 * @param simpleFormula
	 * @return the evaluated value, or null when the formula has no value
	 * @throws CxfException
	 */
	private String evaluateSimpleFormula(Object datasource, String fieldName, String simpleFormula)
			throws CxfException {
		String result = null;
		// Splitting on every colon means an argument that contains colons spans several entries.
		// P, PROPERTY, EVAL, FORMAT, the IF else branch, FOREACH and FIND therefore take their
		// text by cutting simpleFormula after the name and leading arguments.
		String[] formulaArray = simpleFormula.split("[:]");
		if (formulaArray[0].equals(FORMULA_PROPERTY)) {
			// Everything after "P:" is passed on, so "P:a:b" asks for "a:b".
			result = evaluator.evalProperty(datasource, simpleFormula.substring(FORMULA_PROPERTY.length() + 1));
		} else if (formulaArray[0].equals(FORMULA_OLD_PROPERTY)) {
			result = evaluator.evalProperty(datasource, simpleFormula.substring(FORMULA_OLD_PROPERTY.length() + 1));
		} else if (formulaArray[0].equals(FORMULA_EVAL)) {
			String formula = simpleFormula.substring(FORMULA_EVAL.length() + 1);
			try {
				// An empty group or an empty quoted string gives "" without calling Jeval.
				if (formula.equals("()") || formula.equals("''")) {
					result = "";
				} else {
					formula = new Evaluator().evaluate(formula);
					if (formula.equals("()") || formula.equals("''")) {
						result = "";
					} else if (formula.startsWith("'") && formula.endsWith("'")) {
						// Jeval returns string results in single quotes; the quotes are removed and the
						// doubled apostrophes undoubled.
						result = formula.substring(1, formula.length() - 1).replace("''", "'");
					} else{
						result = formula;
					}
				}
			} catch (EvaluationException ex) {
				logger.warn("Error" + (fieldName == null ? "" : " evaluating field " + fieldName)
						+ ". Formula : " + simpleFormula + "<br>Error : " + ex.getMessage());
				try {
					// formula still holds the unevaluated text here, because the failed evaluate
					// never assigned it. It is retried with an Evaluator that uses '"' as its
					// quote character; that result is returned without quote stripping.
					result = new Evaluator('"', true, true, true, true).evaluate(formula);
				} catch (EvaluationException ex2) {
					throw new CxfException("Error"
							+ (fieldName == null ? "" : " evaluating field " + fieldName)
							+ ".<br>Formula : " + simpleFormula + "<br>Error : " + ex2.getMessage());
				}
			}
		} else if (formulaArray[0].equals(FORMULA_INCREMENT)) {
			String fmt;
			String field;

			// The form is "INCREMENT:fmt:start[:field]". Fewer than three parts throws
			// ArrayIndexOutOfBoundsException, and a non-numeric start throws
			// NumberFormatException; the field is read only when there are exactly four parts.
			fmt = formulaArray[1];
			field = "";
			if (formulaArray.length == 4)
				field = formulaArray[3];
			result = evaluator.evalIncrement(datasource, fieldName, fmt, Integer.parseInt(formulaArray[2]), field);
		} else if (formulaArray[0].equals(FORMULA_YEAR)) {
			// Any argument other than "4" gives the year modulo 100, so a year ending in 05 yields
			// "5", not "05".
			if ("4".equals(formulaArray[1])) {
				result = String.valueOf(GregorianCalendar.getInstance().get(Calendar.YEAR));
			} else {
				result = String.valueOf(GregorianCalendar.getInstance().get(Calendar.YEAR) % 100);
			}
		} else if (formulaArray[0].equals(FORMULA_CHILD_SUM)) {
			// Without a component, "LISTE" is used; with four or more parts, only the fourth is
			// taken as the filter.
			if (formulaArray.length == 2) { // ${CHILD_SUM:field}
				result = String.valueOf(evaluator.evalChildSum(datasource, "LISTE", formulaArray[1], null));
			} else if (formulaArray.length == 3) { // ${CHILD_SUM:comp:field}
				result = String.valueOf(evaluator.evalChildSum(datasource, formulaArray[1], formulaArray[2], null));
			} else { // ${CHILD_SUM:comp:field:filtre}
				result = String.valueOf(evaluator.evalChildSum(datasource, formulaArray[1], formulaArray[2], formulaArray[3]));
			}
		} else if (formulaArray[0].equals(FORMULA_CHILD_COUNT)) {
			// As with CHILD_SUM, "LISTE" is the default component and any parts past the third are
			// ignored.
			if (formulaArray.length == 1) { // ${CHILD_COUNT}
				result = String.valueOf(evaluator.evalChildCount(datasource, "LISTE", null));
			} else if (formulaArray.length == 2) { // ${CHILD_COUNT:comp}
				result = String.valueOf(evaluator.evalChildCount(datasource, formulaArray[1], null));
			} else { // ${CHILD_COUNT:comp:filtre}
				result = String.valueOf(evaluator.evalChildCount(datasource, formulaArray[1], formulaArray[2]));
			}
		} else if (formulaArray[0].equals(FORMULA_APP)) { // ${APP:name}
			// A missing name gives null, which evaluateFormula then replaces or drops.
			if (formulaArray.length < 2) return null;
			result = evaluator.evalApp(formulaArray[1]);
		} else if (formulaArray[0].equals(FORMULA_FORMAT)) { // ${FORMAT:formula?format}
			if (formulaArray.length < 2) return null;
			if (simpleFormula.lastIndexOf('?') == -1) return null;
			// The last "?" separates the format, so "FORMAT:a+b?0.00" gives formula "a+b" and
			// format "0.00". The formula is wrapped in EVAL and evaluated first, except for
			// "capitalize" and "initials", which receive the raw text.
			String fmt = simpleFormula.substring(simpleFormula.lastIndexOf('?') + 1);
			String formula = simpleFormula.substring(FORMULA_FORMAT.length() + 1, simpleFormula.length() - fmt.length() - 1);
			if (!"capitalize".equalsIgnoreCase(fmt) && !"initials".equalsIgnoreCase(fmt)) {
				if (!formula.startsWith("${EVAL:")) formula = "${EVAL:" + formula + "}";
				formula = evaluateFormula(datasource, null, formula);
			}
			result = evaluator.format(formula, fmt);
		} else if (formulaArray[0].equals(FORMULA_MD5)) { 
			// Only the text up to the first colon is hashed.
			result = evaluator.evalMD5(formulaArray[1]);
		} else if (formulaArray[0].equals(FORMULA_IF)) {
			// The condition and the then branch are each a single colon-separated part, but the
			// else branch is everything after the third colon: "IF:x>1:yes:no:more" gives "yes"
			// when true and "no:more" when false. A missing branch yields null.
			if (evaluateAsCondition(datasource, formulaArray[1])) {
				if (formulaArray.length < 3) return null;
				result = evaluateFormula(datasource, null, formulaArray[2]);
			} else {
				if (formulaArray.length < 4) return null;
				String formula = simpleFormula.substring(FORMULA_IF.length() + 1);
				formula = formula.substring(formulaArray[1].length() + 1);
				formula = formula.substring(formulaArray[2].length() + 1);
				result = evaluateFormula(datasource, null, formula);
			}
		} else if (formulaArray[0].equals(FORMULA_FOREACH)) {
			// The text block is everything after the two arguments, colons included. It is passed
			// without further evaluation, whereas FIND first runs its block through
			// evaluateFormula.
			String textBlock = simpleFormula.substring(FORMULA_FOREACH.length() + 1 + formulaArray[1].length() + 1 + formulaArray[2].length() + 1);
			result = evaluator.evalForEach(datasource, formulaArray[1], formulaArray[2], textBlock);
		} else if (formulaArray[0].equals(FORMULA_FIND)) {
			String textBlock = simpleFormula.substring(FORMULA_FIND.length() + 1 + formulaArray[1].length() + 1);
			textBlock = evaluateFormula(datasource, null, textBlock);
			result = evaluator.evalFind(datasource, formulaArray[1], textBlock);
		} else {
			// Any other name stops evaluation with an error that names the formula.
			throw new CxfException("Error"
						+ (fieldName == null ? "" : " evaluating field "
									+ fieldName) + ".<br>Formula : "
						+ simpleFormula + "<br>Error : Unknown formula "
						+ formulaArray[0]);
		}
		return result;
	}

	/**
	 * if a field contains a formula.
	 * 
	 * @param data field data
	 * @return true or false
	 */
	public static boolean evaluationRequired(String data) {
		// Each test is a substring match on "${" plus a name, so "${Pxyz}" also counts as a
		// formula, and evaluateSimpleFormula then rejects it as unknown.
		if (data.contains("${" + FORMULA_APP) || data.contains("${" + FORMULA_PROPERTY) || data.contains("${" + FORMULA_EVAL) ||
				data.contains("${" + FORMULA_INCREMENT) || data.contains("${" + FORMULA_YEAR) || data.contains("${" + FORMULA_CHILD_SUM) ||
				data.contains("${" + FORMULA_FORMAT) || data.contains("${" + FORMULA_MD5) || data.contains("${" + FORMULA_IF) ||
				data.contains("${" + FORMULA_FOREACH) || data.contains("${" + FORMULA_FIND)|| data.contains("${" + FORMULA_CHILD_COUNT)) {
			return true;
		}
		return false;
	}

	/**
	 * Determine if a formula is a child formula.
	 * 
	 * @param data
	 * @return true or false
	 */
	public static boolean isChildDependent(String data) {
		// Only CHILD_SUM and CHILD_COUNT formulas make text depend on child data.
		if (data.contains(CxfExpressionsUtils.FORMULA_PREFIX + FORMULA_CHILD_SUM)
			|| data.contains(CxfExpressionsUtils.FORMULA_PREFIX + FORMULA_CHILD_COUNT)) {
			return true;
		}
		return false;
	}
}
