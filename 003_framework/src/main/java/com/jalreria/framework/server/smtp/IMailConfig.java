package com.jalreria.framework.server.smtp;

/**
 * Configuration du serveur de mails
 *
 */
public interface IMailConfig {
	
	/**
	 * Accesseur permettant de récupérer le serveur smtp
	 * 
	 * @return serveur smtp
	 */
	public String getSmtpHost();
	
	/**
	 * Accesseur permettant de récupérer le port du serveur smtp
	 * 
	 * @return port du serveur smtp
	 */
	public int getSmtpPort();
	
	/**
	 * Accesseur permettant de récupérer le login du serveur smtp
	 * 
	 * @return login du serveur smtp
	 */
	public String getSmtpUser();
	
	/**
	 * Accesseur permettant de récupérer le mot de passe du serveur smtp
	 * 
	 * @return mot de passe du serveur smtp
	 */
	public String getSmtpPassword();
	
	/**
	 * Accesseur permettant de récupérer l'adresse de l'expéditeur par défaut
	 * 
	 * @return adresse de l'expéditeur
	 */
	public String getSmtpFrom();
	
	/**
	 * Savoir si la connexion se fait en mode SSL
	 * 
	 * @return true si mode SSL
	 */
	public boolean isSSL();
	
	/**
	 * Accesseur permettant de savoir si la connexion se fait en mode TLS (mode
	 * privilégié)
	 * 
	 * @return true si mode TLS
	 */
	public boolean isStartTLS();
	
	/**
	 * Accesseur permettant de savoir si c'est un mail lotus
	 * 
	 * @return true si c'est un mail lotus
	 */
	public boolean isLOTUS();
	
	/**
	 * Temps d'attente après l'envoi d'un mail.
	 * 
	 * @return temps d'attente en millisecondes
	 */
	public int getSendTempoInMili();
}
