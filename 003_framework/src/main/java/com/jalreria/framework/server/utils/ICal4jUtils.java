package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.info.interfaces.ICalAttendee;
import com.jalreria.framework.shared.info.interfaces.ICalEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.CuType;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.apache.log4j.Logger;

/**
 * Builds iCalendar (RFC 5545) files for one event, in two forms: a PUBLISH/CANCEL notice with no
 * attendees, and a REQUEST/CANCEL invitation carrying attendees.
 */
public class ICal4jUtils {

	public static final int METHOD_CREATE = 1;
	public static final int METHOD_UPDATE = 2;
	public static final int METHOD_DELETE = 3;

	protected static Logger logger = Logger.getLogger(ICal4jUtils.class);

	/**
	 * Metod permettant de gérer une action sur un event avec un event ICal4j<br>
	 * L'event est mis dans le fichier ICS spécifié !
	 * @param icsFile null autorisé
	 * @param profil
	 * @param objInfo
	 * @param method
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ValidationException
	 */
	public static void getPublishEventCal4j(File icsFile, CxuProfilInfo profil, ICalEvent objInfo, int method)
			throws FileNotFoundException, IOException, ValidationException {
		// create a calendar instance
		Calendar cal = new Calendar();

		// add mandatory properties
		PropertyList propList = cal.getProperties();
		propList.add(new ProdId("-//" + CxfSharedUtils.getApplicationOwner() + "//" + CxfSharedUtils.getApplicationName() + " " + CxfSharedUtils.getApplicationBuildID() + "//" + profil.getLangueAbrev()));
		propList.add(Version.VERSION_2_0);
		propList.add(CalScale.GREGORIAN);
		// Only METHOD_DELETE is checked; METHOD_CREATE, METHOD_UPDATE and any other int all
		// publish.
		propList.add(method == METHOD_DELETE ? Method.CANCEL : Method.PUBLISH);

		// make into event
		DateTime startDT = new DateTime(objInfo.getDateDebut());
		DateTime endDT = new DateTime(objInfo.getDateFin());
		StringBuilder sbSummary = new StringBuilder(objInfo.getLibelle());
		// The comment is appended to the summary only when it is not empty, e.g. "Meeting : room
		// change".
		if (CxfJavaUtils.isValeurNonVide(objInfo.getCommentaire())) sbSummary.append(" : ").append(objInfo.getCommentaire());
		VEvent vEvent = new VEvent(startDT, endDT, sbSummary.toString());

		// add its required properties
		vEvent.getProperties().add(new Uid("NORTHWIND.TASK." + objInfo.getId()));
		Organizer org = new Organizer(URI.create("mailto:no-reply@northwind.example"));
		org.getParameters().add(new Cn("NORTHWIND software"));
		vEvent.getProperties().add(org);
		vEvent.getProperties().add(new Created());
		LastModified lastModified = new LastModified();
		vEvent.getProperties().add(lastModified);
		vEvent.getProperties().add(Transp.OPAQUE);
		vEvent.getProperties().add(method == METHOD_DELETE ? Status.VEVENT_CANCELLED : Status.VEVENT_CONFIRMED);

		// add optional property
		if (CxfJavaUtils.isValeurNonVide(objInfo.getLocalization())) vEvent.getProperties().add(new Location(objInfo.getLocalization()));

		// Sequence of the event.
		// How many seconds have past since January first 2010?
		// This will always yield a higher number than the previous date and time update.
		java.util.Calendar cal2010 = java.util.Calendar.getInstance(Locale.UK);
		cal2010.set(java.util.Calendar.YEAR, 2010);
		cal2010.set(java.util.Calendar.MONTH, 0);
		cal2010.set(java.util.Calendar.DAY_OF_MONTH, 1);
		cal2010.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal2010.set(java.util.Calendar.MINUTE, 0);
		cal2010.set(java.util.Calendar.SECOND, 0);
		cal2010.set(java.util.Calendar.MILLISECOND, 0);
		// Seconds since 2010-01-01 in UK locale time zone. HOUR_OF_DAY is reset, so the base
		// is midnight. An int overflows after about 68 years from the base, near 2078;
		// the value grows with the clock, so later updates get a higher SEQUENCE.
		int seq = (int) ((lastModified.getDate().getTime() - cal2010.getTime().getTime()) / 1000);
		vEvent.getProperties().add(new Sequence(seq));

		// Add the event to the calendar.
		cal.getComponents().add(vEvent);

		// publish the event ...
		if (icsFile != null) // null autorisé
			new CalendarOutputter().output(cal, new FileOutputStream(icsFile));
	}

	/**
	 * Metod permettant de gérer une action sur un event avec un event ICal4j avec
	 * demande de participation aux participants<br>
	 * L'event est mis dans le fichier ICS spécifié !
	 * @param icsFile
	 * @param profil
	 * @param objInfo
	 * @param attendeeList
	 * @param methodType
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ValidationException
	 */
	public static void getCal4j(File icsFile, CxuProfilInfo profil, ICalEvent objInfo, List<Attendee> attendeeList, int methodType)
			throws FileNotFoundException, IOException, ValidationException {
		// create a calendar instance
		Calendar cal = new Calendar();

		// add mandatory properties
		PropertyList propList = cal.getProperties();
		propList.add(new ProdId("-//" + CxfSharedUtils.getApplicationOwner() + "//" + CxfSharedUtils.getApplicationName() + " " + CxfSharedUtils.getApplicationBuildID() + "//"
				+ profil.getLangueAbrev()));
		propList.add(Version.VERSION_2_0);
		propList.add(CalScale.GREGORIAN);
		// CANCEL pairs with STATUS:CANCELLED below. Any other value, including METHOD_UPDATE and
		// unknown ints, sends REQUEST.
		propList.add(methodType == METHOD_DELETE ? Method.CANCEL : Method.REQUEST);

		// make into event
		DateTime startDT = new DateTime(objInfo.getDateDebut());
		DateTime endDT = new DateTime(objInfo.getDateFin());
		StringBuilder sbSummary = new StringBuilder(objInfo.getLibelle());
		if (CxfJavaUtils.isValeurNonVide(objInfo.getCommentaire())) sbSummary.append(" : ").append(objInfo.getCommentaire());
		VEvent vEvent = new VEvent(startDT, endDT, sbSummary.toString());

		// add its required properties
		vEvent.getProperties().add(new Uid("NORTHWIND.TASK." + objInfo.getId()));
		Organizer org = new Organizer(URI.create("mailto:no-reply@northwind.example"));
		org.getParameters().add(new Cn("NORTHWIND software"));
		vEvent.getProperties().add(org);
		vEvent.getProperties().add(new Created());
		LastModified lastModified = new LastModified();
		vEvent.getProperties().add(lastModified);
		vEvent.getProperties().add(Transp.OPAQUE);
		if (methodType == METHOD_DELETE)
			vEvent.getProperties().add(Status.VEVENT_CANCELLED);
		else
			vEvent.getProperties().add(Status.VEVENT_CONFIRMED);

		// add optional property
		if (CxfJavaUtils.isValeurNonVide(objInfo.getLocalization())) vEvent.getProperties().add(new Location(objInfo.getLocalization()));

		// Sequence of the event.
		// How many seconds have past since January first 2010?
		// This will always yield a higher number than the previous date and time update.
		if (methodType == METHOD_CREATE) {
			// A creation always starts at SEQUENCE 0, so a create sent after an update would rank
			// below it.
			vEvent.getProperties().add(new Sequence(0));
		} else {
			java.util.Calendar cal2010 = java.util.Calendar.getInstance(Locale.UK);
			cal2010.set(java.util.Calendar.YEAR, 2010);
			cal2010.set(java.util.Calendar.MONTH, 0);
			cal2010.set(java.util.Calendar.DAY_OF_MONTH, 1);
			cal2010.set(java.util.Calendar.HOUR_OF_DAY, 0);
			cal2010.set(java.util.Calendar.MINUTE, 0);
			cal2010.set(java.util.Calendar.SECOND, 0);
			cal2010.set(java.util.Calendar.MILLISECOND, 0);
			// Same seconds-since-2010 count as the publish variant; updates and cancels need a
			// SEQUENCE above the one sent before, so the calendar client replaces the earlier
			// copy.
			int seq = (int) ((lastModified.getDate().getTime() - cal2010.getTime().getTime()) / 1000);
			vEvent.getProperties().add(new Sequence(seq));
		}

		// add optional properties : PARTICIPANTS
		if (attendeeList != null) {
			// Attendees are added as given, with no duplicate check. A null list gives an event
			// with no participants.
			vEvent.getProperties().addAll(attendeeList);
		}

		// ADD THE EVENT to the CALENDAR
		cal.getComponents().add(vEvent);

		// Publication de l'event ...
		if (icsFile != null)
			new CalendarOutputter().output(cal, new FileOutputStream(icsFile));
	}

	/**
	 * Construit et renvoie les attendees
	 * @param participants
	 * @return
	 */
	public static List<Attendee> getAttendees(Collection<? extends ICalAttendee> participants) {
		// Returns an empty list for an empty collection. A null collection throws
		// NullPointerException.
		List<Attendee> result = new ArrayList<Attendee>();
		for (ICalAttendee icp : participants) {
			// Email goes unescaped into a mailto URI; characters that are illegal in a URI make
			// URI.create throw IllegalArgumentException.
			Attendee attendee = new Attendee(URI.create("mailto:" + icp.getEmail()));
			attendee.getParameters().add(new Cn(icp.getTitle()));
			attendee.getParameters().add(CuType.INDIVIDUAL);
			attendee.getParameters().add(PartStat.NEEDS_ACTION);
			attendee.getParameters().add(icp.isParticipationRequired() ? Role.REQ_PARTICIPANT : Role.OPT_PARTICIPANT);
			// RSVP=FALSE with PARTSTAT=NEEDS-ACTION: attendees are listed but no reply is
			// requested.
			attendee.getParameters().add(Rsvp.FALSE);
			result.add(attendee);
		}
		return result;
	}

}
