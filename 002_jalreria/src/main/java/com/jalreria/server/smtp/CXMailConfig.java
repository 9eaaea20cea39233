/*
 * Mutable holder of SMTP settings that implements IMailConfig: host, port, user, password, sender
 * address and the SSL and LOTUS flags. Values arrive either through the typed setters or as
 * strings through setProperty and setMailSmtpPort, which convert text to int or boolean. The
 * getters return the stored values unchanged.
 */
package com.jalreria.server.smtp;

public class CXMailConfig implements IMailConfig {

	
	// fields 
	private String smtpHost = "";
	
	/**
	 * Port 25 is the default until a setter or setProperty changes it.
	 */
	private int smtpPort = 25;
	
	private String smtpUser = "";
	
	private String smtpPassword = "";
	
	private String smtpFrom= "";
	
	private boolean isSSL= false;
	
	private boolean isLOTUS= false;


	/**
	 * Set a variable from its parameter name
	 * @param paramName name 
	 * @param initParameter value
	 */
	 public void setProperty(String paramName,String initParameter) {
		 // A null name is ignored, as is any name not matched below; matching is exact and
		 // case-sensitive.
		 if (paramName==null)
			 return;
		 // smtp.port goes through Integer.parseInt, so null or non-numeric text throws
		 // NumberFormatException; the two flags become true only for the exact text "1", so "true"
		 // sets them false.
		 if ("smtp.host".equals(paramName))
				 smtpHost = initParameter;
		 else if ("smtp.port".equals(paramName))
				 smtpPort = Integer.parseInt(initParameter);
		 else if ("smtp.user".equals(paramName))
				 smtpUser = initParameter;
		 else if ("smtp.password".equals(paramName))
				 smtpPassword = initParameter;
		 else if ("smtp.from".equals(paramName))
				 smtpFrom = initParameter;
		 else if ("smtp.isSSL".equals(paramName))
				 isSSL = "1".equals(initParameter);
		 else if ("smtp.isLOTUS".equals(paramName))
				 isLOTUS = "1".equals(initParameter);
		 
	 }
	 
	/**
	 * Set the port setting from a string; null or empty gives port 25
	 * @param mailSmtpPort
	 */
	public void setMailSmtpPort(String mailSmtpPort) {
		// "587" gives 587 and null or "" gives 25; other non-numeric text makes Integer.valueOf
		// throw NumberFormatException.
		if ((mailSmtpPort == null) || (mailSmtpPort.length() == 0)) {
			smtpPort = 25;
		}else{
			smtpPort = Integer.valueOf(mailSmtpPort);
		}
	}
	
	@Override
	public String getSmtpHost() { 
		return smtpHost;
	}
	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}
	@Override
	public  int getSmtpPort() { 
		return smtpPort;
	}
	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}
	@Override
	public String getSmtpUser() { 
		return smtpUser;
	}
	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}
	@Override
	public String getSmtpPassword() { 
		return smtpPassword; 
	}
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}
	@Override
	public String getSmtpFrom() { 
		return smtpFrom; 
	}
	public void setSmtpFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}
	@Override
	public boolean isSSL() {
		return isSSL;
	}
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	@Override
	public boolean isLOTUS() {
		return isLOTUS;
	}
	public void setLOTUS(boolean isLOTUS) {
		this.isLOTUS = isLOTUS;
	}
	
	
	
}
