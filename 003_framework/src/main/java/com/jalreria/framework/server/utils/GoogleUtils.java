/*
 * Connects the application's calendar entries and contacts to Google's GData calendar and contacts
 * feeds. Each static method logs in with a username and password and builds a feed URL from a
 * calendar id. It then fetches or posts entries and wraps any failure in a CxfException, which
 * carries the cause's message when there is one. GCEntry holds both the application's fields and
 * the GData event they map to. Reading copies the event into the fields, while create and update
 * copy the fields back onto that event before sending it. Contacts are flattened into one
 * delimited string rather than returned as objects.
 */
package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.ImportContactConstants;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.google.gdata.client.calendar.CalendarQuery;
import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.calendar.CalendarEntry;
import com.google.gdata.data.calendar.CalendarEventEntry;
import com.google.gdata.data.calendar.CalendarEventFeed;
import com.google.gdata.data.calendar.CalendarFeed;
import com.google.gdata.data.calendar.EventWho;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.Organization;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.data.extensions.When;
import com.google.gdata.data.extensions.Where;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class GoogleUtils {

	private static final Logger logger = Logger.getLogger(GoogleUtils.class);

	public static class GCEntry extends CxfCalendarEntry {

		/**
		 * The GData event this entry mirrors. It is null until an event is loaded through
		 * setCalendarEventEntry or built by getCalendarEventEntry, and it is kept so that update
		 * and delete act on that same event.
		 */
		private CalendarEventEntry calendarEventEntry;

		public GCEntry(String calendarId) {
			super(calendarId);
		}

		/**
		 * Creates the event on first use, then on every call overwrites its title, edit date,
		 * first time slot, content, participants and location with this entry's current fields.
		 * This is how changes made through the setters reach Google on the next insert or update.
		 */
		private CalendarEventEntry getCalendarEventEntry() {
			if (calendarEventEntry == null) {
				calendarEventEntry = new CalendarEventEntry();
			}
			calendarEventEntry.setSendEventNotifications(true);
			calendarEventEntry.setTitle(new PlainTextConstruct(getTitle()));
			// Dates become GData times in the JVM's default time zone. A null edit date leaves the
			// event's edited value as it was.
			if (getEditDate() != null)
				calendarEventEntry.setEdited(new DateTime(getEditDate(), TimeZone.getDefault()));
			// Only the time slot at index 0 is written, so a slot is added first when the event
			// has none.
			if (calendarEventEntry.getTimes().size() == 0) {
				calendarEventEntry.getTimes().add(new When());
			}
			calendarEventEntry.getTimes().get(0).setStartTime(new DateTime(getStartDate(), TimeZone.getDefault()));
			calendarEventEntry.getTimes().get(0).setEndTime(new DateTime(getEndDate(), TimeZone.getDefault()));
			calendarEventEntry.setContent(new PlainTextConstruct(getComments()));
			// Participants are rebuilt from scratch. Those with a null email are left out, and
			// only the email is sent, not the name, status or type read back in
			// setCalendarEventEntry.
			calendarEventEntry.getParticipants().clear();
			for (CxfCalendarParticipantEntry calendarParticipantEntry : getParticipants()) {
				if (calendarParticipantEntry.getEmail() != null) {
					EventWho eventWho = new EventWho();
					eventWho.setEmail(calendarParticipantEntry.getEmail());
					calendarEventEntry.addParticipant(eventWho);
				}
			}
			Where where = new Where();
			where.setValueString(getLocation());
			// Locations are rebuilt like the participants: the one Where replaces those already
			// present, including ones loaded from Google, so an update does not repeat them.
			calendarEventEntry.getLocations().clear();
			calendarEventEntry.getLocations().add(where);
			return calendarEventEntry;
		}

		/**
		 * Stores a fetched event and copies its iCal UID, title, edited time, first time slot,
		 * text content, participants and locations into this entry's fields. GData times are
		 * turned into Dates through getValue, which gives milliseconds since the epoch.
		 */
		private void setCalendarEventEntry(CalendarEventEntry calendarEventEntry) {
			this.calendarEventEntry = calendarEventEntry;
			setEntryId(calendarEventEntry.getIcalUID());
			setTitle(calendarEventEntry.getTitle().getPlainText());
			if (calendarEventEntry.getEdited() != null)
				setEditDate(new Date(calendarEventEntry.getEdited().getValue()));
			// An event with no time slot leaves the start and end dates unset.
			if (calendarEventEntry.getTimes().size() > 0) {
				setStartDate(new Date(calendarEventEntry.getTimes().get(0).getStartTime().getValue()));
				setEndDate(new Date(calendarEventEntry.getTimes().get(0).getEndTime().getValue()));
			}
			setComments(calendarEventEntry.getTextContent().getContent().getPlainText());
			// Participants are appended to the list the entry already holds, with name, status,
			// type and email taken from each EventWho.
			for(EventWho eventWho : calendarEventEntry.getParticipants()) {
				CxfCalendarParticipantEntry calendarParticipantEntry = new CxfCalendarParticipantEntry();
				calendarParticipantEntry.setName(eventWho.getValueString());
				calendarParticipantEntry.setStatut(eventWho.getAttendeeStatus());
				calendarParticipantEntry.setType(eventWho.getAttendeeType());
				calendarParticipantEntry.setEmail(eventWho.getEmail());
				getParticipants().add(calendarParticipantEntry);
			}
			// Several locations are joined with ", ", so "Paris" and "Room 2" give "Paris, Room
			// 2". getCalendarEventEntry later sends that text back as a single Where.
			StringBuilder whereSB = new StringBuilder();
			for (Where where : calendarEventEntry.getLocations()) {
				if (whereSB.length() > 0)
					whereSB.append(", ");
				whereSB.append(where.getValueString());
			}
			setLocation(whereSB.toString());
		}

		/**
		 * Pushes this entry's current fields to Google through the stored event. An entry without
		 * a stored event, or whose event has a null id, gets a CxfException before any call is
		 * made.
		 */
		public void updateCalendarEntry() throws IOException, ServiceException, CxfException {
			if (logger.isDebugEnabled()) logger.debug("[updateCalendarEntry]");
			if (calendarEventEntry == null || calendarEventEntry.getId() == null)
				throw new CxfException("CalendarEventEntry is missing from GCEntry");
			// getCalendarEventEntry copies the fields onto the stored event first, so the update
			// sends the latest values.
			getCalendarEventEntry().update();
		}

		/**
		 * Deletes the stored event as it stands, without copying fields onto it. The same event
		 * and id check as in updateCalendarEntry applies.
		 */
		public void deleteCalendarEntry() throws IOException, ServiceException, CxfException {
			if (logger.isDebugEnabled()) logger.debug("[deleteCalendarEntry]");
			if (calendarEventEntry == null || calendarEventEntry.getId() == null)
				throw new CxfException("CalendarEventEntry is missing from GCEntry");
			calendarEventEntry.delete();
		}
	}

	/**
	 * Builds the event from the entry's fields, posts it to the entry's calendar feed and returns
	 * the event Google sends back. The GCEntry keeps the event it built, not the returned one.
	 */
	public static CalendarEventEntry createCalendarEntry(GCEntry entry, String username, String password) throws ServiceException, IOException {
		if (logger.isDebugEnabled()) logger.debug("[createCalendarEntry]");
		CalendarEventEntry myEntry = entry.getCalendarEventEntry();
		CalendarService calendarService = getCalendarService(username, password);
		URL postUrl = new URL("https://www.google.com/calendar/feeds/" + entry.getCalendarId() + "/private/full");
		return calendarService.insert(postUrl, myEntry);
	}

	/**
	 * A new service is created and logged in on every call and is not cached, so each public
	 * method authenticates again.
	 */
	private static CalendarService getCalendarService(String userName, String password) throws AuthenticationException {
		CalendarService calendarService = new CalendarService("SampleSuite");
		calendarService.setUserCredentials(userName, password);
		return calendarService;
	}

	/**
	 * Looks an event up by iCal UID. The UID is passed as a query parameter, and the loop still
	 * compares each returned UID exactly, wrapping the first match in a new GCEntry. Returns null
	 * when nothing matches.
	 */
	public static GCEntry getCalendarEntry(String username, String password, String calendarId, String entryId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getCalendarEntry]");
		try {
			CalendarService calendarService = getCalendarService(username, password);

			URL eventFeedUrl = new URL("https://www.google.com/calendar/feeds/" + calendarId + "/private/full");
			CalendarQuery myQuery = new CalendarQuery(eventFeedUrl);
			myQuery.setStringCustomParameter("iCalUID", entryId);

			CalendarEventFeed calendarEventFeed = calendarService.getFeed(myQuery, CalendarEventFeed.class);

			for (CalendarEventEntry calendarEventEntry : calendarEventFeed.getEntries()) {
				if (calendarEventEntry.getIcalUID().equals(entryId)) {
					GCEntry googleCalendarEntry = new GCEntry(calendarId);
					googleCalendarEntry.setCalendarEventEntry(calendarEventEntry);
					return googleCalendarEntry;
				}
			}
		} catch (Exception ex) {
			logger.error("[getCalendarEntry] " + ex.getMessage());
			// A CxfException passes through unchanged. Any other error becomes a CxfException
			// whose message is the cause's message if there is a cause, and the exception's own
			// message otherwise.
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
		return null;
	}

	/**
	 * Uses the same UID lookup as getCalendarEntry but deletes the first matching event. When
	 * nothing matches, the method returns quietly without an error.
	 */
	public static void deleteCalendarEntry(String username, String password, String calendarId, String entryId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[deleteCalendarEntry]");
		try {
			CalendarService calendarService = getCalendarService(username, password);

			URL eventFeedUrl = new URL("https://www.google.com/calendar/feeds/" + calendarId + "/private/full");
			CalendarQuery myQuery = new CalendarQuery(eventFeedUrl);
			myQuery.setStringCustomParameter("iCalUID", entryId);

			CalendarEventFeed calendarEventFeed = calendarService.getFeed(myQuery, CalendarEventFeed.class);

			for (CalendarEventEntry calendarEventEntry : calendarEventFeed.getEntries()) {
				if (calendarEventEntry.getIcalUID().equals(entryId)) {
					calendarEventEntry.delete();
					return;
				}
			}
		} catch (Exception ex) {
			logger.error("[deleteCalendarEntry] " + ex.getMessage());
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}

	public static List<GCEntry> getCalendarEntries(String username, String password, String calendarId) throws CxfException {
		// Passes null for both bounds, so the query sets no start-time limits.
		return getCalendarEntries(username, password, calendarId, null, null);
	}

	/**
	 * Lists the events in the returned feed, each wrapped in a new GCEntry. dateDebut and dateFin
	 * bound the event start time when given, and either may be null to leave that side open.
	 */
	public static List<GCEntry> getCalendarEntries(String username, String password, String calendarId, Date dateDebut, Date dateFin) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getCalendarEntries]");
		try {
			CalendarService calendarService = getCalendarService(username, password);

			URL eventFeedUrl = new URL("https://www.google.com/calendar/feeds/" + calendarId + "/private/full");
			CalendarQuery myQuery = new CalendarQuery(eventFeedUrl);
			// These DateTimes are built without an explicit time zone, unlike the ones in
			// getCalendarEventEntry.
			if (dateDebut != null)
				myQuery.setMinimumStartTime(new DateTime(dateDebut));
			if (dateFin != null)
				myQuery.setMaximumStartTime(new DateTime(dateFin));

			List<GCEntry> result = new ArrayList<GCEntry>();
			CalendarEventFeed calendarEventFeed = calendarService.getFeed(myQuery, CalendarEventFeed.class);
			for (CalendarEventEntry calendarEventEntry : calendarEventFeed.getEntries()) {
				GCEntry googleCalendarEntry = new GCEntry(calendarId);
				googleCalendarEntry.setCalendarEventEntry(calendarEventEntry);
				result.add(googleCalendarEntry);
			}
			return result;
		} catch (Exception ex) {
			logger.error("[getCalendarEntries] " + ex.getMessage());
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}

	/**
	 * Returns the titles of the user's calendars, keeping only titles that contain "@". Calendars
	 * with other titles are skipped.
	 */
	public static List<String> getCalendars(String username, String password) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getCalendars]");
		try {
			URL calendarFeedUrl = new URL("https://www.google.com/calendar/feeds/" + username + (username.contains("@") ? "" : "@gmail.com") + "/allcalendars/full");
			CalendarService calendarService = getCalendarService(username, password);

			CalendarFeed calendarFeed = calendarService.getFeed(calendarFeedUrl, CalendarFeed.class);

			List<String> calendars = new ArrayList<String>();

			for (CalendarEntry calendarEntry : calendarFeed.getEntries()) {
				if (calendarEntry.getTitle().getPlainText().contains("@")) {
					calendars.add(calendarEntry.getTitle().getPlainText());
				}
			}

			return calendars;

		} catch (Exception ex) {
			logger.error("[getGoogleCalendars] " + ex.getMessage());
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}
	
	/**
	 * Import all contacts from Google
	 * @return contacts as "key=value" fields separated by "@@", each contact ended by "@@@@"
	 * @throws CxfException
	 */
	public static String importContacts(String username, String password) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[importContacts]");
		try {
			// Each contact's fields are appended in a fixed order: name, emails, phones, birthday,
			// job title, then primary organizations. A field the contact lacks is left out
			// entirely.
			StringBuffer results = new StringBuffer();
			ContactsService myService = new ContactsService("SampleSuite");
			myService.setUserCredentials(username, password);

			URL feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
			ContactFeed contactFeed = myService.getFeed(feedUrl, ContactFeed.class);
		
		    for (ContactEntry entry : contactFeed.getEntries()) {
		    	if (entry.hasName()) {
		    		Name name = entry.getName();
		    		if (name.hasFamilyName()) {
		    			// The family name is written under NOM (last name) and the given name under
		    			// PRENOM; the additional name is appended to the family name after a space.
		    			results.append(ImportContactConstants.NOM);
		    			results.append("=");
		    			results.append(name.getFamilyName().getValue());
		    			if (name.hasAdditionalName()) {
		    				results.append(" ");
			    			results.append(name.getAdditionalName().getValue());
		    			}
		    			results.append("@@");
		    			// The given name is written only alongside a family name. A contact with a
		    			// given name but no family name gets no PRENOM.
		    			if (name.hasGivenName()) {
		    				results.append(ImportContactConstants.PRENOM);
			    			results.append("=");
			    			results.append(name.getGivenName().getValue());
			    			results.append("@@");
		    			}
		    		} else if (name.hasFullName()) {
		    			// Without a family name, the full name goes under NOM and no PRENOM is
		    			// written.
		    			results.append(ImportContactConstants.NOM);
		    			results.append("=");
		    			results.append(name.getFullName().getValue());
		    			results.append("@@");
		    		}
		    	}
		    	if (entry.hasEmailAddresses()) {
		    		// Each primary address is written under EMAIL1, and the first address in the
		    		// list under EMAIL2. A first address that is also primary therefore appears
		    		// twice, once under each key with the same value.
		    		boolean secondFound = false;
		    		for (Email email: entry.getEmailAddresses()) {
		    			if (email.getPrimary()) {
		    				results.append(ImportContactConstants.EMAIL1);
			    			results.append("=");
			    			results.append(email.getAddress());
			    			results.append("@@");
		    			}
		    			if (!secondFound) {
		    				results.append(ImportContactConstants.EMAIL2);
			    			results.append("=");
			    			results.append(email.getAddress());
			    			results.append("@@");
			    			secondFound = true;
		    			}
		    		}
		    	}
		    	if (entry.hasPhoneNumbers()) {
		    		// Phones follow the same rule as emails: each primary number goes under
		    		// TEL_PRO, and the first number in the list under PORTABLE_PRO.
		    		boolean secondFound = false;
		    		for (PhoneNumber phone: entry.getPhoneNumbers()) {
		    			if (phone.getPrimary()) {
		    				results.append(ImportContactConstants.TEL_PRO);
			    			results.append("=");
			    			results.append(phone.getPhoneNumber());
			    			results.append("@@");
		    			}
		    			if (!secondFound) {
		    				results.append(ImportContactConstants.PORTABLE_PRO);
			    			results.append("=");
			    			results.append(phone.getPhoneNumber());
			    			results.append("@@");
			    			secondFound = true;
		    			}
		    		}
		    	}
		    	if (entry.hasBirthday()) {
		    		results.append(ImportContactConstants.DATE_NAISSANCE);
	    			results.append("=");
	    			// The birthday is a "yyyy-MM-dd" text; if it cannot be read (e.g. "--MM-dd" without a
	    			// year), the key is still written with an empty value, followed by the separator.
	    			try {
		    			// The date is rewritten without dashes, so "1980-05-17" becomes
		    			// "19800517".
		    			results.append(new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("yyyy-MM-dd").parse(entry.getBirthday().getWhen())));
	    			} catch (Exception ex) {
	    				
	    			}
	    			results.append("@@");
		    	}
		    	if (entry.hasOccupation()) {
	    			results.append(ImportContactConstants.JOB_TITLE);
	    			results.append("=");
	    			results.append(entry.getOccupation().getValue());
	    			results.append("@@");
		    	}
		    	if (entry.hasOrganizations()) {
		    		// Every primary organization adds its own COMPANY_NAME field, and non-primary
		    		// ones are ignored. A contact with no primary organization gets no company.
		    		for (Organization organization: entry.getOrganizations()) {
		    			if (organization.getPrimary()) {
		    				results.append(ImportContactConstants.COMPANY_NAME);
			    			results.append("=");
			    			results.append(organization.getOrgName());
			    			results.append("@@");
		    			}
		    		}
		    	}
		    	// Closes the contact. Each field already ends in "@@", so a contact with only a
		    	// family name Doe gives the NOM key, then "=Doe@@", then "@@@@", six @ in a row. A
		    	// contact with no fields at all yields just "@@@@".
		    	results.append("@@@@");
		    }
		    return results.toString();
		    
		} catch (Exception ex) {
			logger.error("[importFromGMail] " + ex.getMessage());
			// The same CxfException wrapping as in the calendar methods applies, so callers see
			// one exception type for login, network and feed errors.
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
		}
	}
}
