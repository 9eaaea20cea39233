/*
 * Holds the installation settings that the wizard pages read and edit, and that JAXB maps to and
 * from an installConfig XML element. It keeps the install home, the service name, one Java server
 * and one mail server settings object, and a collection of web app configs looked up by name
 * through getConfig.
 */
package com.jalreria.app.CXInstaller.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "installConfig")
public class InstallConfigInfo {

  /**
   * The format version is a constant, so every instance carries the same value.
   */
  @XmlAttribute
  public final static String VERSION = "01";

  private String cxHome = "";

  private ConfigJavaServerInfo javaServer = new ConfigJavaServerInfo();

  private ConfigMailServerInfo mailServer = new ConfigMailServerInfo();

  private Collection<ConfigWebAppInfo> configs;

  private String serviceName;
    
  /**
   * Constructor
   */
  public InstallConfigInfo() {
    // Starting with an empty list means getConfig and the getConfigs callers can iterate before
    // any web app is added.
    setConfigs(new ArrayList<ConfigWebAppInfo>());
  }

  /**
   * get the webapp config with the given name (case insensitive)
   */
  public ConfigWebAppInfo getConfig( String name) {
    
    // The scan returns the first match, so if two configs share a name differing only in case, the
    // later one is never found; null means no match.
    for (ConfigWebAppInfo c : configs ) {
      if ( c.getName().equalsIgnoreCase(name) ) {
        return c;
      }
    }
    return null;
  }

  @XmlElement
  public ConfigJavaServerInfo getJavaServer() {
    return javaServer;
  }

  public void setJavaServer(ConfigJavaServerInfo javaServer) {
    this.javaServer = javaServer;
  }

  @XmlElement
  public ConfigMailServerInfo getMailServer() {
    return mailServer;
  }

  public void setMailServer(ConfigMailServerInfo mailServer) {
    this.mailServer = mailServer;
  }

  /**
   * Each config is written as an appConfig element nested inside one appConfigs wrapper element.
   */
  @XmlElement(name = "appConfig")
  @XmlElementWrapper(name = "appConfigs")
  public Collection<ConfigWebAppInfo> getConfigs() {
    return configs;
  }

  public void setConfigs(Collection<ConfigWebAppInfo> configs) {
    this.configs = configs;
  }

  @XmlElement
  public String getCxHome() {
    return cxHome;
  }

  public void setCxHome(String cxHome) {
    this.cxHome = cxHome;
  }

  @XmlElement
  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

}
