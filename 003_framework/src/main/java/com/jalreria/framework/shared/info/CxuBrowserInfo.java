package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * What the client tells the server about the browser when the application loads: the GWT locale
 * and the browser's time zone (offset, id and long name).
 */
public class CxuBrowserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String gwtLocale;

	/**
	 * Kept as text in the form the browser sends it. CxfDateUtils.getTimeZoneWithDST accepts
	 * "+0100", "+01:00" or "GMT+01:00".
	 */
	private String timeZoneOffset;

	private String timeZoneId;

	private String timeZoneName;

	/**
	 * GWT serialization needs this no-argument constructor to rebuild the object on the server.
	 */
	public CxuBrowserInfo() {
		super();
	}

	public String getGwtLocale() {
		return gwtLocale;
	}

	public void setGwtLocale(String gwtLocale) {
		this.gwtLocale = gwtLocale;
	}

	public String getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}
}
