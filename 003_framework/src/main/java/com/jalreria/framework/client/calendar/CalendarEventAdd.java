package com.jalreria.framework.client.calendar;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;
import com.smartgwt.client.event.Cancellable;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.events.BrowserEvent;

import java.util.Date;

/**
 * This event is issued whenever an empty time/date is clicked in the
 * <code>Calendar</code>.
 */
 
public class CalendarEventAdd extends BrowserEvent<EventAddHandler>
        implements Cancellable {

    /**
     * Created lazily by getType; until a handler registers, TYPE stays null and fire sends
     * nothing.
     */
    private static GwtEvent.Type<EventAddHandler> TYPE;

    private Date startTime;

    private Date endTime;

    private String viewName;

    private boolean cancelled = false;

    public CalendarEventAdd(JavaScriptObject jsObj) {
        super(jsObj);

        // The start, end and view name are copied out of the JS object once, at construction.
        startTime = JSOHelper.getAttributeAsDate(jsObj, "startTime");
        endTime = JSOHelper.getAttributeAsDate(jsObj, "endTime");
        viewName = JSOHelper.getAttribute(jsObj, "viewName");
    }

    public static <S extends HasEventAddHandlers & HasHandlers> void fire(
            S source, JavaScriptObject jsObj) {
        // With no TYPE there can be no registered handler, so no event is built.
        if (TYPE != null) {
            CalendarEventAdd event = new CalendarEventAdd(jsObj);
            source.fireEvent(event);
        }
    }

    protected void dispatch(EventAddHandler handler) {
        handler.onEventAdd(this);
    }

    public static GwtEvent.Type<EventAddHandler> getType() {
        if (TYPE == null) {
            TYPE = new GwtEvent.Type<>();
        }
        return TYPE;
    }

    public GwtEvent.Type<EventAddHandler> getAssociatedType() {
        // Returns null if getType has never been called.
        return TYPE;
    }

    /**
     * Returns the start time of the clicked <code>Calendar</code> day cell.
     *
     * @return start time of the clicked <code>Calendar</code> day cell
     * @see #getEndTime()
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Returns the end time of the clicked <code>Calendar</code> day cell.
     *
     * @return end time of the clicked <code>Calendar</code> day cell
     * @see #getStartTime()
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Returns the <code>Calendar</code> view which was active when the click occurred.
     *
     * @return name of the <code>Calendar</code>'s current view mode
     * @see com.smartgwt.client.widgets.calendar.Calendar#getCurrentViewName()
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * Handlers call this to stop the default action; ExtendedCalendar checks the flag after
     * dispatch.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Is this event cancelled?
     *
     * @return true if the event has been cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
