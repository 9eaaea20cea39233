// Stand-in for the SmartGWT class RelativeDateItem.
package com.smartgwt.client.widgets.form.fields;

import java.util.Calendar;
import java.util.Date;

import com.smartgwt.client.data.RelativeDate;

public class RelativeDateItem extends FormItem {

    public RelativeDateItem() {
    }

    public RelativeDateItem(String name) {
        super(name);
    }

    public RelativeDateItem(String name, String title) {
        super(name, title);
    }

    /** The date a preset relative date stands for, counted from today (weeks start on Monday). */
    public static Date getAbsoluteDate(RelativeDate relativeDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String v = relativeDate.getValue();
        if ("$yesterday".equals(v)) {
            c.add(Calendar.DATE, -1);
        } else if ("$tomorrow".equals(v)) {
            c.add(Calendar.DATE, 1);
        } else if ("$startOfWeek".equals(v) || "$endOfWeek".equals(v)) {
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            if ("$endOfWeek".equals(v)) {
                c.add(Calendar.DATE, 6);
            }
        } else if ("$startOfMonth".equals(v) || "$endOfMonth".equals(v)) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            if ("$endOfMonth".equals(v)) {
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        } else if ("$startOfYear".equals(v) || "$endOfYear".equals(v)) {
            c.set(Calendar.DAY_OF_YEAR, 1);
            if ("$endOfYear".equals(v)) {
                c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
        }
        // Any other preset, such as "$weekAgo", matches no branch, so this stub returns today's
        // midnight, unlike SmartGWT, which resolves it to its own date.
        return c.getTime();
    }
}
