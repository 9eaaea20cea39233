package com.jalreria.framework.client;

import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.smartgwt.client.types.DateDisplayFormat;

import java.util.Date;

/**
 * Calculs sur les dates cote client (java.util.Date seulement : GWT n'a pas Calendar) et formats
 * de date de l'utilisateur connecte.
 */
@SuppressWarnings("deprecation")
public class CxfClientDateUtils {

	/** Heures proposees pour le debut et la fin de journee de travail */
	public static final String[] HOURS_MAP = new String[] {
		"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
		"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
		"16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

	private static final long MILLIS_PER_MINUTE = 60L * 1000L;

	/**
	 * Code du format de date de l'utilisateur : 0 europeen (JMA), 1 americain (MJA), 2 japonais
	 * (AMJ), comme l'applique CxfEntryPoint a la connexion. Europeen sans utilisateur connecte.
	 */
	private static int getDateTimeFormatter() {
		CxuProfilInfo user = CxfClientUtils.getConnectedUser();
		return user == null ? 0 : user.getDateTimeFormatter();
	}

	public static DateDisplayFormat getDateOnlyDisplayFormat() {
		switch (getDateTimeFormatter()) {
			case 1: return DateDisplayFormat.TOUSSHORTDATE;
			case 2: return DateDisplayFormat.TOJAPANSHORTDATE;
			// The default covers code 0 and any unknown code.
			default: return DateDisplayFormat.TOEUROPEANSHORTDATE;
		}
	}

	public static DateDisplayFormat getDateTimeDisplayFormat() {
		switch (getDateTimeFormatter()) {
			case 1: return DateDisplayFormat.TOUSSHORTDATETIME;
			case 2: return DateDisplayFormat.TOJAPANSHORTDATETIME;
			default: return DateDisplayFormat.TOEUROPEANSHORTDATETIME;
		}
	}

	/**
	 * Ordre de saisie des dates : "DMY", "MDY" ou "YMD".
	 */
	public static String getDateOnlyInputFormat() {
		switch (getDateTimeFormatter()) {
			case 1: return "MDY";
			case 2: return "YMD";
			default: return "DMY";
		}
	}

	/**
	 * Modifie l'heure de la date passee (millisecondes a 0).
	 */
	public static void setTimepart(Date date, int hours, int minutes, int seconds) {
		// The passed Date is changed in place, in the local time zone. Out-of-range values roll
		// over: minutes 90 gives one hour more and 30 minutes.
		date.setHours(hours);
		date.setMinutes(minutes);
		date.setSeconds(seconds);
		// Drops the milliseconds, which the setters leave alone: 12:00:00.750 becomes
		// 12:00:00.000.
		date.setTime((date.getTime() / 1000L) * 1000L);
	}

	/**
	 * Copie de la date avec l'heure donnee.
	 */
	public static Date getWithTimepart(Date date, int hours, int minutes, int seconds) {
		// Works on a copy, so the caller's date is not changed.
		Date result = new Date(date.getTime());
		setTimepart(result, hours, minutes, seconds);
		return result;
	}

	/**
	 * Aujourd'hui a l'heure donnee.
	 */
	public static Date getTodayWithTimepart(int hours, int minutes, int seconds) {
		return getWithTimepart(new Date(), hours, minutes, seconds);
	}

	/**
	 * Le jour de datePart a l'heure de timePart.
	 */
	public static Date getDate(Date datePart, Date timePart) {
		return getWithTimepart(datePart, timePart.getHours(), timePart.getMinutes(), timePart.getSeconds());
	}

	public static Date addDays(Date date, int days) {
		// Copy first. setDate then rolls past month ends: 31 January plus 1 day gives 1 February.
		Date result = new Date(date.getTime());
		// Calendar day, not 24 hours: the hour stays the same across a DST change.
		result.setDate(result.getDate() + days);
		return result;
	}

	public static Date addMinutes(Date date, int minutes) {
		// MILLIS_PER_MINUTE is a long, so the product is computed in long. An int product would
		// overflow past about 35,791 minutes, which is 2^31 / 60,000.
		return new Date(date.getTime() + minutes * MILLIS_PER_MINUTE);
	}

	/**
	 * Nombre de minutes de startDate a endDate (negatif si endDate est avant).
	 */
	public static int getDifference(Date startDate, Date endDate) {
		// Partial minutes are cut toward zero: 90 seconds gives 1, and -90 seconds gives -1.
		return (int) ((endDate.getTime() - startDate.getTime()) / MILLIS_PER_MINUTE);
	}

	/**
	 * Duree de startDate a endDate au format h:mm.
	 */
	public static String getDifferenceAsHM(Date startDate, Date endDate) {
		return getMinutesAsHM(getDifference(startDate, endDate));
	}

	/**
	 * Minutes au format h:mm, par exemple 90 donne "1:30" et -5 donne "-0:05".
	 */
	public static String getMinutesAsHM(int minutes) {
		String sign = minutes < 0 ? "-" : "";
		int abs = Math.abs(minutes);
		int mm = abs % 60;
		return sign + (abs / 60) + ":" + (mm < 10 ? "0" : "") + mm;
	}

	/**
	 * Premier jour du mois de la date, a 0:00, decale de dayOffset jours.
	 */
	public static Date getFirstDayOfMonth(Date date, int dayOffset) {
		Date result = getWithTimepart(date, 0, 0, 0);
		result.setDate(1);
		// The offset is applied after reaching the first day, so a negative offset lands in the
		// previous month.
		return addDays(result, dayOffset);
	}

	/**
	 * Dernier jour du mois de la date, a 23:59:59, decale de dayOffset jours.
	 */
	public static Date getLastDayOfMonth(Date date, int dayOffset) {
		Date result = getWithTimepart(date, 23, 59, 59);
		// Go to day 1 before adding a month, so 31 January does not roll into March. Day 0 then
		// steps back to the last day: 31 Jan, then 1 Jan, 1 Feb, 31 Jan.
		result.setDate(1);
		result.setMonth(result.getMonth() + 1);
		result.setDate(0);
		return addDays(result, dayOffset);
	}
}
