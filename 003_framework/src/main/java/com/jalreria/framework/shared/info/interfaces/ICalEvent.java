/*
 * Declares read-only event accessors: the getDateDebut and getDateFin dates, an Integer id, and
 * the commentaire, localization and libelle strings.
 */
package com.jalreria.framework.shared.info.interfaces;

import java.util.Date;

public interface ICalEvent {
	public Date getDateDebut();
	public Date getDateFin();
	public String getCommentaire();
	public Integer getId();
	public String getLocalization();
	public String getLibelle();
}
