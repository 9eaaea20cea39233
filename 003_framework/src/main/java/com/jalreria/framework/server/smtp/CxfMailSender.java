package com.jalreria.framework.server.smtp;

import com.jalreria.framework.server.utils.CxfJavaLock;
import com.jalreria.framework.server.utils.CxfJavaUtils;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * Classe permettant d'envoyer des EMails
 *
 */
public final class CxfMailSender {

	/**
	 * Shared by all instances; static so one logger covers every sender.
	 */
	private static Logger logger = Logger.getLogger(CxfMailSender.class.getName());

	private MailSender mailSender = null;
	private boolean forceExpediteur = false;
	private String mailExpediteur = "";
	private String mailConfigLockKey = null;
	/**
	 * Fallback pause applied when the configuration gives a tempo of zero or less.
	 */
	private int sendTempoInMilis = 1000;

	/**
	 * Constructeur initialisant l'envoi à partir de la configuration smtp
	 */
	public CxfMailSender(IMailConfig mailConfig) throws Exception {
		if (mailConfig == null) {
			throw new Exception("MailConfig object is null. Mail Sender not initialized.");
		}
		// A host made only of spaces is rejected as well as a null one.
		if (mailConfig.getSmtpHost() == null || mailConfig.getSmtpHost().trim().length() == 0) {
			throw new Exception("MailConfig object has not a valid SmtpHost. Mail Sender not initialized.");
		}
		// initialisation du mail sender
		mailSender = new MailSender(mailConfig.getSmtpHost(), mailConfig.getSmtpPort(), mailConfig.getSmtpUser(),
				mailConfig.getSmtpPassword(), mailConfig.isSSL(), mailConfig.isStartTLS());
		// Any non-blank login makes the configured From address override the sender of every
		// message; a null login is no login.
		if (CxfJavaUtils.isValeurNonVide(mailConfig.getSmtpUser()))
			forceExpediteur = true;
		mailSender.setIsLotus(mailConfig.isLOTUS());
		mailExpediteur = mailConfig.getSmtpFrom();

		// Définir le tempo pour envoyer un mail, si existe. Sinon, 1000 ms par défaut.
		if (mailConfig.getSendTempoInMili() > 0) {
			sendTempoInMilis = mailConfig.getSendTempoInMili();
		}

		// calcul de la clé de verrou propre à la configuration smtp
		StringBuilder sbLockKey = new StringBuilder();
		// The key joins host, port, login, password, flags and From with ";", e.g.
		// "mail.example;25;;;false;true;false;;", so senders with the same settings share one lock
		// and send one at a time.
		sbLockKey.append(mailConfig.getSmtpHost().toLowerCase());
		sbLockKey.append(";");
		sbLockKey.append(mailConfig.getSmtpPort());
		sbLockKey.append(";");
		if (CxfJavaUtils.isValeurNonVide(mailConfig.getSmtpUser())) {
			sbLockKey.append(mailConfig.getSmtpUser().toLowerCase());
		}
		sbLockKey.append(";");
		if (CxfJavaUtils.isValeurNonVide(mailConfig.getSmtpPassword())) {
			sbLockKey.append(mailConfig.getSmtpPassword().toLowerCase());
		}
		sbLockKey.append(";");
		sbLockKey.append(mailConfig.isSSL()).append(";");
		sbLockKey.append(mailConfig.isStartTLS()).append(";");
		sbLockKey.append(mailConfig.isLOTUS()).append(";");
		if (CxfJavaUtils.isValeurNonVide(mailConfig.getSmtpFrom())) {
			sbLockKey.append(mailConfig.getSmtpFrom().toLowerCase());
		}
		sbLockKey.append(";");
		mailConfigLockKey = sbLockKey.toString();
	}

	/**
	 * Envoi d'un MailMessage au serveur SMTP défini.
	 * 
	 * @param mailMessage
	 *            instance du message à envoyer
	 * @throws Exception
	 */
	public void sendMessage(MailMessage mailMessage) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("[sendMessage] avec  MailMessage");
		}

		if (mailSender == null) {
			throw new Exception("[sendMessage] Mail Sender not initialized");
		}

		if (mailMessage == null) {
			throw new Exception("[sendMessage] Mail Message is null");
		}

		try {
			// verrou sur la configuration smtp pour un seul envoi à la fois
			CxfJavaLock.getLock(mailConfigLockKey).lock();

			if (logger.isDebugEnabled()) {
				logger.debug("[sendMessage] avant test from");
			}
			if (forceExpediteur) {
				if (logger.isDebugEnabled()) {
					logger.debug("[sendMessage] mail sender will be changed ! Il will be changed to " + mailExpediteur);
				}
				mailMessage.setFrom(mailExpediteur);
			} else if (mailMessage.getFrom() == null || mailMessage.getFrom().getAddress() == null
					|| mailMessage.getFrom().getAddress().length() == 0) {
				if (mailExpediteur != null && mailExpediteur.trim().length() > 0)
					mailMessage.setFrom(mailExpediteur);
				else {
					// si pas d'expediteur automatique et qu'il n'y a pas de
					// From
					throw new Exception("MailMessage has no sender (From) !");
				}
			} else if (mailMessage.getTo() == null && mailMessage.getBcc() == null && mailMessage.getCc() == null) {
				// from existe mais pas de destination (champ To, Bcc ou Cc)
				throw new Exception("MailMessage has no destination (To, Cc, Bcc) !");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("[sendMessage] avant sendMessage avec from=" + mailMessage.getFrom().getAddress());
			}
			mailSender.sendMessage(mailMessage);
			// The pause happens while the lock is held, so it spaces sends sharing the same
			// configuration by at least this many milliseconds.
			Thread.sleep(sendTempoInMilis);

		} catch (MessagingException ex1) {

			String messageException = ex1.getMessage();
			logger.error("[sendMessage] nested exception " + messageException);
			ex1.printStackTrace();

			// Walks the chain of next exceptions; the last non-MessagingException message becomes
			// the rethrown message, or the top message if there is none.
			Exception ex = ex1.getNextException();
			while (ex != null) {
				logger.error("[sendMessage] nested exception " + ex.getMessage());
				ex.printStackTrace();

				if (ex instanceof MessagingException)
					ex = ((MessagingException) ex).getNextException();
				else {
					messageException = ex.getMessage();
					ex = null;
				}
			}

			// This new Exception is not caught by the catch below, since sibling catch clauses do
			// not see each other's throws.
			throw new Exception(messageException);
		} catch (Exception e) {
			logger.error("[sendMessage] exception " + e);
			e.printStackTrace();
			// Only the message is kept; the original cause and stack trace are not attached.
			throw new Exception(e.getMessage());

		} finally {
			CxfJavaLock.getLock(mailConfigLockKey).unlock();
		}
	}

	/**
	 * Envoi d'un MailMessage au serveur SMTP défini.
	 * 
	 * @param to
	 *            destinataire
	 * @param subject
	 *            sujet du mail
	 * @param content
	 *            contenu du mail
	 * @throws Exception
	 */
	public void sendMessage(String to, String subject, String content) throws Exception {

		logger.info("[sendMessage] avec  to, subject, content");

		if (mailSender == null)
			throw new Exception("[sendMessage] Mail Sender not initialized");

		if (to == null) {
			throw new Exception("[sendMessage] to is null");
		}

		try {

			MailMessage msg = new MailMessage();
			msg.setFrom(mailExpediteur);
			msg.setTo(to);
			msg.setSubject(subject);
			msg.setContent(content, false);

			mailSender.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("[sendMessage] Erreur lors de la construction or de l'envoi des mails !" + e.getMessage());
			throw e;
		}
	}
}
