package com.jalreria.server.smtp;

/**
 * When user creates a CXMailSender it must instanciates a IMailConfig
 * object instance. his instance of IMailConfig  contains all parameters
 * useful to create CXMailSender instance.
 *
 */
public interface IMailConfig {
	
	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////
	public abstract String getSmtpHost();
	
	/**
	 * CXMailSender passes this port to MailSender without checking its range.
	 */
	public abstract int getSmtpPort();
		
	/**
	 * CXMailSender trims this value, so implementations must not return null.
	 */
	public abstract String getSmtpUser();
	
	public abstract String getSmtpPassword();
	
	public abstract String getSmtpFrom(); 
	
	public abstract boolean isSSL() ;
	
	public abstract boolean isLOTUS();


}
