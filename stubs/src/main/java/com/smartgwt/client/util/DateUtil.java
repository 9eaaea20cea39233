// Stand-in for the SmartGWT class DateUtil.
package com.smartgwt.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final DateDisplayFormatter TOEUROPEANSHORTDATE = formatter("dd/MM/yyyy");
    public static final DateDisplayFormatter TOUSSHORTDATE = formatter("MM/dd/yyyy");
    public static final DateDisplayFormatter TOJAPANSHORTDATE = formatter("yyyy/MM/dd");
    public static final DateDisplayFormatter TOEUROPEANSHORTDATETIME = formatter("dd/MM/yyyy HH:mm");
    public static final DateDisplayFormatter TOUSSHORTDATETIME = formatter("MM/dd/yyyy HH:mm");
    public static final DateDisplayFormatter TOJAPANSHORTDATETIME = formatter("yyyy/MM/dd HH:mm");
    public static final DateDisplayFormatter TOSHORT24HOURTIME = formatter("H:mm");
    public static final DateDisplayFormatter TOSHORTPADDED24HOURTIME = formatter("HH:mm");

    private static DateDisplayFormatter shortDate = TOUSSHORTDATE;
    private static DateDisplayFormatter normalDate = TOUSSHORTDATE;
    private static DateDisplayFormatter shortDatetime = TOUSSHORTDATETIME;
    private static DateDisplayFormatter normalDatetime = TOUSSHORTDATETIME;
    private static DateDisplayFormatter shortTime = TOSHORTPADDED24HOURTIME;
    private static DateDisplayFormatter normalTime = TOSHORTPADDED24HOURTIME;
    private static int firstDayOfWeek;
    private static Integer[] weekendDays;
    private static boolean adjustForDST;
    private static String defaultDisplayTimezone;

    private static DateDisplayFormatter formatter(String pattern) {
        return new PatternFormatter(pattern);
    }

    public static String format(Date date) {
        return normalDatetime.format(date);
    }

    public static String formatAsShortDate(Date date) {
        return shortDate.format(date);
    }

    public static LogicalDate createLogicalDate(int year, int month, int date) {
        return new LogicalDate(year - 1900, month, date);
    }

    @SuppressWarnings("deprecation")
    public static LogicalDate getLogicalDateOnly(Date date) {
        return date == null ? null : new LogicalDate(date.getYear(), date.getMonth(), date.getDate());
    }

    /** Reads a date typed in the short date format set last; null when it does not parse. */
    public static Date parseInput(String dateString) {
        for (DateDisplayFormatter f : new DateDisplayFormatter[] {shortDatetime, shortDate}) {
            if (dateString == null || !(f instanceof PatternFormatter)) {
                continue;
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(((PatternFormatter) f).pattern);
                sdf.setLenient(false);
                return sdf.parse(dateString);
            } catch (ParseException e) {
                // tries the next format
            }
        }
        return null;
    }

    public static void setShortDateDisplayFormatter(DateDisplayFormatter formatter) {
        shortDate = formatter;
    }

    public static void setNormalDateDisplayFormatter(DateDisplayFormatter formatter) {
        normalDate = formatter;
    }

    public static void setShortDatetimeDisplayFormatter(DateDisplayFormatter formatter) {
        shortDatetime = formatter;
    }

    public static void setNormalDatetimeDisplayFormatter(DateDisplayFormatter formatter) {
        normalDatetime = formatter;
    }

    public static void setShortTimeDisplayFormatter(DateDisplayFormatter formatter) {
        shortTime = formatter;
    }

    public static void setNormalTimeDisplayFormatter(DateDisplayFormatter formatter) {
        normalTime = formatter;
    }

    /**
     * Only stored and read by nothing here; SmartGWT uses it as the first day of the week in its
     * date pickers.
     */
    public static void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
    }

    /**
     * Only stored here; SmartGWT marks these days as weekend days in its date pickers.
     */
    public static void setWeekendDays(Integer[] days) {
        weekendDays = days;
    }

    public static void setAdjustForDST(boolean adjust) {
        adjustForDST = adjust;
    }

    /**
     * Only stored; formatting here uses the JVM default time zone, unlike SmartGWT, which shows
     * datetimes in this display time zone.
     */
    public static void setDefaultDisplayTimezone(String timezone) {
        defaultDisplayTimezone = timezone;
    }

    private static final class PatternFormatter implements DateDisplayFormatter {
        private final String pattern;

        PatternFormatter(String pattern) {
            this.pattern = pattern;
        }

        public String format(Date date) {
            return date == null ? null : new SimpleDateFormat(pattern).format(date);
        }
    }
}
