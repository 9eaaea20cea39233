package com.jalreria.framework.client.calendar;

import com.jalreria.framework.client.CxfClientLog;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.calendar.Calendar;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickEvent;
import com.smartgwt.client.widgets.calendar.events.DayBodyClickHandler;

import java.util.Date;

/**
 * Ajout d'un event <code>addEventAddHandler</code> se declenchant au click sur une ligne simple du <code>Calendar</code>
 * ( sur une cellule vide du <code>Calendar</code>)
 */
 
public class ExtendedCalendar extends Calendar implements HasEventAddHandlers {

    /**
     * Each call adds another day-click listener and replaces the dialog's show function again, so
     * register once per calendar.
     */
    public HandlerRegistration addEventAddHandler(final EventAddHandler handler) {
        JavaScriptObject calendarJS = getOrCreateJsObj();
        JavaScriptObject eventDialog = JSOHelper.getAttributeAsJavaScriptObject(calendarJS, "eventDialog");

        // Attache d'un listener a un click sur une cellule vide du calendrier
        addDayBodyClickHandler(new DayBodyClickHandler() {
            public void onDayBodyClick(DayBodyClickEvent event) {
                Date initialDate = event.getDate();
                Date today = new Date();
                // This adjusts initialDate, from which the event below is built.
                initialDate.setHours(today.getHours());
                initialDate.setMinutes(today.getMinutes());
                CalendarEventAdd eventAdd = getNewEventAdd(initialDate);
                handler.onEventAdd(eventAdd);
                if (eventAdd.isCancelled()) {
                    event.cancel();
                }
            }
        });


        // Remplacement de la fonction show du dialogue d'evenement
        Function function = new Function() {
            public void execute() {
                // Only new events, meaning a dialog with no event set, go through the handler;
                // editing an existing event skips it and calls the original show.
                JavaScriptObject eventDialog = JSOHelper.getAttributeAsJavaScriptObject(getOrCreateJsObj(), "eventDialog");
                if (JSOHelper.getAttributeAsJavaScriptObject(eventDialog, "event") == null) {
                    CalendarEventAdd eventAdd = getNewEventAdd(null);
                    handler.onEventAdd(eventAdd);
                    if (!eventAdd.isCancelled()) {
                        openDefaultWindows();
                    } else {
                        clearCalendarSelection();
                    }
                } else {
                    openDefaultWindows();
                }
            }
        };

        // Sauvegarde de la fonction show originale
        JavaScriptObject initialShowFunction = JSOHelper.getAttributeAsJavaScriptObject(eventDialog, "show");
        // The original show is kept on the dialog so openDefaultWindows can still call it.
        JSOHelper.setAttribute(eventDialog, "initialShowFunction", initialShowFunction);
        JSOHelper.setAttribute(eventDialog, "show", function);

        return doAddHandler(handler, CalendarEventAdd.getType());
    }

    private native void openDefaultWindows() /*-{
        var calendar = this.@com.smartgwt.client.widgets.BaseWidget::getOrCreateJsObj()();
        var eventDialog = calendar.eventDialog;
        eventDialog.initialShowFunction();
    }-*/;


    public native void clearCalendarSelection() /*-{
        var calendar = this.@com.smartgwt.client.widgets.BaseWidget::getOrCreateJsObj()();
        calendar.clearLastSelection();
    }-*/;

    private CalendarEventAdd getNewEventAdd(Date initialDate) {
        JavaScriptObject eventDialog = JSOHelper
                .getAttributeAsJavaScriptObject(getOrCreateJsObj(), "eventDialog");
        JavaScriptObject eventJS = JSOHelper.createJavaScriptArray();

        if (initialDate != null) {
            JSOHelper.setAttribute(eventJS, "startTime", initialDate);
            // Prevoit un RDV + 60min
            initialDate.setTime(initialDate.getTime() + 3600000);
            JSOHelper.setAttribute(eventJS, "endTime", initialDate);
        } else {
            JSOHelper.setAttribute(eventJS, "startTime",
                    JSOHelper.getAttributeAsDate(eventDialog, "currentStart"));
            JSOHelper.setAttribute(eventJS, "endTime",
                    JSOHelper.getAttributeAsDate(eventDialog, "currentEnd"));

        }
        try {
            // getCurrentViewName can throw when no view is selected; the event is still returned,
            // with no view name.
            JSOHelper.setAttribute(eventJS, "viewName", getCurrentViewName());
        } catch (Exception e) {
            CxfClientLog.logError("Calendar : No view is currently selected : " + e.getMessage());
        }
        return new CalendarEventAdd(eventJS);
    }
}
