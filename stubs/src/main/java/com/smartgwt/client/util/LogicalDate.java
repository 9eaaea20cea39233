// Stand-in for the SmartGWT class LogicalDate.
package com.smartgwt.client.util;

import java.util.Date;

@SuppressWarnings("serial")
public class LogicalDate extends Date {

    @SuppressWarnings("deprecation")
    public LogicalDate(int year, int month, int date) {
        super(year, month, date);
    }
}
