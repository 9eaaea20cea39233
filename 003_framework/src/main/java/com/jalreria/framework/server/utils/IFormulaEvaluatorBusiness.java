package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.WordUtils;

public class IFormulaEvaluatorBusiness<T> implements IFormulaEvaluator {

	/**
	 * Set once by the constructor; every query, property read, translation and locale lookup below
	 * goes through it.
	 */
	CxfBaseBusiness<T> business;
	public IFormulaEvaluatorBusiness(CxfBaseBusiness<T> objBusiness) {
		this.business = objBusiness;
	}

	
	/** Evaluates the property.
	 * @param objInfo 
	 * @param property 
	 * @return 
	 * @throws CxfException */
	@Override
	public String evalProperty(Object objInfo, String property) throws CxfException {
		// A null object or a null property value yields null rather than the text "null".
		if (objInfo==null) return null;
		String formatter=null;
		// The text after the first "?" is the formatter. A wrapper of string(...), double quotes
		// or &quot; is stripped in that order, and each &rsquo; is turned back into an apostrophe.
		if (property.indexOf("?")!=-1) {
			formatter=property.substring(property.indexOf("?")+1);
			// Only the first "?" splits the expression, so "price?d2" gives property "price" and
			// formatter "d2"; any later "?" stays inside the formatter.
			property=property.substring(0, property.indexOf("?"));
			if (formatter!=null) {
				if (formatter.startsWith("string(") && formatter.endsWith(")")) formatter=formatter.substring("string(".length(),formatter.length()-1);
				if (formatter.startsWith("\"") && formatter.endsWith("\"")) formatter=formatter.substring(1,formatter.length()-1);
				if (formatter.startsWith("&quot;") && formatter.endsWith("&quot;")) formatter=formatter.substring("&quot;".length(),formatter.length()-"&quot;".length());
				if (formatter.indexOf("&rsquo;")!=-1) formatter=formatter.replaceAll("&rsquo;","'");
			}
		}
		Object objValue = business.doGetBeanProperty(objInfo, property);
		if (objValue==null) return null;

		if (objValue instanceof Date) {
			if (formatter!=null) {
				return business.getTraduct().getDate((Date)objValue,formatter);
			}
			else {
				// With no formatter a date becomes a numeric string from CxfDateUtils.getNbHours,
				// the form that format() turns back into a date through its date(...) pattern.
				double value=CxfDateUtils.getNbHours((Date)objValue);
				return String.valueOf(value);
			}
		}
		if (objValue instanceof Integer) {
			XMLTableField fieldDesc = business.getFieldDesc(property);
			if (fieldDesc!=null) {
				// Only a value-map field with formatter "string" (any case) is turned into its
				// choice label; other formatters go to getInteger, and no formatter falls through
				// to String.valueOf.
				if ((fieldDesc.getValueMap()) && ("string".equalsIgnoreCase(formatter))) {
					String choiceKey = business.getFieldChoiceKey(property);
					return business.getTraduct().getValueMap(((Integer)objValue).intValue(), choiceKey);
				}
			}
			if (formatter!=null) {
				return business.getTraduct().getInteger(((Integer)objValue).intValue(),formatter);
			}
		}
		else if (objValue instanceof Double) {
			if (formatter!=null) {
				Double dblValue = (Double)objValue;
				// The locale from the translation helper supplies the default separators, which an
				// "s" part can replace.
				DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(business.getTraduct().getLocale());
				// Parts apply in order, e.g. "d2;s ,;f#,##0.00" turns 1234.567 into 1234.57, sets
				// a space as grouping and a comma as decimal separator, then formats to "1
				// 234,57".
				String[] formatters = formatter.split(";");
				for (String aFormatter: formatters) {
					if (aFormatter.startsWith("d")) {
						// A "d" part must be followed by an integer, otherwise
						// NumberFormatException leaves this method; each "d" rounds the original
						// value, not the result of an earlier "d".
						int nbDecimals = Integer.parseInt(aFormatter.substring(1));
						// BigDecimal(double) keeps the exact binary value, so HALF_UP works on it:
						// 2.675 is stored just below that and becomes 2.67.
						BigDecimal bd = new BigDecimal(((Double)objValue).doubleValue());
						bd = bd.setScale(nbDecimals, RoundingMode.HALF_UP);
						dblValue = Double.valueOf(bd.doubleValue());
					}
					else if (aFormatter.startsWith("s")) {
						// getDecimalFormatSymbols returns a copy, so it has to be set back
						DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
						// An "s" part needs at least three characters: the grouping separator at
						// index 1 and the decimal separator at index 2.
						symbols.setGroupingSeparator(aFormatter.charAt(1));
						symbols.setDecimalSeparator(aFormatter.charAt(2));
						df.setDecimalFormatSymbols(symbols);
					}
					else if (aFormatter.startsWith("f")) {
						df.applyPattern(aFormatter.substring(1));
					}
				}
				return df.format(dblValue);
			}
		}
		else if (objValue instanceof String) {
			XMLTableField fieldDesc = business.getFieldDesc(property);
			if (fieldDesc!=null) {
				if ((fieldDesc.getValueMap()) && ("string".equalsIgnoreCase(formatter))) {
					String choiceKey = business.getFieldChoiceKey(property);
					// The stored string must parse as an integer to pick the choice label; other
					// text throws NumberFormatException.
					return business.getTraduct().getValueMap(Integer.parseInt((String)objValue), choiceKey);
				}
			}
		}
		else if (objValue instanceof Collection) {
			if ("size".equals(formatter)) {
				// Only the "size" formatter reloads the collection; any other formatter prints the
				// collection itself.
				Collection<?> colValue = business.doGetBeanCollectionProperty(objInfo, property);
				// if size is 0, force load of child collection
				colValue.iterator().hasNext();
				return String.valueOf(colValue.size());
			}
		}

		// Reached by every value no branch returned, such as a number without a formatter or a
		// Boolean.
		return String.valueOf(objValue);
	}
	
	/* (non-Javadoc)
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#format(java.lang.String, java.lang.String)
	 */
	@Override
	public String format(String expression, String formatPattern) {
		// A null pattern returns the expression unchanged.
		if (formatPattern==null) return expression;
		if ("capitalize".equalsIgnoreCase(formatPattern)) return WordUtils.capitalize(expression);
		if ("initials".equalsIgnoreCase(formatPattern)) return WordUtils.initials(expression);

		try {
			// Past the capitalize and initials cases only numbers are formatted: a non-numeric
			// expression or a malformed pattern lands in the catch and comes back unchanged.
			double numericValue = Double.parseDouble(expression);

			if (formatPattern.startsWith("date(")) {
				// The pattern is taken to end with ")", so "date(dd/MM/yyyy)" yields "dd/MM/yyyy"
				// for the hour count converted back to a date.
				formatPattern=formatPattern.substring("date(".length(), formatPattern.length()-1);
				return business.getTraduct().getDate(CxfDateUtils.getDateFromNbHours(numericValue), formatPattern);
			}

			DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(business.getTraduct().getLocale());
			String[] formatters = formatPattern.split(";");
			for (String aFormatter: formatters) {
				if (aFormatter.startsWith("d")) {
					int nbDecimals = Integer.parseInt(aFormatter.substring(1));
					BigDecimal bd = new BigDecimal(numericValue);
					bd = bd.setScale(nbDecimals, RoundingMode.HALF_UP);
					numericValue = bd.doubleValue();
				}
				else if (aFormatter.startsWith("s")) {
					// getDecimalFormatSymbols returns a copy, so it has to be set back
					DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
					symbols.setGroupingSeparator(aFormatter.charAt(1));
					symbols.setDecimalSeparator(aFormatter.charAt(2));
					df.setDecimalFormatSymbols(symbols);
				}
				else if (aFormatter.startsWith("f")) {
					df.applyPattern(aFormatter.substring(1));
				}
			}
			return df.format(numericValue);
		} catch (Exception e) {
			return expression;
		}
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#evalIncrement(java.lang.Object, java.lang.String, java.lang.String, int, java.lang.String)
	 */
	@Override
	public synchronized String evalIncrement(Object objInfo, String fieldName, String prefix, int digits, String suffix) throws CxfException {
		// Profile restrictions are lifted so the max and count queries see every record, and the
		// finally block restores them even when a query throws.
		Map<String, String> currentTransactionContext = business.setDoNotUseProfilRestrictions();
		try {
			String startValue = null;
			if (objInfo!=null) {
				Object objValue = business.doGetBeanProperty(objInfo, fieldName);
				if (objValue!=null) {
					startValue = String.valueOf(objValue);
					// An existing value on the object wins: its decomposed prefix, suffix and
					// digit count replace the parameters, and the value itself becomes the first
					// candidate.
					Map<String, Object> decomposeForIncrement = CxfJavaUtils.decomposeForIncrement(startValue);
					prefix = (String)decomposeForIncrement.get("prefix");
					suffix=(String)decomposeForIncrement.get("suffix");
					digits=(Integer)decomposeForIncrement.get("digits");
				}
			}
			if (startValue==null) {
				CxfCriteriaBuilder filterMax = new CxfCriteriaBuilder();
				// Limits the search to codes of exactly the target length; e.g. prefix "INV", 4
				// digits, no suffix needs length 7, a start of "INV" and a value below "INV9999".
				filterMax.equal("LENGTH(XXX."+fieldName+")", Integer.valueOf(prefix.length()+digits+suffix.length()));
				if (prefix.length()>0) {
					filterMax.and();
					filterMax.startsWith(fieldName, prefix);
				}
				if (suffix.length()>0) {
					filterMax.and();
					filterMax.endsWith(fieldName, suffix);
				}
				StringBuilder sbMaxValue = new StringBuilder();
				sbMaxValue.append(prefix);
				for (int i=0; i<digits; i++) {
					sbMaxValue.append('9');
				}
				sbMaxValue.append(suffix);
				filterMax.and();
				filterMax.add(new CxfCriteriaInfo(fieldName,"lessThan",sbMaxValue.toString()));
				// Descending order on the field makes getFirst return the highest matching code,
				// which is then incremented; with no match, counting starts from 0.
				T maxInfo = business.getFirst(fieldName+" desc", filterMax.get());
				if (maxInfo!=null) {
					Object maxValue = business.doGetBeanProperty(maxInfo, fieldName);
					startValue = String.valueOf(maxValue);
					startValue = CxfJavaUtils.increment(startValue, prefix, suffix, digits);
				}
				else startValue = CxfJavaUtils.increment(0, prefix, suffix, digits);
			}

			// verify existence
			while (business.count(new CxfCriteriaBuilder(fieldName,startValue)).intValue()>0) {
				startValue = CxfJavaUtils.increment(startValue, prefix, suffix, digits);
			}
			
			return startValue;
		} finally {
			business.resetDoNotUseProfilRestrictions(currentTransactionContext);
		}
	}
	
	
	/** Evaluates the app.
	 * @param property 
	 * @return */
	@Override
	public String evalApp(String property) {
		String formatter=null;
		// Same formatter parsing as evalProperty, so "DATE?string(dd/MM/yyyy)" gives formatter
		// "dd/MM/yyyy".
		if (property.indexOf("?")!=-1) {
			formatter=property.substring(property.indexOf("?")+1);
			property=property.substring(0, property.indexOf("?"));
			if (formatter!=null) {
				if (formatter.startsWith("string(") && formatter.endsWith(")")) formatter=formatter.substring("string(".length(),formatter.length()-1);
				if (formatter.startsWith("\"") && formatter.endsWith("\"")) formatter=formatter.substring(1,formatter.length()-1);
				if (formatter.startsWith("&quot;") && formatter.endsWith("&quot;")) formatter=formatter.substring("&quot;".length(),formatter.length()-"&quot;".length());
				if (formatter.indexOf("&rsquo;")!=-1) formatter=formatter.replaceAll("&rsquo;","'");
			}
		}
		try {
			if ("USER".equals(property)) return business.getBusinessContext().getSessionContext().getUserCompleteName();
			if ("USERID".equals(property)) return business.getBusinessContext().getSessionContext().getUser().getUserId()+"";
			if ("DATE".equals(property)) {
				if (formatter!=null) return business.getTraduct().getDate(business.getDateTimeFromServer(),formatter);
				else {
					// Without a formatter, DATE divides the epoch milliseconds by
					// milisecondsOfAnHour, while DATETIME below goes through getNbHours.
					double value=business.getDateTimeFromServer().getTime()/CxfDateUtils.milisecondsOfAnHour;
					return String.valueOf(value);
				}
			}
			if ("DATETIME".equals(property)) {
				if (formatter!=null) return business.getTraduct().getDate(business.getDateTimeFromServer(),formatter);
				else {
					double value=CxfDateUtils.getNbHours(business.getDateTimeFromServer());
					return String.valueOf(value);
				}
			}
			if ("FIRSTDAYOFYEAR".equals(property)) {
				Date yearFirstDay = CxfDateUtils.getFirstDayOfYear(business.getDateTimeFromServer());
				double value=CxfDateUtils.getNbHours(yearFirstDay);
				return String.valueOf(value);
			}
			if ("FIRSTDAYOFMONTH".equals(property)) {
				Date monthFirstDay = CxfDateUtils.getFirstDayOfMonth(business.getDateTimeFromServer());
				double value=CxfDateUtils.getNbHours(monthFirstDay);
				return String.valueOf(value);
			}
			if ("YEAR".equals(property)) return business.getTraduct().getDate(business.getDateTimeFromServer(), "yyyy");
			if ("MONTH".equals(property)) {
				// Calendar.MONTH counts from zero, hence the +1; only the exact formatter "string"
				// pads to two digits, so March gives "03".
				String month = String.valueOf(business.getCalendar(true).get(Calendar.MONTH)+1);
				if ("string".equals(formatter) && (month.length()==1)) month="0"+month;
				return month;
			}
			if ("DAY".equals(property)) {
				String day = String.valueOf(business.getCalendar(true).get(Calendar.DATE));
				if ("string".equals(formatter) && (day.length()==1)) day="0"+day;
				return day;
			}
			if ("CONTEXT".equals(property)) return CxfServerConfig.getInstance().getAppContext();
			if ("CONTEXTDIR".equals(property)) return business.getBusinessContext().getSessionContext().getSchemaContext().getSchemaName();
			// Any "USER." name is read from the connected user; a missing value comes back as
			// null.
			if ((property!=null) && (property.startsWith("USER."))) return Objects.toString(business.getConntectedUserProperty(property), null);

			// Unknown names and any CxfException both yield null, so callers cannot tell them
			// apart.
			return null;
		} catch (CxfException e) {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#evalMD5(java.lang.String)
	 */
	@Override
	public String evalMD5(String property) {
		try {
			// A null input returns null, and any exception from the encryption also returns null.
			if (null==property) {
				return null;
			}
			return CxfJavaUtils.encrypt(""+(property));
		} catch (Exception e) {
			return null;
		}
	}
	
	/* Evaluates the sum of a field of its children.
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#evalChildSum(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Double evalChildSum(Object objInfo, String listProperty, String childProperty, String condition) throws CxfException {
		// A null object gives 0 without a query; the cast to T is unchecked.
		if (objInfo==null) return 0.0;
		return business.doGetChildSum((T)objInfo, listProperty, childProperty, condition);
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#evalChildCount(java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public Integer evalChildCount(Object objInfo, String listProperty, String condition) throws CxfException {
		if (objInfo==null) return 0;
		return business.doGetChildCount((T)objInfo, listProperty, condition);
	}

	/**
	 * @param objInfo
	 * @param listProperty
	 * @param elemName
	 * @param textBlock
	 * @return
	 * @throws CxfException
	 */
	@Override
	public String evalForEach(Object objInfo,String listProperty,String elemName, String textBlock) throws CxfException {
		// A null collection yields an empty string.
		Collection<?> objList = business.doGetBeanCollectionProperty(objInfo, listProperty);
		if (objList!=null) {
			StringBuilder sb = new StringBuilder();
			// Splits at each "(elemName."; with elemName "e", "Qty (e.qty) x (e.price);" gives
			// ["Qty ", "qty) x ", "price);"], and a child with qty 3 and price 9.5 renders "Qty 3
			// x 9.5;".
			String[] textParts = textBlock.split("[(]"+elemName+"[.]");
			
			// .forEach(listProperty,elemName,"totoro(elemName.prop1);totu(elemName.prop2)")
			Object prevChild = null;
			for (Object childObj: objList) {
				sb.append(textParts[0]);
				for (int i=1; i<textParts.length; i++) {
					String expression = textParts[i];
					// A part starting with "[" holds "[condition:text]"; with change(prop) the
					// text is written only when this child's prop differs from the previous
					// child's, so it is written for the first child unless its value is null.
					if (expression.startsWith("[")) { // .forEach(listProperty,elemName,"quantityinpack;[condition:change(product.categlabel1)]</b>)")
						String formule = expression.substring(1,expression.indexOf("]"));
						String condition = formule.substring(0,formule.indexOf(":"));
						boolean bCondition = false;
						if (condition.startsWith("change(") && condition.endsWith(")")) {
							String childProperty = condition.substring("change(".length(),condition.length()-1);
							Object childValue = business.doGetBeanProperty(childObj, childProperty);
							Object prevChildValue = (prevChild==null) ? null : business.doGetBeanProperty(prevChild, childProperty);
							bCondition = !Objects.equals(childValue, prevChildValue);
						}
						if (bCondition) {
							formule = formule.substring(formule.indexOf(":")+1);
							// Inside the conditional text each "(prop)" is replaced with this
							// child's value, and the text after its ")" is copied as is.
							String[] formuleParts = formule.split("[(]");
							sb.append(formuleParts[0]);
							for (int j=1; j<formuleParts.length; j++) {
								String childProperty = formuleParts[j].substring(0,formuleParts[j].indexOf(")"));
								Object childValue = business.doGetBeanProperty(childObj, childProperty);
								if (childValue!=null) sb.append(childValue.toString());
								sb.append(formuleParts[j].substring(formuleParts[j].indexOf(")")+1));
							}
						}
						expression = expression.substring(expression.indexOf("]")+1);
						// After the closing "]" everything up to the first ")" is skipped, and the
						// rest is copied.
						sb.append(expression.substring(expression.indexOf(")")+1));
					}
					else {
						String childProperty = expression.substring(0,expression.indexOf(")"));
						Object childValue = business.doGetBeanProperty(childObj, childProperty);
						if (childValue!=null) sb.append(childValue.toString());
						sb.append(expression.substring(expression.indexOf(")")+1));
					}
				}
				// Remembered for the change(...) test of the next child.
				prevChild=childObj;
			}
			return sb.toString();
		}
		return "";
	}


	/* (non-Javadoc)
	 * @see com.jalreria.framework.server.utils.IFormulaEvaluator#evalFind(java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public String evalFind(Object objInfo,String findProperty,String condition) throws CxfException {
		try {
			if (findProperty==null) return "!ERR! findproperty";
			if (findProperty.indexOf(".")==-1) return "!ERR! findproperty";
			// "customer.name" is split at the first dot into the business object "customer" and
			// the property "name"; without a dot an "!ERR!" marker is returned.
			String objectName=findProperty.substring(0,findProperty.indexOf('.'));
			findProperty=findProperty.substring(findProperty.indexOf('.')+1);
			CxfCriteriaBuilder filter = new CxfCriteriaBuilder();
			CxfBaseBusiness<?> findBusiness = CxfBaseBusiness.getBusinessObject(objectName, business.getBusinessContext());
			if (CxfJavaUtils.isValeurNonVide(condition)) {
				// Tokens are comma-separated: AND, OR, "(", ")" or prop=value, e.g.
				// "code=C1,AND,active=1"; no operator is inserted between two equalities, and any
				// other token returns an error marker.
				String[] conditionParts = condition.split(",");
				for (String conditionPart: conditionParts) {
					conditionPart=conditionPart.trim();
					if (conditionPart.indexOf('=')==-1) {
						if ("AND".equalsIgnoreCase(conditionPart)) filter.and();
						else if ("OR".equalsIgnoreCase(conditionPart)) filter.or();
						else if ("(".equalsIgnoreCase(conditionPart)) filter.openBracket();
						else if (")".equalsIgnoreCase(conditionPart)) filter.closeBracket();
						else return "!ERR! Unknown operator "+conditionPart;
					}
					else {
						String property=conditionPart.substring(0,conditionPart.indexOf('='));
						String strPropertyValue=conditionPart.substring(conditionPart.indexOf('=')+1);
						XMLTableField fieldDesc = findBusiness.getFieldDesc(property);
						// With a field description the value is converted to the field's type;
						// otherwise it is compared as a string.
						if (fieldDesc!=null) filter.equal(property, findBusiness.getValueAsType(strPropertyValue, DatabaseConfig.getClass(fieldDesc)));
						else filter.equal(property, strPropertyValue);
					}
				}
			}
			Object findObj = findBusiness.getFirst(filter);
			
			// No matching record and a null property value both give an empty string.
			if (findObj==null) return "";
			Object findValue = findBusiness.doGetBeanProperty(findObj, findProperty);
			if (findValue==null) return "";
			return String.valueOf(findValue);
		} catch (Exception ex) {
System.out.println("[evalFind] "+ex.getMessage());			
			// Errors are printed to standard output and returned as "!ERR! " plus the message
			// instead of being thrown.
			return  "!ERR! "+ex.getMessage();
		}
	}

}
