/*
 * Builds a MIME message from a MailMessage and delivers it over SMTP through javax.mail. The
 * constructor fixes the server settings; each sendMessage call builds a new Session from them,
 * fills a MimeMessage with sender, recipients, subject, body and any attachments, then opens a
 * transport, sends and closes it.
 */
package com.jalreria.framework.server.smtp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.URLDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Envoi d'un MailMessage à un serveur SMTP (javax.mail)
 *
 */
public class MailSender {

	private static Logger logger = Logger.getLogger(MailSender.class.getName());

	private String smtpHost;
	private int smtpPort;
	private String smtpUser;
	private String smtpPassword;
	private boolean isSSL;
	private boolean isStartTLS;
	/**
	 * Les serveurs Lotus reçoivent sujet et contenu en ISO-8859-1 au lieu d'UTF-8.
	 */
	private boolean isLotus = false;

	/**
	 * Constructeur
	 * 
	 * @param smtpHost
	 *            serveur smtp
	 * @param smtpPort
	 *            port du serveur smtp
	 * @param smtpUser
	 *            login (vide : pas d'authentification)
	 * @param smtpPassword
	 *            mot de passe
	 * @param isSSL
	 *            connexion en SSL
	 * @param isStartTLS
	 *            passage en TLS (STARTTLS) après connexion
	 */
	public MailSender(String smtpHost, int smtpPort, String smtpUser, String smtpPassword, boolean isSSL,
			boolean isStartTLS) {
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.smtpUser = smtpUser;
		this.smtpPassword = smtpPassword;
		this.isSSL = isSSL;
		this.isStartTLS = isStartTLS;
	}

	public void setIsLotus(boolean isLotus) {
		this.isLotus = isLotus;
	}

	/**
	 * Envoi du message au serveur SMTP
	 * 
	 * @param mailMessage
	 *            message à envoyer
	 * @throws MessagingException
	 */
	public void sendMessage(MailMessage mailMessage) throws MessagingException {
		// Authentication is on only when the login is non-blank: null, empty or spaces give
		// auth=false, and the password is then not used.
		boolean auth = smtpUser != null && smtpUser.trim().length() > 0;
		String charset = isLotus ? "ISO-8859-1" : "UTF-8";

		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.smtp.auth", String.valueOf(auth));
		props.put("mail.smtp.ssl.enable", String.valueOf(isSSL));
		props.put("mail.smtp.starttls.enable", String.valueOf(isStartTLS));
		Session session = Session.getInstance(props);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(mailMessage.getFrom());
		// Each recipient kind is set only when its array is non-null; getAllRecipients later joins
		// TO, CC and BCC into the delivery list.
		if (mailMessage.getTo() != null) {
			msg.setRecipients(Message.RecipientType.TO, mailMessage.getTo());
		}
		if (mailMessage.getCc() != null) {
			msg.setRecipients(Message.RecipientType.CC, mailMessage.getCc());
		}
		if (mailMessage.getBcc() != null) {
			msg.setRecipients(Message.RecipientType.BCC, mailMessage.getBcc());
		}
		msg.setSubject(mailMessage.getSubject(), charset);
		msg.setSentDate(new Date());

		// A null body is sent as empty text; html gives text/html, anything else text/plain, in
		// the charset chosen above.
		String content = mailMessage.getContent() == null ? "" : mailMessage.getContent();
		String subtype = mailMessage.isHtml() ? "html" : "plain";
		// With a null or empty attachment array the message is a single text part; otherwise a
		// multipart holds the text first, then one part per attachment in array order.
		if (mailMessage.getAttachmentURL() == null || mailMessage.getAttachmentURL().length == 0) {
			msg.setText(content, charset, subtype);
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(content, charset, subtype);
			multipart.addBodyPart(textPart);
			for (String attachmentURL : mailMessage.getAttachmentURL()) {
				try {
					// the alerts give the absolute paths of their files (AlertGenericJob), other callers URLs
					String attachment = attachmentURL.trim();
					URL url = attachment.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(attachment) : new File(attachment).toURI().toURL();
					MimeBodyPart attachmentPart = new MimeBodyPart();
					attachmentPart.setDataHandler(new DataHandler(new URLDataSource(url)));
					// The attachment is named after the last path segment: "/files/report.pdf"
					// gives "report.pdf"; a query string is not part of getPath.
					String fileName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
					attachmentPart.setFileName(fileName);
					multipart.addBodyPart(attachmentPart);
				} catch (MalformedURLException e) {
					// A malformed URL stops the whole send before any connection is opened, and
					// the failing value is named in the exception.
					throw new MessagingException("Attachment URL not valid : " + attachmentURL, e);
				}
			}
			msg.setContent(multipart);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("[sendMessage] " + smtpHost + ":" + smtpPort + " ssl=" + isSSL + " starttls=" + isStartTLS);
		}
		Transport transport = session.getTransport("smtp");
		try {
			// With auth the host, port and credentials are passed explicitly; without it connect()
			// takes host and port from the session properties.
			if (auth) {
				transport.connect(smtpHost, smtpPort, smtpUser, smtpPassword);
			} else {
				transport.connect();
			}
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			transport.close();
		}
	}
}
