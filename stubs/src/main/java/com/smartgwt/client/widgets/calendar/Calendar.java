// Stand-in for the SmartGWT class Calendar.
package com.smartgwt.client.widgets.calendar;

import java.util.Date;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.TimeDisplayFormat;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.calendar.events.BackgroundMouseUpEvent;
import com.smartgwt.client.widgets.calendar.events.BackgroundMouseUpHandler;
import com.smartgwt.client.widgets.calendar.events.CalendarEventClick;
import com.smartgwt.client.widgets.calendar.events.CalendarEventRemoveClick;
import com.smartgwt.client.widgets.calendar.events.DateChangedEvent;
import com.smartgwt.client.widgets.calendar.events.DateChangedHandler;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickEvent;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventRemoveClickHandler;
import com.smartgwt.client.widgets.calendar.events.EventRepositionStop;
import com.smartgwt.client.widgets.calendar.events.EventRepositionStopHandler;
import com.smartgwt.client.widgets.calendar.events.EventResizeStop;
import com.smartgwt.client.widgets.calendar.events.EventResizeStopHandler;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class Calendar extends Canvas {
    public void setData(Record[] data) {
        set("data", data);
    }

    /**
     * Empty here, so no data is refetched; SmartGWT drops its cache and fetches again.
     */
    public void invalidateCache() {
        // nothing is cached
    }

    public void setWorkdays(int[] workdays) {
        set("workdays", workdays);
    }

    /**
     * Null unless a value was stored under that name; SmartGWT reports the view being shown.
     */
    public String getCurrentViewName() {
        Object v = get("currentViewName");
        return v == null ? null : String.valueOf(v);
    }

    /**
     * Null unless stored; SmartGWT's chosen date starts at today.
     */
    public Date getChosenDate() {
        return (Date) get("chosenDate");
    }

    /**
     * The visible start and end dates are null unless stored; SmartGWT derives them from the
     * current view.
     */
    public Date getVisibleStartDate() {
        return (Date) get("visibleStartDate");
    }

    public Date getVisibleEndDate() {
        return (Date) get("visibleEndDate");
    }

    public void setCanCreateEvents(boolean value) {
        set("canCreateEvents", value);
    }

    public void setCanDragEvents(boolean value) {
        set("canDragEvents", value);
    }

    public void setCanEditEvents(boolean value) {
        set("canEditEvents", value);
    }

    public void setCanRemoveEvents(boolean value) {
        set("canRemoveEvents", value);
    }

    public void setDescriptionField(String value) {
        set("descriptionField", value);
    }

    public void setDisableWeekends(boolean value) {
        set("disableWeekends", value);
    }

    public void setEndDateField(String value) {
        set("endDateField", value);
    }

    public void setEventAutoArrange(boolean value) {
        set("eventAutoArrange", value);
    }

    public void setEventSnapGap(int value) {
        set("eventSnapGap", value);
    }

    public void setEventStyleNameField(String value) {
        set("eventStyleNameField", value);
    }

    public void setFirstDayOfWeek(int value) {
        set("firstDayOfWeek", value);
    }

    public void setNameField(String value) {
        set("nameField", value);
    }

    public void setScrollToWorkday(boolean value) {
        set("scrollToWorkday", value);
    }

    public void setShowAddEventButton(boolean value) {
        set("showAddEventButton", value);
    }

    public void setShowWeekends(boolean value) {
        set("showWeekends", value);
    }

    public void setShowWorkday(boolean value) {
        set("showWorkday", value);
    }

    public void setStartDateField(String value) {
        set("startDateField", value);
    }

    public void setTimeFormatter(TimeDisplayFormat value) {
        set("timeFormatter", value);
    }

    public void setTodayBackgroundColor(String value) {
        set("todayBackgroundColor", value);
    }

    public void setWorkdayEnd(String value) {
        set("workdayEnd", value);
    }

    public void setWorkdayStart(String value) {
        set("workdayStart", value);
    }

    public HandlerRegistration addDayBodyClickHandler(DayBodyClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DayBodyClickEvent.class));
    }

    public HandlerRegistration addBackgroundMouseUpHandler(BackgroundMouseUpHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(BackgroundMouseUpEvent.class));
    }

    public HandlerRegistration addDateChangedHandler(DateChangedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DateChangedEvent.class));
    }

    public HandlerRegistration addEventClickHandler(EventClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(CalendarEventClick.class));
    }

    public HandlerRegistration addEventRemoveClickHandler(EventRemoveClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(CalendarEventRemoveClick.class));
    }

    public HandlerRegistration addEventRepositionStopHandler(EventRepositionStopHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(EventRepositionStop.class));
    }

    public HandlerRegistration addEventResizeStopHandler(EventResizeStopHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(EventResizeStop.class));
    }
}
