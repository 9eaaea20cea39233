package com.jalreria.framework.server.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utilitaires de dates : dates en nombre d'heures (formules), fuseaux horaires.
 */
public class CxfDateUtils {

	/**
	 * 3,600,000 ms. The day constant below is a fixed 86,400,000 ms, so it measures elapsed time,
	 * not local calendar days.
	 */
	public static final long milisecondsOfAnHour = 60L * 60L * 1000L;

	public static final long milisecondsOfADay = 24L * milisecondsOfAnHour;

	/** @return la date en nombre d'heures depuis le 1er janvier 1970 (avec decimales) */
	public static double getNbHours(Date date) {
		// Counted from the epoch in UTC, not local time. For example, 86,400,000 ms gives 24.0.
		return ((double) date.getTime()) / ((double) milisecondsOfAnHour);
	}

	/** Inverse de getNbHours */
	public static Date getDateFromNbHours(double nbHours) {
		// Rounded to the nearest millisecond, so getNbHours followed by this returns the same
		// instant.
		return new Date(Math.round(nbHours * milisecondsOfAnHour));
	}

	/** @return le 1er janvier de l'annee de la date, a 0h00 */
	public static Date getFirstDayOfYear(Date date) {
		Calendar cal = getDayStart(date);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	/** @return le 1er jour du mois de la date, a 0h00 */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar cal = getDayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * The day start is taken in the server's default time zone, because Calendar.getInstance() is
	 * used.
	 */
	private static Calendar getDayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static Date addMonths(Date date, int nbMonths) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps the day: January 31 plus one month gives the last day of February. A
		// negative nbMonths goes back.
		cal.add(Calendar.MONTH, nbMonths);
		return cal.getTime();
	}

	/** @return tous les fuseaux horaires connus */
	public static List<TimeZone> getTimeZones() {
		List<TimeZone> result = new ArrayList<TimeZone>();
		for (String id : TimeZone.getAvailableIDs()) {
			// One entry per id, so aliases that share the same rules appear several times.
			result.add(TimeZone.getTimeZone(id));
		}
		return result;
	}

	/**
	 * Decalage horaire actuel (heure d'ete comprise) d'un fuseau, au format "+01:00".
	 *
	 * @param timeZoneId identifiant du fuseau (ex. Europe/Paris) ou decalage (ex. +01:00, -0500)
	 * @param timeZoneOffset decalage a prendre si le fuseau est vide ou inconnu (ex. -0500)
	 * @return le decalage, celui du serveur si ni l'un ni l'autre ne sont connus
	 */
	public static String getTimeZoneWithDST(String timeZoneId, String timeZoneOffset) {
		String offset = toOffset(timeZoneId);
		if (offset != null) return offset;
		if (timeZoneId != null && timeZoneId.trim().length() > 0) {
			TimeZone tz = TimeZone.getTimeZone(timeZoneId.trim());
			// TimeZone.getTimeZone returns GMT for an unknown id, so the id comparison is what
			// tells a real zone from a fallback.
			if (tz.getID().equals(timeZoneId.trim())) return formatOffset(tz.getOffset(System.currentTimeMillis()));
		}
		offset = toOffset(timeZoneOffset);
		if (offset != null) return offset;
		return formatOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
	}

	/** "+0100", "+01:00", "GMT+01:00" donnent "+01:00" ; autre chose donne null */
	private static String toOffset(String value) {
		if (value == null) return null;
		String v = value.trim();
		if (v.startsWith("GMT") || v.startsWith("UTC")) v = v.substring(3);
		if (!v.matches("[+-]\\d{2}:?\\d{2}")) return null;
		// Rebuilt from sign, hours and minutes. For example, "GMT+0530" becomes "+0530", then
		// "+05:30".
		return v.substring(0, 3) + ":" + v.substring(v.length() - 2);
	}

	private static String formatOffset(int offsetMillis) {
		int minutes = Math.abs(offsetMillis) / 60000;
		// The sign is applied separately so that negative offsets format correctly. For example,
		// -18,000,000 ms gives 300 minutes, which is "-05:00".
		return String.format("%s%02d:%02d", offsetMillis < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}
}
