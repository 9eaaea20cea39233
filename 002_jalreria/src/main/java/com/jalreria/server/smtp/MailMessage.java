package com.jalreria.server.smtp;

/**
 * The mail message of the framework (com.jalreria.framework.server.smtp.MailMessage), under the
 * name CXMailSender and the installer pages use.
 */
public class MailMessage extends com.jalreria.framework.server.smtp.MailMessage {
}
