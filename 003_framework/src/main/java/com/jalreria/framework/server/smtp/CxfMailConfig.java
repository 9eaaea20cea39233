package com.jalreria.framework.server.smtp;

/**
 * Cette classe contient la configuration du serveur de mails
 * 
 */
public class CxfMailConfig implements IMailConfig {

	/**
	 * Every field has a default, so a config built only through setProperty keeps these values for
	 * any key never supplied.
	 */
	private String smtpHost = "";
	private int smtpPort = 25;
	private String smtpUser = "";
	private String smtpPassword = "";
	private String smtpFrom = "";
	private boolean isSSL = false;
	private boolean isStartTLS = false;
	private boolean isLOTUS = false;
	/**
	 * The {0} placeholder is meant to receive the recipient address.
	 */
	private String composeMailURL = "mailto:{0}";
	/**
	 * Values of zero or less here are replaced by 1000 ms in CxfMailSender, so only a positive
	 * value takes effect.
	 */
	private int sendTempoInMili = 2000;

	/**
	 * Setter permettant de définir une propriété en fonction d'une chaine paramètre
	 * 
	 * @param paramName
	 *            Nom du paramètre à définir
	 * @param paramValue
	 *            Valeur du paramètre
	 */
	public void setProperty(String paramName, String paramValue) {

		// A null name is ignored silently, and unknown names fall through every branch and change
		// nothing.
		if (paramName == null)
			return;

		// Keys are matched exactly and case-sensitively, e.g. "SMTP.HOST" is ignored.
		if ("smtp.host".equals(paramName))
			smtpHost = paramValue;
		else if ("smtp.port".equals(paramName))
			smtpPort = Integer.parseInt(paramValue);
		else if ("smtp.user".equals(paramName))
			smtpUser = paramValue;
		else if ("smtp.password".equals(paramName))
			smtpPassword = paramValue;
		else if ("smtp.from".equals(paramName))
			smtpFrom = paramValue;
		else if ("smtp.isSSL".equals(paramName))
			isSSL = "1".equals(paramValue);
		else if ("smtp.isStartTLS".equals(paramName))
			isStartTLS = "1".equals(paramValue);
		else if ("smtp.isLOTUS".equals(paramName))
			isLOTUS = "1".equals(paramValue);
		else if ("smtp.composeMailURL".equals(paramName))
			setComposeMailURL(paramValue);
		else if ("smtp.sendTempo".equals(paramName))
			setSendTempoInMili(Integer.valueOf(paramValue));
	}

	/**
	 * Setter permettant de définir le port du serveur smtp à partir d'une chaine
	 * contenant la valeur
	 * 
	 * @param smtpPort
	 *            port du serveur smtp
	 */
	public void setMailSmtpPort(String smtpPort) {
		// Unlike setProperty, an empty or null string falls back to port 25 instead of throwing.
		if (smtpPort == null || smtpPort.length() == 0)
			this.smtpPort = 25;
		else
			this.smtpPort = Integer.valueOf(smtpPort);
	}

	/**
	 * Accesseur permettant de récupérer le serveur smtp
	 * 
	 * @return serveur smtp
	 */
	@Override
	public String getSmtpHost() {

		return smtpHost;
	}

	/**
	 * Définir le nom du serveur smtp
	 * 
	 * @param smtpHost
	 *            nom du serveur smtp
	 */
	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	/**
	 * Accesseur permettant de récupérer le port du serveur smtp
	 * 
	 * @return port du serveur smtp
	 */
	@Override
	public int getSmtpPort() {
		return smtpPort;
	}

	/**
	 * Définir le port du serveur smtp
	 * 
	 * @param smtpPort
	 *            port du serveur smtp
	 */
	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * Accesseur permettant de récupérer le login du serveur smtp
	 * 
	 * @return login du serveur smtp
	 */
	@Override
	public String getSmtpUser() {
		return smtpUser;
	}

	/**
	 * Définir le login du serveur smtp
	 * 
	 * @param smtpUser
	 *            login du serveur smtp
	 */
	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	/**
	 * Accesseur permettant de récupérer le mot de passe du serveur smtp
	 * 
	 * @return mot de passe du serveur smtp
	 */
	@Override
	public String getSmtpPassword() {
		return smtpPassword;
	}

	/**
	 * Définir le mot de passe du serveur smtp
	 * 
	 * @param smtpPassword
	 *            mot de passe du serveur smtp
	 */
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	/**
	 * Accesseur permettant de récupérer l'adresse de l'expéditeur par défaut
	 * 
	 * @return adresse de l'expéditor
	 */
	@Override
	public String getSmtpFrom() {
		return smtpFrom;
	}

	/**
	 * Définir l'adresse de l'expéditeur par défaut
	 * 
	 * @param smtpFrom
	 *            adresse de l'expéditeur
	 */
	public void setSmtpFrom(String smtpFrom) {
		this.smtpFrom = smtpFrom;
	}

	/**
	 * Savoir si la connexion se fait en mode SSL
	 * 
	 * @return true si mode SSL
	 */
	@Override
	public boolean isSSL() {
		return isSSL;
	}

	/**
	 * Définir si la connexion se fait en mode SSL
	 * 
	 * @param isSSL
	 *            true si mode SSL
	 */
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	/**
	 * Accesseur permettant de savoir si la connexion se fait en mode TLS (mode
	 * privilégié)
	 * 
	 * @return true si mode TLS
	 */
	@Override
	public boolean isStartTLS() {
		return isStartTLS;
	}

	/**
	 * Définir si la connexion se fait en mode TLS (mode privilégié)
	 * 
	 * @param isStartTLS
	 *            mode TLS
	 */
	public void setStartTLS(boolean isStartTLS) {
		this.isStartTLS = isStartTLS;
	}

	/**
	 * Accesseur permettant de savoir si c'est un mail lotus
	 * 
	 * @return true si c'est un mail lotus
	 */
	@Override
	public boolean isLOTUS() {
		return isLOTUS;
	}

	/**
	 * Définir si c'est un mail lotus
	 * 
	 * @param isLOTUS
	 *            mail lotus
	 */
	public void setLOTUS(boolean isLOTUS) {
		this.isLOTUS = isLOTUS;
	}

	/**
	 * @return the composeMailURL
	 */
	public String getComposeMailURL() {
		return composeMailURL;
	}

	/**
	 * @param composeMailURL
	 *            the composeMailURL to set
	 */
	public void setComposeMailURL(String composeMailURL) {
		this.composeMailURL = composeMailURL;
	}

	/**
	 * Getter de temps pour envoyer les mails.
	 * 
	 * @return temps d'attente en millisecondes
	 */
	@Override
	public int getSendTempoInMili() {
		return sendTempoInMili;
	}

	/**
	 * Setter de temps pour envoyer les mails.
	 * 
	 * @param sendTempoInMili
	 *            temps d'attente en millisecondes
	 */
	public void setSendTempoInMili(int sendTempoInMili) {
		this.sendTempoInMili = sendTempoInMili;
	}
}
