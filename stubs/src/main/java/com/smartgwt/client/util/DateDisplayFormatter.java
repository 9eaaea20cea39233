// Stand-in for the SmartGWT class DateDisplayFormatter.
package com.smartgwt.client.util;

import java.util.Date;

public interface DateDisplayFormatter {
    String format(Date date);
}
