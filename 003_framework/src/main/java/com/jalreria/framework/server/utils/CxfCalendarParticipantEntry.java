/*
 * Holds one participant of an external calendar event as four mutable strings, each null until
 * set; a CxfCalendarEntry keeps its participants in a list of these.
 */
package com.jalreria.framework.server.utils;

/**
 * Participant d'un evenement d'agenda externe.
 */
public class CxfCalendarParticipantEntry {

	private String name;
	private String email;
	private String statut;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatut() {
		return statut;
	}

	public void setStatut(String statut) {
		this.statut = statut;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
