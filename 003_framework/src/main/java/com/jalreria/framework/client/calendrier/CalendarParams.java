/*
 * Holds the options a calendar is opened with: user IDs, whether events may be removed, and
 * date-selection mode with its callback. The two-argument constructor turns selection mode on only
 * when a callback is given. Both setters return this so that calls can be chained.
 */
package com.jalreria.framework.client.calendrier;

import com.jalreria.framework.client.gwtrpc.IMapCallback;

/**
 * Paramètres d'ouverture d'un calendrier
 */
public class CalendarParams {

    /**
     * Null by default; the base view passes it to CalendarProperties when it builds them.
     */
    private String userIds = null;
    private boolean canRemoveEvents = true;
    /**
     * Date-selection mode is on only when a date callback is given (or set explicitly); otherwise
     * the view gets the calendar chooser.
     */
    private boolean openForSelectDate = false;
    private IMapCallback selectDateCallback = null;

    public CalendarParams() {
    }

    public CalendarParams(String userIds, IMapCallback selectDateCallback) {
        this.userIds = userIds;
        this.selectDateCallback = selectDateCallback;
        this.openForSelectDate = selectDateCallback != null;
    }

    /**
     * Can override the constructor's choice; setting true without a callback leaves getCallback
     * returning null.
     */
    public CalendarParams setOpenForSelectDate(boolean openForSelectDate) {
        this.openForSelectDate = openForSelectDate;

        return this;
    }

    public CalendarParams setCanRemoveEvents(boolean canRemoveEvents) {
        this.canRemoveEvents = canRemoveEvents;

        return this;
    }

    public boolean isOpenForSelectDate() {
        return openForSelectDate;
    }

    public boolean canRemoveEvents() {
        return canRemoveEvents;
    }

    public String getUserIds() {
        return userIds;
    }

    public IMapCallback getCallback() {
        return selectDateCallback;
    }
}
