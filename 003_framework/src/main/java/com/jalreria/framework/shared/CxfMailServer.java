/*
 * Describes a fixed set of preset outgoing mail servers and maps compose-mail option codes to URL
 * templates. Each enum constant carries a display name, SMTP host and port, empty user, password
 * and sender, and three connection flags. Static lookups find a constant by display name, or a
 * display name by host, by exact comparison against the constants in declaration order. A separate
 * part keeps codes "0" to "3" tied to templates in urlMap, with code "4" as the catch-all for
 * anything outside it. Every field has a setter, so a change to a constant is seen by all of its
 * users.
 */
package com.jalreria.framework.shared;

import com.jalreria.framework.client.traduct.CxfTraductClient;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CxfMailServer {
	/**
	 * Arguments follow the constructor order: display name, host, port, user, password, sender,
	 * SSL flag, STARTTLS flag, LOTUS flag. For example, HOTMAIL uses port 587 with both SSL and
	 * STARTTLS set.
	 */
	GMAIL("google mail","smtp.gmail.com",465,"","","",true,false,false),
	FREE("free.fr","smtp.free.fr",25,"","","",false,false,false),
	YAHOO_FR("yahoo.fr","smtp.mail.yahoo.fr",465,"","","",true,false,false),
	YAHOO_COM("yahoo.com","smtp.mail.yahoo.com",465,"","","",true,false,false),
	HOTMAIL("hotmail","smtp.live.com",587,"","","",true,true,false),
	OUTLOOK_COM("outlook.com","smtp.live.com",587,"","","",true,true,false),
	OTHER("other","your.smtp.server",25,"","","",false,false,false);
	// names
	public static final String JSON_HOST = "host";
	public static final String JSON_PORT = "port";
	public static final String JSON_USER = "user";
	public static final String JSON_PASSWORD = "password";
	public static final String JSON_IS_LOTUS = "isLotus";
	public static final String JSON_IS_SSL = "isSsl";
	public static final String JSON_IS_STARTTLS = "isStartTLS";
	public static final String JSON_FROM = "from";
	public static final String JSON_COMPOSE_MAIL_URL = "composeMailURL";
	public static final String JSON_SEND_TEMPO = "tempo";
	// compose mail options 
	public static final String COMPOSE_MAILTO = "0";				// System mailto
	private static final String COMPOSE_GOOGLE_WEB = "1";			// Google mail web
	private static final String COMPOSE_YAHOO_WEB = "2";			// Yahoo mail web
	private static final String COMPOSE_OUTLOOK = "3";				// Hotmail web / Outlook.com
	private static final String COMPOSE_OTHERS = "4";				// others
	//
	private static final Map<String,String> urlMap = new LinkedHashMap<>();
	static {
		// LinkedHashMap keeps insertion order, so getComposeMailOption scans codes "0" to "3" in
		// that order. Each template holds a {0} placeholder, and no entry is added for code "4".
		urlMap.put(COMPOSE_MAILTO, "mailto:{0}");
		urlMap.put(COMPOSE_GOOGLE_WEB, "https://mail.google.com/mail/?view=cm&amp;fs=1&amp;tf=1&amp;source=mailto&amp;to={0}");
		urlMap.put(COMPOSE_YAHOO_WEB, "http://us-mg6.mail.yahoo.com/neo/launch?action=compose&amp;To=mailto:{0}#mail");
		urlMap.put(COMPOSE_OUTLOOK, "http://mail.live.com/mail/EditMessageLight.aspx?n=&amp;to={0}");
	} // compose mail urls 
	//
	private String name = "";
	/**
	 * Every field gets its real value in the constructor, so the initial values here never show
	 * for a declared constant.
	 */
	private String smtpHost = "";
	private int smtpPort = 25;
	private String smtpUser = "";
	private String smtpPassword = "";
	private String smtpFrom = "";
	private boolean isSSL = false;
	private boolean isStartTLS = false;
	private boolean isLOTUS = false;
	// methods 
	public static String[] getAvailableSMTPHosts(){
		// Lists the display names in the order the constants are declared. A new array is built on
		// each call, so callers may change it freely.
		return new String[]{GMAIL.getName(),FREE.getName(),YAHOO_FR.getName(),YAHOO_COM.getName(),HOTMAIL.getName(),OUTLOOK_COM.getName(),OTHER.getName()};
	} // getAvailableSMTPHosts();
	/**
	 * Matches the display name exactly and case-sensitively. A null name throws
	 * NullPointerException, and an unknown name returns null.
	 */
	public static CxfMailServer getMailServerByName(String name){
		if (name.equals(GMAIL.name)) return GMAIL;
		if (name.equals(FREE.name)) return FREE;
		if (name.equals(YAHOO_FR.name)) return YAHOO_FR;
		if (name.equals(YAHOO_COM.name)) return YAHOO_COM;
		if (name.equals(HOTMAIL.name)) return HOTMAIL;
		if (name.equals(OUTLOOK_COM.name)) return OUTLOOK_COM;
		if (name.equals(OTHER.name)) return OTHER;
		return null;
	} // getMailServerByName();
	/**
	 * Hosts are compared in declaration order and the first match wins. HOTMAIL and OUTLOOK_COM
	 * share one host, so that host always yields "hotmail" and never "outlook.com".
	 */
	public static String getNameByHost(String host){
		if (host == null) return null;
		if (host.equals(GMAIL.smtpHost)) return GMAIL.name;
		if (host.equals(FREE.smtpHost)) return FREE.name;
		if (host.equals(YAHOO_FR.smtpHost)) return YAHOO_FR.name;
		if (host.equals(YAHOO_COM.smtpHost)) return YAHOO_COM.name;
		if (host.equals(HOTMAIL.smtpHost)) return HOTMAIL.name;
		if (host.equals(OUTLOOK_COM.smtpHost)) return OUTLOOK_COM.name;
		if (host.equals(OTHER.smtpHost)) return OTHER.name;
		return null;
	} // getNameByHost();
	/**
	 * Builds a fresh ordered map from each code to its label. The label for "4" comes from
	 * CxfTraductClient.getString, while the other four are fixed text.
	 */
	public static LinkedHashMap<String,String> getComposeMailOptions(){
		LinkedHashMap<String,String> valuesMap = new LinkedHashMap<String,String>();
		valuesMap.put(COMPOSE_MAILTO, "System mailto");
		valuesMap.put(COMPOSE_GOOGLE_WEB, "Google mail web");
		valuesMap.put(COMPOSE_YAHOO_WEB, "Yahoo mail web");
		valuesMap.put(COMPOSE_OUTLOOK, "Hotmail web / Outlook.com");
		valuesMap.put(COMPOSE_OTHERS, CxfTraductClient.getString("all.other"));
		return valuesMap;
	} // getComposeMailOptions();
	/**
	 * Returns the stored template for codes "0" to "3". Any other code, including "4" and null,
	 * gets the fallback "to={0}".
	 */
	public static String getComposeMailURL(String composeMail){
		if (urlMap.containsKey(composeMail)) return urlMap.get(composeMail);
		return "to={0}";
	} // getComposeMailURL()
	/**
	 * Looks up the code by the exact template text. A URL that matches no template, or null,
	 * returns "4", so "4" maps to "to={0}" and back to "4".
	 */
	public static String getComposeMailOption(String composeMailURL){
		for (String option: urlMap.keySet()) {
			if (urlMap.get(option).equals(composeMailURL)) return option;
		}
		return COMPOSE_OTHERS;
	} // getComposeMailOption();
	// getters & setters
	CxfMailServer(String name, String smtpHost, int smtpPort, String smtpUser, String smtpPassword, String smtpFrom,boolean isSSL, boolean isStartTLS, boolean isLOTUS){
		this.setName(name);
		this.smtpHost= smtpHost;
		this.smtpPort = smtpPort;
		this.smtpUser = smtpUser;
		this.smtpPassword = smtpPassword;
		this.smtpFrom= smtpFrom;
		this.isSSL = isSSL;
		this.isStartTLS = isStartTLS;
		this.isLOTUS = isLOTUS;
	} // Constructor 
	public String getSmtpHost() {
		return smtpHost;
	}
	/**
	 * Setters change the shared enum constant itself. A new host set here also changes what
	 * getNameByHost returns for every caller.
	 */
	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}
	public int getSmtpPort() {
		return smtpPort;
	}
	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}
	public String getSmtpUser() {
		return smtpUser;
	}
	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}
	public String getSmtpPassword() {
		return smtpPassword;
	}
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}
	public String getSmtpFrom() {
		return smtpFrom;
	}
	public void setSmtpFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}
	public boolean isSSL() {
		return isSSL;
	}
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	public boolean isStartTLS() {
		return isStartTLS;
	}
	public void setStartTLS(boolean isStartTLS) {
		this.isStartTLS = isStartTLS;
	}
	public boolean isLOTUS() {
		return isLOTUS;
	}
	public void setLOTUS(boolean isLOTUS) {
		this.isLOTUS = isLOTUS;
	}
	public String getName() {
		return name;
	}
	/**
	 * Renaming a constant also changes which input getMailServerByName accepts for it, and what
	 * getAvailableSMTPHosts lists.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
