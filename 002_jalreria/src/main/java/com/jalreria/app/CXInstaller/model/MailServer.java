/*
 * Lists mail server presets as enum constants, each with a display name, SMTP host and port, an
 * SSL flag and a Lotus flag; user, password and sender start blank. getAvailableSMTPHosts gives
 * the display names for a picker, and getMailServerByName maps a chosen name back to its constant.
 * The setters change the single shared constant, so any edit is seen everywhere that constant is
 * used.
 */
package com.jalreria.app.CXInstaller.model;

/**
 * Class to hold generic configuration for popular mail server
 */
public enum MailServer
{
  /**
   * Port 465 goes with isSSL true and port 25 with false, except for HOTMAIL and OUTLOOK_COM,
   * which use port 25 with SSL on and share one host.
   */
  GMAIL("google mail", "smtp.gmail.com", 465, "", "", "", true, false),
  FREE("free.fr", "smtp.free.fr", 25, "", "", "", false, false),
  YAHOO_FR("yahoo.fr", "smtp.mail.yahoo.fr", 465, "", "", "", true, false),
  YAHOO_COM("yahoo.com", "smtp.mail.yahoo.com", 465, "", "", "", true, false),
  HOTMAIL("hotmail", "smtp.live.com", 25, "", "", "", true, false),
  OUTLOOK_COM("outlook.com", "smtp.live.com", 25, "", "", "", true, false),
  
  /**
   * OTHER holds placeholder values meant to be overwritten through the setters.
   */
  OTHER("other", "your.smtp.server", 25, "", "", "", false, false);

  private String name =  "";

  private String smtpHost = "";

  private int smtpPort = 25;

  private String smtpUser = "";

  private String smtpPassword = "";

  private String smtpFrom = "";

  private boolean isSSL = false;

  private boolean isLOTUS = false;

  /**
   * The name goes through setName while the other fields are assigned directly; both paths only
   * store the value.
   */
  private MailServer(String name, String smtpHost, int smtpPort, String smtpUser, String smtpPassword, String smtpFrom, boolean isSSL, boolean isLOTUS) {
    this.setName(name);
    this.smtpHost = smtpHost;
    this.smtpPort = smtpPort;
    this.smtpUser = smtpUser;
    this.smtpPassword = smtpPassword;
    this.smtpFrom = smtpFrom;
    this.isSSL = isSSL;
    this.isLOTUS = isLOTUS;
  }
  
  /**
   * get the available SMTP Hosts as Strings
   */
  static public String[] getAvailableSMTPHosts() {
    // The array follows declaration order, so a picker built from it lists OTHER last.
    return new String[] { GMAIL.getName(), FREE.getName(), YAHOO_FR.getName(), YAHOO_COM.getName(), HOTMAIL.getName(), OUTLOOK_COM.getName(), OTHER.getName() };
  }
  
  /**
   * Matching is exact and case sensitive against the display names, so "hotmail" gives HOTMAIL but
   * "Hotmail" gives null, and callers must handle null.
   */
  static public MailServer getMailServerByName(String name) {
    if (name.equals(GMAIL.name))
      return GMAIL;
    if (name.equals(FREE.name))
      return FREE;
    if (name.equals(YAHOO_FR.name))
      return YAHOO_FR;
    if (name.equals(YAHOO_COM.name))
      return YAHOO_COM;
    if (name.equals(HOTMAIL.name))
      return HOTMAIL;
    if (name.equals(OUTLOOK_COM.name))
      return OUTLOOK_COM;
    if (name.equals(OTHER.name))
      return OTHER;
    return null;
  }

  public String getSmtpHost() {
    return smtpHost;
  }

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

  public boolean isLOTUS() {
    return isLOTUS;
  }

  public void setLOTUS(boolean isLOTUS) {
    this.isLOTUS = isLOTUS;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
}
