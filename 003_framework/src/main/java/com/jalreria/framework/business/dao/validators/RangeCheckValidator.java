package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Verifie qu'une valeur numerique ou une date est comprise entre minValue et
 * maxValue.
 *
 * Pour les dates, chaque borne est soit une date au format dd/MM/yyyy, soit
 * une expression relative a « now » (date systeme) :
 * <ul>
 * <li>now</li>
 * <li>now+nd / now-nd = maintenant plus ou moins n jours</li>
 * <li>now+nm / now-nm = maintenant plus ou moins n mois</li>
 * <li>now+ny / now-ny = maintenant plus ou moins n annees</li>
 * </ul>
 *
 * <pre>
 * Exemples :
 * now-2m signifie now - 2 mois
 * now+90d signifie now + 90 jours
 * </pre>
 */
public class RangeCheckValidator implements IValidator {

	/**
	 * Both bounds may be null, meaning that side is not checked. The same bounds serve numbers and
	 * dates.
	 */
	protected String minValue;
	protected String maxValue;

	private static final String DAY = "d";
	private static final String MONTH = "m";
	private static final String YEAR = "y";

	private static final String NOW = "now";

	/**
	 * SimpleDateFormat is not thread-safe, and this static instance is shared by all validators,
	 * so it is only used while holding its own lock.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

	public RangeCheckValidator(String minValue, String maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfException {
		if (value == null) {
			return;
		}

		if (value instanceof Number) {
			double doubleValue = ((Number) value).doubleValue();
			// Bounds are parsed on every call; a non-numeric bound throws NumberFormatException.
			Double min = (minValue != null) ? Double.valueOf(minValue) : null;
			Double max = (maxValue != null) ? Double.valueOf(maxValue) : null;

			// Checked first so that a value outside both bounds reports the "between" message.
			if (min != null && max != null) {
				if (doubleValue < min || doubleValue > max) {
					throw new CxfMessageKeyException("validators.rangeCheck.failedBetween", min.toString(), max.toString());
				}
			}

			if (min != null && doubleValue < min) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMinValue", min.toString());
			}
			if (max != null && doubleValue > max) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMaxValue", max.toString());
			}

		} else if (value instanceof Date) {
			Calendar now = null;
			// The calendar is only fetched when a bound mentions now; a null objBusiness with such
			// a bound fails inside eval.
			if (objBusiness != null && isNowDependent()) {
				now = objBusiness.getCalendar(true);
			}

			Date date = (Date) value;
			Date minDate;
			try {
				minDate = (minValue != null) ? eval(now, minValue) : null;
			} catch (CxfException e) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMinValue", minValue);
			}
			Date maxDate;
			try {
				maxDate = (maxValue != null) ? eval(now, maxValue) : null;
			} catch (CxfException e) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMaxValue", maxValue);
			}

			if (minDate != null && maxDate != null) {
				if (date.before(minDate) || date.after(maxDate)) {
					throw new CxfMessageKeyException("validators.rangeCheck.failedBetween", minValue, maxValue);
				}
			}
			if (minDate != null && date.before(minDate)) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMinValue", minValue);
			}
			if (maxDate != null && date.after(maxDate)) {
				throw new CxfMessageKeyException("validators.rangeCheck.failedMaxValue", maxValue);
			}

		} else {
			throw new CxfMessageKeyException("validators.unsupported", "rangeCheck");
		}

	}

	/**
	 * Case-insensitive, e.g. "NOW-1d" counts.
	 */
	public boolean isNowDependent() {
		if (minValue != null && minValue.toLowerCase().contains(NOW)) {
			return true;
		}
		if (maxValue != null && maxValue.toLowerCase().contains(NOW)) {
			return true;
		}
		return false;
	}

	/**
	 * Convertit en date une expression now+/-nnd/m/y ou une date dd/MM/yyyy
	 *
	 * @param now
	 * @param expression
	 * @return La date
	 * @throws CxfException
	 */
	private static Date eval(Calendar now, String expression) throws CxfException {
		try {

			if (expression == null || expression.isEmpty()) {
				return null;
			}
			// Any d, m, y or "now" in the text sends it to the relative parser, so only plain
			// dd/MM/yyyy dates reach DATE_FORMAT.
			if (!expression.toLowerCase().contains(NOW) && !expression.toLowerCase().contains(DAY) && !expression.toLowerCase().contains(MONTH)
					&& !expression.toLowerCase().contains(YEAR)) {
				synchronized (DATE_FORMAT) {
					return DATE_FORMAT.parse(expression);
				}
			} else {

				if (now == null) {
					throw new CxfException("DEV ERROR: invalid RangeCheckValidator parameter: missing calendar");
				}
				// copie locale : le calendrier est partage entre les bornes min et max
				Calendar calendar = (Calendar) now.clone();

				// ---
				// Parsing de l'expression now-2m+3d...
				// ---
				List<String> tokens = new ArrayList<String>();
				Reader expressionReader = new StringReader(expression);
				char[] buf = new char[1];
				StringBuilder token = new StringBuilder();
				// Splits before each sign, e.g. "now-2m+3d" gives ["now", "-2m", "+3d"]. The last
				// token is only added if a read returns less than 1 while ready() still reports
				// data.
				while (expressionReader.ready()) {
					if ((expressionReader.read(buf) < 1 || buf[0] == '+' || buf[0] == '-') && token.length() > 0) {
						tokens.add(token.toString());
						token.setLength(0);
						if (!"+-".contains(new String(buf))) {
							break;
						}
					}
					token.append(buf);
				}

				// The first token must be "now"; anything else falls through to the final
				// exception.
				if (tokens.size() > 0 && NOW.equalsIgnoreCase(tokens.get(0))) {

					for (int i = 1; i < tokens.size(); i++) {

						String expressionToken = tokens.get(i).toLowerCase();
						if (expressionToken.endsWith(DAY)) {
							// The count is parsed as a double and truncated, e.g. "+1.9d" adds 1
							// day; a leading '-' subtracts.
							calendar.add(Calendar.DAY_OF_YEAR, (int) Double.parseDouble(expressionToken.substring(0, expressionToken.length() - DAY.length())));
						} else if (expressionToken.endsWith(MONTH)) {
							calendar.add(Calendar.MONTH, (int) Double.parseDouble(expressionToken.substring(0, expressionToken.length() - MONTH.length())));
						} else if (expressionToken.endsWith(YEAR)) {
							calendar.add(Calendar.YEAR, (int) Double.parseDouble(expressionToken.substring(0, expressionToken.length() - YEAR.length())));
						}

					}

					return calendar.getTime();

				}

			}

		} catch (Exception e) {
			throw new CxfException(e.getMessage());
		}

		throw new CxfException("DEV ERROR: invalid RangeCheckValidator parameter: " + expression);
	}
}
