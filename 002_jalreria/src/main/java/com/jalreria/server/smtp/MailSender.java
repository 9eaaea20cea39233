package com.jalreria.server.smtp;

/**
 * The mail sender of the framework (com.jalreria.framework.server.smtp.MailSender), under the name
 * CXMailSender uses. This side has no STARTTLS setting: it is off.
 */
public class MailSender extends com.jalreria.framework.server.smtp.MailSender {

	public MailSender(String smtpHost, int smtpPort, String smtpUser, String smtpPassword, boolean isSSL) {
		// The final false is the STARTTLS setting, always off for this sender.
		super(smtpHost, smtpPort, smtpUser, smtpPassword, isSSL, false);
	}
}
