// Stand-in for the SmartGWT class CalendarEvent.
package com.smartgwt.client.widgets.calendar;

import com.smartgwt.client.data.Record;

public class CalendarEvent extends Record {
}
