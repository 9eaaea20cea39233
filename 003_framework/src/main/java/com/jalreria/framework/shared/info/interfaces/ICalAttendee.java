/*
 * Declares read-only attendee data: the participation-required flag, the title and the email.
 */
package com.jalreria.framework.shared.info.interfaces;

public interface ICalAttendee {
	public boolean isParticipationRequired();
	public String getTitle();
	public String getEmail();
	
}
