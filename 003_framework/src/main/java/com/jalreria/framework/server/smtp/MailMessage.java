package com.jalreria.framework.server.smtp;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Message à envoyer par MailSender : expéditeur, destinataires, sujet, contenu (texte ou HTML) et
 * pièces jointes désignées par leur URL.
 *
 */
public class MailMessage {

	private InternetAddress from = null;
	private InternetAddress[] to = null;
	private InternetAddress[] cc = null;
	private InternetAddress[] bcc = null;
	/**
	 * Subject and content start as empty strings rather than null. Recipients and attachments stay
	 * null until set.
	 */
	private String subject = "";
	private String content = "";
	private boolean html = false;
	private String[] attachmentURL = null;

	/**
	 * Définir l'expéditeur ; une adresse vide donne un expéditeur sans adresse, que CxfMailSender
	 * remplace par l'expéditeur de la configuration.
	 * 
	 * @param from
	 *            adresse de l'expéditeur
	 */
	public void setFrom(String from) throws AddressException {
		if (from == null || from.trim().length() == 0) {
			this.from = new InternetAddress();
			this.from.setAddress(from);
		} else {
			// A non-blank address is trimmed first, and bad syntax throws AddressException.
			this.from = new InternetAddress(from.trim());
		}
	}

	public InternetAddress getFrom() {
		return from;
	}

	/**
	 * Définir un destinataire
	 * 
	 * @param to
	 *            adresse du destinataire
	 */
	public void setTo(String to) throws AddressException {
		// The single address is wrapped in an array so one code path handles both setters.
		this.to = toAddresses(new String[] { to });
	}

	/**
	 * Définir plusieurs destinataires
	 * 
	 * @param to
	 *            adresses des destinataires
	 */
	public void setTo(String[] to) throws AddressException {
		this.to = toAddresses(to);
	}

	public InternetAddress[] getTo() {
		return to;
	}

	public InternetAddress[] getCc() {
		return cc;
	}

	public InternetAddress[] getBcc() {
		return bcc;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Définir le contenu du message
	 * 
	 * @param content
	 *            contenu
	 * @param html
	 *            vrai si le contenu est du HTML, faux pour du texte
	 */
	public void setContent(String content, boolean html) {
		this.content = content;
		this.html = html;
	}

	public String getContent() {
		return content;
	}

	public boolean isHtml() {
		return html;
	}

	/**
	 * Définir les pièces jointes par leur URL (http:, file:, ...)
	 * 
	 * @param attachmentURL
	 *            URL des pièces jointes
	 */
	public void setAttachmentURL(String[] attachmentURL) {
		this.attachmentURL = attachmentURL;
	}

	public String[] getAttachmentURL() {
		return attachmentURL;
	}

	/**
	 * Adresses internet des chaines données (espaces de début et de fin retirés)
	 */
	private static InternetAddress[] toAddresses(String[] addresses) throws AddressException {
		// The field is assigned only after every entry has parsed, so one bad address leaves the
		// previous recipients in place.
		InternetAddress[] result = new InternetAddress[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			result[i] = new InternetAddress(addresses[i].trim());
		}
		return result;
	}
}
