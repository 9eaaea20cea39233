package com.jalreria.framework.web.config;

/**
 * Classe d'accès aux clefs des objets contenues dans le contexte http. 
 */
public class CxfWebConstants {
	
	/** Clef de l'objet contenant la connexion à la base de données et les informations associées. */
	public static String CONNECTION_KEY = "cx.connection";
	
	/** Clef de l'objet contenant les propriétés de session. */
	public static String SESSION_CONTEXT_KEY = "cx.sessionContext";
	
	/** Clef de l'objet contenant les propriétés schéma. */
	public static String SCHEMA_CONTEXT_KEY = "cx.schemaContext";
	
	/** Clef de l'objet contenant les propriétés de la locale GWT. */
	public static String GWT_LOCALE_KEY = "cx.gwtLocale";
	
	/** Clef de l'objet contenant les propriétés de l'application. */
	public static String APP_CONTEXT_KEY = "cx.appContext";
   
}
