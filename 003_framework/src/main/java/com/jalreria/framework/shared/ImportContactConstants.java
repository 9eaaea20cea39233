/*
 * Public static strings used as field keys for contact data (names, two emails, four phone
 * numbers, birthday, company, job title) and as codes for contact import sources.
 */
package com.jalreria.framework.shared;

public class ImportContactConstants {
	public static String NOM = "LastName";
	public static String PRENOM = "FirstName";
	public static String EMAIL1 = "Email1Address";
	public static String EMAIL2 = "Email2Address";
	public static String TEL_PRO = "BusinessTelephoneNumber";
	public static String TEL_PERSO = "HomeTelephoneNumber";
	public static String PORTABLE_PRO = "MobileTelephoneNumber";
	public static String PORTABLE_PERSO = "Home2TelephoneNumber";
	public static String DATE_NAISSANCE = "Birthday";
	public static String COMPANY_NAME = "CompanyName";	
	public static String JOB_TITLE = "JobTitle";
	
	/**
	 * Import source codes are the strings "0" to "4", one per source, so compare them with equals
	 * rather than ==.
	 */
	public static String IMPORT_FICHIER = "0";	
	public static String IMPORT_OUTLOOK = "1";
	public static String IMPORT_GMAIL = "2";
	public static String IMPORT_JALRERIA_CON = "3";
	public static String IMPORT_JALRERIA_UTI = "4";
}
