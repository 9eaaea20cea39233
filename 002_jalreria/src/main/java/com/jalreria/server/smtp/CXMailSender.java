package com.jalreria.server.smtp;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public final class CXMailSender{

	// logger
	private static Logger logger = Logger.getLogger(CXMailSender.class.getName());

	// object instance used to send messages	
	private MailSender mailSender = null;
	
	// flag used to force the expediteur adress
	private boolean forceExpediteur = false;
	
	private String mailExpediteur="";

	/** constructor */
	public CXMailSender(IMailConfig mailConfig) throws Exception{
		
		// Checked first so the host test below never dereferences null.
		if( mailConfig==null){
			throw new Exception(
					"MailConfig object is null. Mail Sender not initialized."); //$NON-NLS-1$
		}else if (mailConfig.getSmtpHost()==null || mailConfig.getSmtpHost().trim().length()==0){
			throw new Exception(
					"MailConfig object has not a valid SmtpHost. Mail Sender not initialized."); //$NON-NLS-1$
		}

		// The port, user, password and SSL flag are passed as given; only the host is checked.
		mailSender = new MailSender(mailConfig.getSmtpHost(), mailConfig.getSmtpPort(),
						mailConfig.getSmtpUser(), mailConfig.getSmtpPassword(),
						mailConfig.isSSL());
		
		// when a user is configured, the configured expediteur
		// replaces the expediteur of each message
		if (mailConfig.getSmtpUser().trim().length() > 0) {
			forceExpediteur = true;
		}
		mailSender.setIsLotus(mailConfig.isLOTUS());
		this.mailExpediteur = mailConfig.getSmtpFrom();
	}

	/**
	 * Send an email
	 * @param mailMessage an MailMessage object
	 * @throws Exception
	 */
	public void sendMessage(MailMessage mailMessage) throws Exception {
		
		logger.info("[sendMessage] avec  MailMessage");
		if (mailSender == null) {
			throw new Exception(
					"[sendMessage] Mail Sender not initialized");
		}
		if (mailMessage == null) {
			throw new Exception("[sendMessage] Mail Message is null");
		}
		
		try{
		  logger.debug("[sendMessage] avant test from");
		   // when a user is configured, the configured expediteur
		   // replaces the expediteur of the message
		   if( forceExpediteur){
			   logger.warn("[sendMessage] mail sender will be changed ! " +
			   		"Il will be changed to "+mailExpediteur);
			   // The sender is replaced unconditionally, even when the message already has one.
			   mailMessage.setFrom(mailExpediteur);
		   }else{
			   // With no sender on the message, the configured one is used if not blank; otherwise
			   // sending fails.
			   if (mailMessage.getFrom()==null || mailMessage.getFrom().getAddress()==null ||
					   mailMessage.getFrom().getAddress().length() == 0){
				   if ((mailExpediteur != null) && (mailExpediteur.trim().length() > 0)){
					   mailMessage.setFrom(mailExpediteur);
				   }else{
					   throw new Exception(
							   "MailMessage has no sender (From) !");
				   }
			   }else if (mailMessage.getTo() == null && mailMessage.getBcc() == null
						&& mailMessage.getCc() == null) {
					throw new Exception(
							"MailMessage has no destination (To, Cc, Bcc) !");
			   }
		   }
		   // getFrom is assumed non-null here, after one of the branches above set or checked it.
		   logger.debug("[sendMessage] avant sendMessage avec from="+mailMessage.getFrom().getAddress());
		   mailSender.sendMessage(mailMessage);
		  
		}catch(MessagingException mex){
				// log all messages on the mail exception stack
				String messageException = mex.getMessage();
				logger.error("[sendMessage] nested exception "+ messageException);
				mex.printStackTrace();
				// Walks the chain of nested exceptions, logging each, and stops at the first one
				// that is not a MessagingException.
				Exception ex=mex.getNextException();
				while(ex!=null){
					logger.error("[sendMessage] nested exception "+ ex.getMessage());
					ex.printStackTrace();
					if (ex instanceof MessagingException) {
						ex = ((MessagingException)ex).getNextException();
					}else{
						messageException = ex.getMessage();
						ex = null;
					}
												
				}
				// Rethrows with the message of the last non-MessagingException in the chain, or
				// the top message if none.
				throw new Exception(messageException);
		}catch(Exception ex){
			logger.error("[sendMessage] exception "+ ex);
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}

	}
	
	/**
	 * Send an email
	 * @param to the receiver address
	 * @param subject the mail subject
	 * @param content the content mail
	 * @throws Exception
	 */
	public void sendMessage(
			String to, 
			String subject, 
			String content) throws Exception {
		
		
		logger.info("[sendMessage] avec  to, subject, content");
		if (mailSender == null) {
			throw new Exception(
					"[sendMessage] Mail Sender not initialized");
		}
		 
		if (to == null) {
			throw new Exception("[sendMessage] to is null");
		}
		 
		try
		{		
			MailMessage msg = new MailMessage();
			// Sender and recipient are not checked here; the sender may be empty.
			msg.setFrom(mailExpediteur);
			msg.setTo(to);
			msg.setSubject(subject);
			msg.setContent(content,false);
			mailSender.sendMessage(msg); 
	
		}catch(Exception ex)
		{
			// Failures are logged and then passed on to the caller of this overload.
			ex.printStackTrace();
			logger.error(
			"[sendMessage] Erreur lors de la construction or de l'envoi des mails !"+
			ex.getMessage());
			throw ex;
		}
	}
	
}
