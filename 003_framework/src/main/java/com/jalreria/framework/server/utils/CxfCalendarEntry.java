/*
 * Holds one event of an external calendar as plain mutable values: the calendar it belongs to, the
 * event id, title, dates, comments, location and participants.
 */
package com.jalreria.framework.server.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Evenement d'un agenda externe (voir GoogleUtils.GCEntry).
 */
public class CxfCalendarEntry {

	/**
	 * Final and set only by the constructor, so an entry cannot be moved to another calendar.
	 */
	private final String calendarId;
	private String entryId;
	private String title;
	/**
	 * The three dates are kept exactly as set and stay null until their setter is called.
	 */
	private Date editDate;
	private Date startDate;
	private Date endDate;
	private String comments;
	private String location;
	/**
	 * Starts empty, never null; getParticipants returns this same list, so participants are added
	 * or removed through it, as there is no setter.
	 */
	private List<CxfCalendarParticipantEntry> participants = new ArrayList<CxfCalendarParticipantEntry>();

	public CxfCalendarEntry(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getEditDate() {
		return editDate;
	}

	public void setEditDate(Date editDate) {
		this.editDate = editDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<CxfCalendarParticipantEntry> getParticipants() {
		return participants;
	}
}
